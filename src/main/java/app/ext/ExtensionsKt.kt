/*
 * A grab bag of top-level Kotlin extensions and helpers shared across the app's screens: toasts,
 * visibility, keyboard and toolbar control, color and size conversion, date formatting, Rx
 * threading and disposal, and Retrofit error mapping. The fragment helpers reach the host through
 * getCirrusActivity, so they do nothing once the fragment is detached or hosted by another
 * activity type. On the network side, safeApiCall wraps a suspend call into an ApiResult, and
 * handleError and handleHttpError turn failures into CirrusEvents posted on the session.
 * toDataEvent then maps those events one to one onto CirrusDataEvents.
 */
package app.ext

import android.animation.LayoutTransition
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.format.DateFormat
import android.text.method.LinkMovementMethod
import android.transition.Slide
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.BounceInterpolator
import android.view.animation.ScaleAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment

import com.welnevan.androidsdk.CirrusActivity
import com.welnevan.androidsdk.CirrusDataEvents
import com.welnevan.androidsdk.CirrusEvents
import com.welnevan.androidsdk.R
import com.welnevan.androidsdk.data.Stream
import com.welnevan.androidsdk.session.SdkSession
import com.welnevan.androidsdk.shared.data.ApiResult
import com.welnevan.androidsdk.shared.data.UserProfile
import com.welnevan.androidsdk.widgets.DetailsTextView
import com.google.android.material.textfield.TextInputEditText

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import app.events.AppAction
import app.events.ProfileState as UserProfileEvent

import java.io.IOException
import java.util.TimeZone
import java.util.concurrent.CancellationException

import javax.net.ssl.SSLPeerUnverifiedException

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

import retrofit2.HttpException
import retrofit2.Response

import session.Session2 as SessionManager

import timber.log.Timber

fun Activity.showShortToast(@StringRes resId: Int) =
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()

fun Activity.showLongToast(msg: String) =
    Toast.makeText(this, msg, Toast.LENGTH_LONG).show()

fun View.showLongToast(@StringRes resId: Int) =
    Toast.makeText(this.context, resId, Toast.LENGTH_LONG).show()

fun Fragment.showShortToast(msg: String) =
    Toast.makeText(this.context, msg, Toast.LENGTH_SHORT).show()

fun Fragment.showLongToast(msg: String) =
    Toast.makeText(this.context, msg, Toast.LENGTH_LONG).show()

/**
 * Hides the toolbar and then blanks its title; it does nothing when the host is not a
 * CirrusActivity.
 */
fun Fragment.clearToolbar() {
    getCirrusActivity()?.getToolbar()?.hide()
    getCirrusActivity()?.getToolbar()?.title = ""
}

/**
 * Scales by densityDpi over the 160 dpi baseline and truncates, so 10 dp at 480 dpi gives 10 * 3.0
 * = 30 px, and fractions round down.
 */
fun View.dpToPx(dp: Int) =
    (dp * (context.resources.displayMetrics.densityDpi / 160f)).toInt()

fun Context.dpToPx(dp: Int) =
    (dp * (resources.displayMetrics.densityDpi / 160f)).toInt()

fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

/**
 * A null titleId only shows the toolbar and leaves its current title in place.
 */
fun Fragment.showToolbarWithTitle(titleId: Int?) {
    getCirrusActivity()?.getToolbar()?.show()
    titleId?.let {
        getCirrusActivity()?.getToolbar()?.setTitle(it)
    }
}

fun Fragment.showToolbar() {
    showToolbarWithTitle(null)
}

fun Fragment.setToolbarTitle(title: String?) {
    getCirrusActivity()?.getToolbar()?.title = title
}

/**
 * The fallback View is never attached, so it is only used to supply a window token to the input
 * method manager.
 */
fun Activity.hideKeyboard() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    //Find the currently focused view, so we can grab the correct window token from it.
    var view = currentFocus
    //If no view currently has focus, create a new one, just so we can grab a window token from it
    if (view == null) {
        view = View(this)
    }
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

fun Fragment.hideKeyboard() {
    activity?.hideKeyboard()
}

fun View.getColorCompat(@ColorRes colorRes: Int): Int {
    return resources.getColor(colorRes, null)
}

fun Context.getColorCompat(@ColorRes colorRes: Int): Int {
    return resources.getColor(colorRes, null)
}

fun Fragment.getColorCompat(@ColorRes colorRes: Int): Int {
    return resources.getColor(colorRes, null)
}

fun View.getDrawableCompat(@DrawableRes colorRes: Int): Drawable? {
    return ResourcesCompat.getDrawable(resources, colorRes, null)
}

/**
 * Returns null instead of touching parentFragmentManager while the fragment is not added, since
 * that getter throws when no manager is attached.
 */
fun Fragment.parentFragmentManagerOrNull() =
    if (isAdded) parentFragmentManager
    else null

/**
 * %02d only pads to two digits and never truncates, so a year of 5 prints as 05 while a four-digit
 * year stays four digits.
 */
fun formatDate(month: Int, day: Int, year: Int) =
    String.format("%02d/%02d/%02d", month, day, year)

/**
 * The JVM name is needed because this function and the extension below compile to the same static
 * signature taking a MutableList.
 */
@JvmName("disposeAllOf")
fun disposeAll(disposables: MutableList<Disposable>) = disposables.disposeAll()

/**
 * Clearing after disposing leaves the list empty and reusable, so a second call disposes nothing
 * twice.
 */
fun MutableList<Disposable>.disposeAll() {
    forEach {
        it.dispose()
    }
    clear()
}

/**
 * requireActivity throws if the fragment is detached; status bars are hidden through
 * insetsController on API 30+ and with FLAG_FULLSCREEN before that.
 */
fun Fragment.enterFullscreen() {
    if (getCirrusActivity()?.getToolbar()?.visibility == View.VISIBLE) {
        getCirrusActivity()?.getToolbar()?.hide()
    }

    //Hide system UI
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        requireActivity().window.insetsController?.hide(WindowInsets.Type.statusBars())
    } else {
        requireActivity().window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }
}

/**
 * Unlike enterFullscreen this uses safe calls throughout, and on older APIs it also clears
 * FLAG_LAYOUT_NO_LIMITS along with FLAG_FULLSCREEN.
 */
fun Fragment.exitFullscreen() {
    if (getCirrusActivity()?.getToolbar()?.visibility == View.GONE) {
        getCirrusActivity()?.getToolbar()?.show()
    }

    //Show system UI
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        getCirrusActivity()?.window?.insetsController?.show(WindowInsets.Type.statusBars())
    } else {
        getCirrusActivity()?.window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        getCirrusActivity()?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}

/**
 * The logout action is dispatched before RESULT_OK is set and the activity finishes; the flag is
 * passed through as given, null included.
 */
fun Activity.finishWithResult(logout: Boolean? = false) {
    SdkSession.dispatchAction(AppAction.LogOut(logout))
    setResult(Activity.RESULT_OK)
    finish()
}

/**
 * A null receiver gives the string "null", not an empty string, because toString is called on the
 * null text.
 */
val EditText?.textOrEmpty: String get() = this?.text.toString()

fun TextInputEditText?.textInputTextOrEmpty() = this?.text.toString()

/**
 * A null view counts as having no text.
 */
fun hasEditTextText(editText: EditText?) = editText?.text?.isNotEmpty() == true

fun hasTextViewText(textView: TextView?) = textView?.text?.isNotEmpty() == true

fun isCheckBoxChecked(checkBox: CheckBox?) = checkBox?.isChecked ?: false

fun String?.isNotNullOrBlank() = !isNullOrBlank()

fun String?.isNotNullOrEmpty() = !isNullOrEmpty()

/**
 * Tags wrapped in single spaces are replaced first so those spaces go too, e.g. "a <br/> b"
 * becomes "a\nb". The non-greedy "<.*?>" then deletes every remaining tag, keeping only the text
 * between tags.
 */
fun String.stripHtml(): String {
    return this.replace(Regex(" <br.*?> "), "\n")
        .replace(Regex("<br.*?>"), "\n")
        .replace(Regex("<.*?>"), "")
}

/**
 * True for both LARGE and XLARGE screen layouts, since the masked size is compared with >=.
 */
val Context.isTablet get() = (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE

/**
 * Only null and "" fall back to now. Any other string goes straight to Joda's DateTime
 * constructor, which throws on text it cannot parse, blank text included.
 */
fun parseDateTimeOrNow(dateTimeString: String?) =
    if (dateTimeString != null && !dateTimeString.equals("", ignoreCase = true)) {
        DateTime(dateTimeString)
    } else {
        DateTime.now()
    }

fun <T : Any> Observable<T>.subscribeComputationObserveMain(): Observable<T> =
    subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())

fun Completable.subscribeComputationObserveMain(): Completable =
    subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())

fun <T : Any> Observable<T>.subscribeIoObserveMain(): Observable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/**
 * Events other than UserProfileEvent.New are dropped, whatever T is, and each remaining event is
 * unwrapped to its profile.
 */
fun <T : Any> Observable<T>.userProfiles(): Observable<UserProfile> =
    ofType(UserProfileEvent.New::class.java).map { it.profile }

fun DetailsTextView.setEditable(isEditable: Boolean) {
    isEnabled = isEditable
    if (isEditable) {
        editIcon?.show()
    } else {
        editIcon?.hide()
    }
}

/**
 * A 2xx response with a null body becomes Error(IOException), and a non-2xx response becomes
 * Error(HttpException). Thrown exceptions are logged and wrapped, except CancellationException,
 * which is rethrown so coroutine cancellation still propagates. Since && binds tighter than ||,
 * SSLPeerUnverifiedException is rethrown only when networkEnabled is true.
 */
suspend fun <T> safeApiCall(
    call: suspend () -> Response<T>
): ApiResult<T> {
    return try {
        val response = call()
        if (response.isSuccessful) {
            response.body()?.let {
                ApiResult.Success(it)
            } ?: ApiResult.Error(IOException("Empty body"))
        } else {
            ApiResult.Error(HttpException(response))
        }
    } catch (exc: Exception) {
        Timber.d(exc)
        if (exc is CancellationException || exc is SSLPeerUnverifiedException && networkEnabled) {
            throw exc
        } else {
            ApiResult.Error(exc)
        }
    }
}

/**
 * One pair per stream in list order, with a null plan giving ("", "").
 */
fun List<Stream>.toPlanPairs() = this.map {
    Pair(it.plan?.externalId ?: "", it.plan?.name ?: "")
}

/**
 * Substring match, so a full URL ending in that path counts as the default image.
 */
val String.isDefaultProfileImage: Boolean get() = this.contains("/images/default-profile.png")

/**
 * Non-HTTP throwables are always posted as UNKNOWN_ERROR.
 */
fun handleError(tag: String, throwable: Throwable, session: SessionManager) {
    Timber.e(throwable, "$tag: ${throwable.message}")
    if (throwable is HttpException) {
        handleHttpError(throwable, session)
    } else {
        session.postEvent(CirrusEvents.UNKNOWN_ERROR)
    }
}

/**
 * Ranges are inclusive: 403 maps to AUTHENTICATION_ERROR, 500 to CONNECTION_ERROR, and 400 or any
 * 3xx code falls to UNKNOWN_ERROR.
 */
fun handleHttpError(
    exception: HttpException,
    session: SessionManager
) {
    val httpCode = exception.code()
    when (httpCode) {
        in 401..404 -> session.postEvent(CirrusEvents.AUTHENTICATION_ERROR)
        in 405..599 -> session.postEvent(CirrusEvents.CONNECTION_ERROR)
        else -> session.postEvent(CirrusEvents.UNKNOWN_ERROR)
    }
}

/**
 * Joda's kk counts hours 1 to 24, while h:mm a uses the 12-hour clock with a marker. Without the
 * schedule flag only the date part is formatted.
 */
fun Context.dateTimeFormatter(isSchedule: Boolean = true): DateTimeFormatter {
    return if (isSchedule) {
        val timeFormat = if (DateFormat.is24HourFormat(this)) {
            "kk:mm"
        } else {
            "h:mm a"
        }
        DateTimeFormat.forPattern("MMMM d, y @ $timeFormat")
    } else {
        DateTimeFormat.forPattern("MMMM d, y")
    }
}

/**
 * Uses the DateTime's own zone fields, so call toLocalZone first if device-local values are
 * wanted.
 */
fun DateTime.formatDate() =
    String.format("%02d/%02d/%02d", monthOfYear, dayOfMonth, year)

/**
 * Keeps the same instant and only changes the zone used for field values.
 */
fun DateTime.toLocalZone() = this.withZone(DateTimeZone.forTimeZone(TimeZone.getDefault()))

/**
 * Needs the group to already have a LayoutTransition, for example through animateLayoutChanges,
 * because layoutTransition is read without a null check.
 */
fun enableLayoutTransitions(view: ViewGroup) {
    view.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
}

/**
 * The when has no else branch, so a new CirrusEvents constant fails compilation until it is mapped
 * here.
 */
fun CirrusEvents.toDataEvent(): CirrusDataEvents =
    when (this) {
        CirrusEvents.SUCCESS -> CirrusDataEvents.Success
        CirrusEvents.LOGGED_OUT -> CirrusDataEvents.LoggedOut
        CirrusEvents.USER_INTERACTION -> CirrusDataEvents.UserInteraction
        CirrusEvents.INVALID_JWT -> CirrusDataEvents.Error.InvalidJwt
        CirrusEvents.INVALID_SECRET -> CirrusDataEvents.Error.InvalidSecret
        CirrusEvents.MISSING_JWT -> CirrusDataEvents.Error.MissingJwt
        CirrusEvents.MISSING_SECRET -> CirrusDataEvents.Error.MissingSecret
        CirrusEvents.CONNECTION_ERROR -> CirrusDataEvents.Error.ConnectionError
        CirrusEvents.AUTHENTICATION_ERROR -> CirrusDataEvents.Error.AuthenticationError
        CirrusEvents.UNKNOWN_ERROR -> CirrusDataEvents.Error.UnknownError
    }

/**
 * A null disposable is silently ignored.
 */
fun CompositeDisposable.addToComposite(disposable: Disposable?) {
    disposable?.run { add(disposable) }
}

/**
 * Lets callers write composite += disposable with the same null skipping.
 */
operator fun CompositeDisposable.plusAssign(disposable: Disposable?) = addToComposite(disposable)

/**
 * Renamed on the JVM for the same signature clash as disposeAllOf.
 */
@JvmName("addIfNotNullTo")
fun addIfNotNull(disposables: MutableList<Disposable>, disposable: Disposable?) = disposables.addIfNotNull(disposable)

fun MutableList<Disposable>.addIfNotNull(disposable: Disposable?) {
    if (disposable != null) {
        add(disposable)
    }
}

/**
 * The template is filled with text first and href second, and a null argument is rendered as
 * "null". LinkMovementMethod is what makes the resulting links respond to taps.
 */
fun TextView.setClickableUrlText(href: String?, text: String?, context: Context) {
    this.isClickable = true
    this.isFocusable = true
    val html = context.getString(R.string.clickable_url_text_template).format(text, href)
    this.text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT)
    movementMethod = LinkMovementMethod.getInstance()
}

fun Fragment.getCirrusActivity() = activity as? CirrusActivity

/**
 * The same Slide instance type is used for both entering and leaving.
 */
fun Fragment.applySlideTransitions() {
    enterTransition = Slide()
    exitTransition = Slide()
}

/**
 * Scales from 70% to full size on both axes around a pivot at 70% of the view's width and height,
 * over 500 ms with a bounce at the end.
 */
fun createBounceScaleAnimation(): ScaleAnimation {
    val animation = ScaleAnimation(0.7f, 1.0f, 0.7f, 1.0f, Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF, 0.7f)
    animation.duration = 500
    animation.interpolator = BounceInterpolator()

    return animation
}

fun View.getStringRes(@StringRes stringRes: Int) = resources.getString(stringRes)

/**
 * Resolves the string through the view's own context before handing it to accessibility.
 */
fun announceTextResource(view: View, @StringRes stringRes: Int) =
    view.announceForAccessibility(view.context.getString(stringRes))
