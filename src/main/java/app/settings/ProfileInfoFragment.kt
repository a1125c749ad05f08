/*
 * Shows the signed-in user's profile and turns edits into save events. The presenter, built in
 * onViewCreated against the view's lifecycle, pushes values through the set* methods into
 * DetailsTextView rows. A tap on an editable row opens a ProfileFieldDialogBuilder dialog; its
 * onSave becomes a SaveProfileEvent on saveSubject, which the presenter reads through
 * saveEvents(), and the save results come back as toasts. A header tap runs
 * requestImagePermissions, then openImagePicker, then onActivityResult, with pendingPhotoPath
 * carrying the file path between the last two. imageHandler exists from onAttach but presenter
 * only from onViewCreated, so code that needs the presenter checks it for null.
 */
package app.settings

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.welnevan.androidsdk.data.User
import com.welnevan.androidsdk.imagehandling.CameraImageHandler
import com.welnevan.androidsdk.imagehandling.CirrusFileProvider
import com.welnevan.androidsdk.settings.model.SaveProfileEvent
import com.welnevan.androidsdk.settings.model.SaveProfileResult
import com.welnevan.androidsdk.settings.presenter.ProfileInfoPresenterImpl
import com.welnevan.androidsdk.settings.view.ProfileFieldDialogBuilder
import com.welnevan.androidsdk.settings.view.ProfileFieldDialogBuilder.FieldViewType
import com.welnevan.androidsdk.settings.view.ProfileHeaderView
import com.welnevan.androidsdk.shared.certpinning.SdkCertSharedPrefs
import com.welnevan.androidsdk.shared.data.UserProfile.Field
import com.welnevan.androidsdk.widgets.DetailsTextView
import com.welnevan.androidsdk.R.layout as LayoutIds
import com.welnevan.androidsdk.R.string as StringIds
import com.welnevan.androidsdk.R.id as ViewIds
import fragments.BaseFragment
import app.media.ShareImageProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import presenters.ProfileInfoPresenter
import logging.Logger
import java.io.File
import java.util.Locale
import app.ext.inject
import app.ext.showToolbarWithTitle

/**
 * The user's own profile. Its rows follow ProfileInfoPresenterImpl's setter calls (bindProfile
 * says which profile value each setter gets); a tap on an editable row opens its edit dialog, and
 * a tap on the header takes a new picture from the camera or gallery, as ProfileFragment does.
 */
class ProfileInfoFragment : BaseFragment(), DependentProfileView, ProfileFieldDialogBuilder.SettingsInteractionListener {

  /**
   * Every dialog save is pushed here and handed to the presenter through saveEvents().
   */
  private val saveSubject: PublishSubject<SaveProfileEvent> = PublishSubject.create()
  /**
   * Null until onViewCreated. While it is null, showEditDialog does nothing and onActivityResult
   * skips onImageSelected.
   */
  private var presenter: ProfileInfoPresenter? = null
  /**
   * Built in onAttach; onActivityResult builds and keeps a new one if it is still null.
   */
  private var imageHandler: ShareImageProvider? = null
  /**
   * Path picked by openImagePicker for the camera's output and read by onActivityResult. It is
   * cleared when loading the picture fails, so a later result that comes without a new picker is
   * ignored.
   */
  private var pendingPhotoPath: String? = null
  /**
   * Subscription to the presenter's save results, disposed in onDestroyView.
   */
  private var saveResults: Disposable? = null

  /**
   * Maps a row's view id to the profile field it edits. Only these eight rows get a click
   * listener, so the first name, last name and birth date rows are shown but never open a dialog.
   */
  private val editableFields = mapOf(
      ViewIds.DISPLAY_FIRST_NAME to Field.DISPLAY_FIRST_NAME,
      ViewIds.PRONOUNS to Field.PRONOUNS,
      ViewIds.GENDER_IDENTITY to Field.GENDER_IDENTITY,
      ViewIds.ZIP to Field.ZIP,
      ViewIds.PHONE to Field.PHONE,
      ViewIds.GENDER to Field.GENDER,
      ViewIds.RACE_OR_ETHNICITY to Field.RACE_OR_ETHNICITY,
      ViewIds.MARKETING_MESSAGES to Field.MARKETING_MESSAGES)

  /**
   * A PublishSubject keeps no past values, so a save pushed before the presenter subscribes never
   * reaches it.
   */
  override fun saveEvents(): Observable<SaveProfileEvent> = saveSubject

  override fun onAttach(context: Context) {
    super.onAttach(context)

    inject()
    imageHandler = CameraImageHandler(context)
  }

  override fun onCreateView(inflater: LayoutInflater,
                            container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {

    // attachToRoot is false because the fragment manager adds the view to the container itself.
    return inflater.inflate(LayoutIds.profile_info, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // The view's lifecycle: its ON_START subscribes to the profile, its ON_DESTROY ends that.
    presenter = ProfileInfoPresenterImpl(this,
        viewLifecycleOwner.lifecycle,
        certificateStore = SdkCertSharedPrefs(requireContext()))
    // A Success or a Failure each shows one toast; any other result is only logged.
    saveResults = presenter!!.observeSaveProfile().subscribe { result ->
      when (result) {
        is SaveProfileResult.Success -> showMessage(StringIds.profileSaved)
        is SaveProfileResult.Failure -> showMessage(StringIds.profileSaveFailed)
        else -> Logger.d("Unhandled event: $result")
      }
    }

    // Each editable row opens the dialog for its own Field.
    editableFields.forEach { (id, field) ->
      view.findViewById<DetailsTextView>(id).setOnClickListener { showEditDialog(field) }
    }
    view.findViewById<ProfileHeaderView>(ViewIds.HEADER).setOnClickListener { requestImagePermissions() }

    showToolbarWithTitle(StringIds.PROFILE_TITLE)
  }

  override fun onDestroyView() {
    // Disposed before the view goes, so a late save result no longer reaches showMessage for this
    // view.
    saveResults?.dispose()
    super.onDestroyView()
  }

  override fun showMessage(messageId: Int) {
    Toast.makeText(context, getString(messageId), Toast.LENGTH_SHORT).show()
  }

  /**
   * As in setValue, a call that arrives while there is no view is dropped.
   */
  override fun setUser(user: User) {
    view?.findViewById<ProfileHeaderView>(ViewIds.HEADER)?.setUser(user)
  }

  override fun setLastName(lastName: String) = setValue(ViewIds.LAST_NAME, lastName)

  override fun setFirstName(firstName: String) = setValue(ViewIds.FIRST_NAME, firstName)

  /** The preferred first name. */
  override fun setRelationship(relation: String) = setValue(ViewIds.DISPLAY_FIRST_NAME, relation)

  /** The pronouns. */
  override fun setPhone(phone: String) = setValue(ViewIds.PRONOUNS, phone)

  /** The gender identities. */
  override fun setRelations(relations: List<String>) = setValue(ViewIds.GENDER_IDENTITY, relations.joinToString(", "))

  override fun setBirthDate(birthDate: String) = setValue(ViewIds.BIRTH_DATE, birthDate)

  /** The ZIP code. */
  override fun setSuffix(suffix: String) = setValue(ViewIds.ZIP, suffix)

  /** The phone number. */
  override fun setEmail(email: String) = setValue(ViewIds.PHONE, email)

  /**
   * Only the first character is upper-cased, using the default locale, so female becomes Female;
   * the rest stays as given.
   */
  override fun setGender(gender: String) =
      setValue(ViewIds.GENDER, gender.replaceFirstChar { it.titlecase(Locale.getDefault()) })

  /** The races or ethnicities. */
  override fun setGenders(genders: List<String>) = setValue(ViewIds.RACE_OR_ETHNICITY, genders.joinToString(", "))

  /** Whether the user agreed to marketing messages. */
  override fun setEditable(state: Boolean) =
      setValue(ViewIds.MARKETING_MESSAGES, getString(if (state) StringIds.yes else StringIds.no))

  /**
   * A list field is typed as a comma-separated list, and the marketing messages as Yes or No.
   */
  override fun onSave(field: Field, value: String?, isFavorite: Boolean?, giveAway: List<String>?) = saveSubject.onNext(
      when (field) {
        // Splits on commas, trims each part and drops the empty ones: "a, ,b " gives [a, b], and a
        // null value gives an empty list.
        Field.GENDER_IDENTITY, Field.RACE_OR_ETHNICITY ->
          SaveProfileEvent(field, stringList = value.orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() })
        // The value is compared with the localized yes string, ignoring case and surrounding
        // spaces. Anything else, null included, saves false.
        Field.MARKETING_MESSAGES -> SaveProfileEvent(field, state = value.orEmpty().trim().equals(getString(StringIds.yes), true))
        else -> SaveProfileEvent(field, value)
      })

  /**
   * Only logs the event; edits are saved through onSave.
   */
  override fun onFieldChanged(field: Field) = Logger.info("onEdit triggered for ${field.name} in ${ProfileInfoFragment::class.java.simpleName}")

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Read once, so the null check below and both lambdas use the same value.
    val capturePath = pendingPhotoPath

    // 1000 is the request code used in startPicker.
    if (requestCode == 1000 && resultCode == Activity.RESULT_OK && capturePath != null) {
      // Uses the handler from onAttach, or makes and keeps a new one if it is null.
      val handler = imageHandler ?: CameraImageHandler(requireContext()).also { imageHandler = it }
      // Both the result intent, which is null for a camera capture, and the saved path go to
      // loadBitmap. It runs on an io thread and its outcome is observed on the main thread.
      handler.loadBitmap(data, capturePath)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe({
            // The presenter is given the saved path, not the loaded bitmap or the picked content
            // URI.
            presenter?.onImageSelected(capturePath)
          }, { error ->
            Logger.error(error)
            pendingPhotoPath = null
            showMessage(StringIds.IMAGE_ERROR)
          })
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int,
                                          permissions: Array<String>,
                                          grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // 401 is the request code used in requestImagePermissions.
    if (requestCode == 401) {
      // all() is also true for an empty grantResults array, so that case opens the picker too.
      if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
        openImagePicker()
      } else {
        showMessage(StringIds.PERMISSION_DENIED)
      }
    }
  }

  /**
   * Writes into the row's details text. With no view, or no such row, nothing happens.
   */
  private fun setValue(id: Int, value: String?) {
    view?.findViewById<DetailsTextView>(id)?.details?.text = value
  }

  private fun showEditDialog(field: Field) {
    // Copied into locals so the null checks can smart-cast the var properties.
    val context = context
    val presenter = presenter

    if (context != null && presenter != null) {
      presenter.onFieldClicked(field)
      // Only the gender row uses a spinner; every other field gets the default editor.
      val viewType = if (field == Field.GENDER) FieldViewType.GENDER_SPINNER else FieldViewType.DEFAULT
      val builder = ProfileFieldDialogBuilder(context, field, this, viewType)
      val value = when (field) {
        // List fields are shown joined with ", ", the same form onSave splits back on commas: [a,
        // b] becomes "a, b".
        Field.GENDER_IDENTITY, Field.RACE_OR_ETHNICITY -> presenter.getFieldValues(field).joinToString(", ")
        else -> presenter.getFieldValue(field)
      }

      builder.setTitle(field.resId)
      // The field's label serves as both the dialog title and the hint.
      builder.setValueAndHint(value, getString(field.resId))
      builder.build().show()
    }
  }

  /**
   * Asks for the camera and storage permissions that are missing, else opens the picker. From
   * Android 13 on, which never grants the storage permission, only the camera is asked for.
   */
  private fun requestImagePermissions() {
    // On API 33 and later the storage entry is null and listOfNotNull drops it, leaving [CAMERA].
    // Below 33 both permissions are checked, and only the ones not yet granted stay in the list.
    val missing = listOfNotNull(Manifest.permission.WRITE_EXTERNAL_STORAGE.takeIf { Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU }, Manifest.permission.CAMERA)
        .filter { ContextCompat.checkSelfPermission(requireContext(), it) != PackageManager.PERMISSION_GRANTED }

    if (missing.isNotEmpty()) {
      // Only the missing permissions are asked for; the answer comes to onRequestPermissionsResult
      // with code 401.
      requestPermissions(missing.toTypedArray(), 401)
    } else {
      openImagePicker()
    }
  }

  private fun openImagePicker() {
    // A null or empty authority leaves pendingPhotoPath null, and the user sees IMAGE_UNAVAILABLE
    // instead of a picker.
    pendingPhotoPath = imageHandler?.getAuthority()?.takeIf { it.isNotEmpty() }

    // showMessage returns Unit, so the elvis branch shows the toast and then returns from
    // openImagePicker.
    val path = pendingPhotoPath ?: return showMessage(StringIds.IMAGE_UNAVAILABLE)
    try {
      val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
      val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
      // The camera is told to write into the file at path, through a FileProvider content URI
      // under CirrusFileProvider's authority.
      cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
          FileProvider.getUriForFile(requireContext(), CirrusFileProvider.getAuthority(context), File(path)))

      val chooserIntent = Intent.createChooser(galleryIntent, getString(StringIds.PICK_PHOTO_TITLE))
      // The gallery pick is the chooser's main intent, and the camera capture is an extra entry
      // beside it.
      chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(cameraIntent))

      // Whichever app answers, its result reaches onActivityResult with code 1000.
      startActivityForResult(chooserIntent, 1000)
    } catch (error: Exception) {
      // Any exception while building the URI or starting the chooser is shown as PICKER_FAILED;
      // pendingPhotoPath stays set.
      showMessage(StringIds.PICKER_FAILED)
    }
  }
}
