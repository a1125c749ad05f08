/*
 * Displays a profile's name, birth date, gender and medical fields, lets the user edit the medical
 * fields and replace the header photo. A DependentProfilePresenterImpl, built in onViewCreated
 * with the ID from the arguments, pushes values in through the ProfileView setters and receives
 * edits through saveEvents, which the edit dialogs feed via onSave. Tapping the header checks
 * permissions with request code 401, then opens a gallery-or-camera chooser with request code
 * 1000. The target path is kept in pendingPhotoPath until onActivityResult loads the image on an
 * IO thread and asks the presenter to upload it.
 */
package app.settings

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.welnevan.androidsdk.data.User
import com.welnevan.androidsdk.imagehandling.CameraImageHandler
import com.welnevan.androidsdk.imagehandling.CirrusFileProvider
import com.welnevan.androidsdk.settings.model.SaveProfileEvent
import com.welnevan.androidsdk.settings.presenter.DependentProfilePresenterImpl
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
import java.io.File
import java.util.Locale
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import presenters.DependentProfilePresenter as DependentPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import logging.Logger
import app.ext.inject
import app.ext.setEditable
import app.ext.showToolbarWithTitle

class ProfileFragment : BaseFragment(), ProfileView, ProfileFieldDialogBuilder.SettingsInteractionListener {

  companion object Factory {
    /**
     * Creates a new fragment for editing a dependent's profile information.
     * @param dependent The messageId of the dependent to edit.
     * @returns An initialized Fragment.
     */
    fun newInstance(dependent: String): ProfileFragment {
      val f = ProfileFragment()
      val args = Bundle()
      // This key must match the one read in onViewCreated, or the presenter gets a null dependent
      // ID.
      args.putString("dependent-messageId", dependent)
      f.arguments = args

      return f
    }
  }

  /**
   * A PublishSubject only delivers to current subscribers, so a save emitted before the presenter
   * subscribes to saveEvents is lost.
   */
  private val saveSubject: PublishSubject<SaveProfileEvent> = PublishSubject.create()
  private var presenter: DependentPresenter? = null
  private var imageHandler: ShareImageProvider? = null

  override fun saveEvents(): Observable<SaveProfileEvent> = saveSubject

  override fun onAttach(context: Context) {
    super.onAttach(context)

    inject()
    // Created here so that openImagePicker has a handler; onActivityResult recreates it if it is
    // null.
    imageHandler = CameraImageHandler(context)
  }

  override fun onCreateView(inflater: LayoutInflater,
                            container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {

    return inflater.inflate(LayoutIds.profile, container, false)
  }

  override fun onRequestPermissionsResult(requestCode: Int,
                                          permissions: Array<String>,
                                          grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // 401 is the request code used by requestImagePermissions. An empty grantResults array leaves
    // permissionDenied false, so the picker opens.
    if (requestCode == 401) {
      var permissionDenied = false

      for (grantResult in grantResults) {
        if (grantResult != PackageManager.PERMISSION_GRANTED) {
          permissionDenied = true
          break
        }
      }

      if (!permissionDenied) {
        // We've accepted the permission request, so try to open the image picker again.
        openImagePicker()
      } else {
        Toast.makeText(activity, context?.getString(StringIds.PERMISSION_DENIED), Toast.LENGTH_LONG).show()
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Created here rather than at construction because the repository needs a context and
    // setupViews below needs the inflated view.
    presenter = DependentProfilePresenterImpl(this,
        lifecycle,
        repository = SdkCertSharedPrefs(requireContext()))
    presenter!!.dependentId = arguments?.getString("dependent-messageId")

    setupViews()

    showToolbarWithTitle(StringIds.PROFILE_TITLE)
  }

  override fun showMessage(messageResourceId: Int) {
    showToast(getString(messageResourceId))
  }

  override fun setUser(user: User) {
    view?.findViewById<ProfileHeaderView>(ViewIds.HEADER)?.setUser(user)
  }

  override fun setLastName(name: String) {
    setValue(ViewIds.LAST_NAME, name)
  }

  override fun setFirstName(name: String) {
    setValue(ViewIds.FIRST_NAME, name)
  }

  override fun setBirthDate(date: String) {
    setValue(ViewIds.BIRTH_DATE, date)
  }

  override fun setGender(gender: String) {
    var text = gender

    if (text.isNotEmpty()) {
      // Only the first character is uppercased with the default locale; "female" becomes "Female",
      // and an empty string is passed through unchanged.
      text = text[0].uppercase(Locale.getDefault()) + text.substring(1);
    }

    setValue(ViewIds.GENDER, text)
  }

  override fun setAllergies(allergies: String) {
    setValue(ViewIds.ALLERGIES, allergies)
  }

  override fun setMedications(medication: String) {
    setValue(ViewIds.MEDICATIONS, medication)
  }

  override fun setHistory(history: String) {
    setValue(ViewIds.HISTORY, history)
  }

  override fun setPcp(pcp: String) {
    setValue(ViewIds.PCP, pcp)
  }

  /**
   * Only the field and value reach the presenter; isFavorite and giveAway are not used.
   */
  override fun onSave(field: Field, value: String?, isFavorite: Boolean?, giveAway: List<String>?) = saveSubject.onNext(SaveProfileEvent(field, value))

  override fun onFieldChanged(field: Field) = Logger.info("onEdit triggered for ${field.name} in ${ProfileFragment::class.java.simpleName}")

  @SuppressLint("CheckResult")
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Copied to a local so that the success callback uploads the path captured here even if the
    // field changes before the image finishes loading.
    val capturePath = pendingPhotoPath

    // 1000 matches startPicker. A cancelled picker or a missing pending path leaves the fragment
    // unchanged.
    if (requestCode == 1000 && resultCode == Activity.RESULT_OK && capturePath != null) {
      if (imageHandler == null) {
        imageHandler = CameraImageHandler(requireContext())
      }

      imageHandler!!.loadBitmap(data, capturePath)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe({
            presenter?.uploadProfileImage(capturePath)
          }, { error ->
            Logger.error(error)
            // Clearing the path on failure means a later result cannot reuse it; a new picker run
            // sets it again.
            pendingPhotoPath = null
            showMessage(StringIds.IMAGE_ERROR)
          })
    }
  }

  /**
   * This /pendingPhotoPath/ is used to hold onto the photo path we should use
   * when the result is returned from the picker.
   */
  private var pendingPhotoPath: String? = null

  /**
   * Writes into the DetailsTextView's inner details TextView; if the view is gone or the id is
   * absent, the value is silently dropped.
   */
  private fun setValue(id: Int, value: String?) {
    val text: TextView? = view?.findViewById<DetailsTextView>(id)?.details
    text?.text = value
  }

  private fun setupViews() {
    // The four identity fields are display-only; only the medical fields below get click handlers
    // that open an edit dialog.
    requireView().findViewById<DetailsTextView>(ViewIds.LAST_NAME)?.setEditable(false)
    requireView().findViewById<DetailsTextView>(ViewIds.FIRST_NAME)?.setEditable(false)
    requireView().findViewById<DetailsTextView>(ViewIds.BIRTH_DATE)?.setEditable(false)
    requireView().findViewById<DetailsTextView>(ViewIds.GENDER)?.setEditable(false)

    // The !! calls throw if the layout lacks these ids, so the layout must contain the header and
    // all four medical fields.
    requireView().findViewById<ProfileHeaderView>(ViewIds.HEADER)!!.setOnClickListener {
      requestImagePermissions()
    }

    requireView().findViewById<DetailsTextView>(ViewIds.ALLERGIES)!!.setOnClickListener {
      showEditDialog(Field.MED_ALLERGIES)
    }
    requireView().findViewById<DetailsTextView>(ViewIds.MEDICATIONS)!!.setOnClickListener {
      showEditDialog(Field.MED_MEDICATIONS)
    }
    requireView().findViewById<DetailsTextView>(ViewIds.HISTORY)!!.setOnClickListener {
      showEditDialog(Field.MED_HISTORY)
    }
    requireView().findViewById<DetailsTextView>(ViewIds.PCP)!!.setOnClickListener {
      showEditDialog(Field.MED_PCP)
    }
  }

  /**
   * Requests the storage and camera permissions from the user if we don't have access.
   */
  private fun requestImagePermissions() {
    // Below Android M runtime permissions do not apply, so the picker opens directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      var hasError = false
      val permissions: MutableList<String> = mutableListOf()

      // Only an explicit denial of storage is requested, and only below Android 13, which never
      // grants it; camera is requested whenever it is not granted.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        hasError = true
      }

      // Example: on Android 14 with the camera not granted, only CAMERA is requested; with it
      // granted, the list is empty and the picker opens at once.
      if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
        permissions.add(Manifest.permission.CAMERA)
        hasError = true;
      }

      if (hasError) {
        requestPermissions(permissions.toTypedArray(), 401)
      } else {
        openImagePicker()
      }
    } else {
      openImagePicker()
    }
  }

  private fun openImagePicker() {
    // The handler's authority value serves as the file path the camera writes to and that
    // onActivityResult later uploads; a null handler or value shows IMAGE_UNAVAILABLE instead.
    pendingPhotoPath = imageHandler?.getAuthority()

    if (pendingPhotoPath != null) {
      startPicker(pendingPhotoPath!!)
    } else {
      showMessage(StringIds.IMAGE_UNAVAILABLE)
    }
  }

  private fun showEditDialog(field: Field) {
    // Local copies allow smart casts; if the fragment is detached or the presenter is not yet
    // built, no dialog is shown.
    val context = context
    val presenter = presenter

    if (context != null && presenter != null) {
      // GENDER gets a spinner dialog; every other field gets the default text input.
      val viewType = if (field == Field.GENDER) FieldViewType.GENDER_SPINNER
      else FieldViewType.DEFAULT
      val builder = ProfileFieldDialogBuilder(context, field, this, viewType)

      builder.setTitle(field.resId)

      when (field) {
        Field.MARKETING_MESSAGES -> {
          val text = when (field.name) {
            "Yes" -> getString(StringIds.YES)
            "No" -> getString(StringIds.NO)
            else -> ""
          }
          builder.setValueAndHint(text, getString(field.resId))
        }
        else -> builder.setValueAndHint(presenter.getFieldValue(field), getString(field.resId))
      }

      builder.build().show()
    }
  }

  private fun showToast(message: String) {
    val toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
    toast.show()
  }

  private fun startPicker(path: String) {
    try {
      // The gallery pick is the chooser's main intent, restricted to local images; the camera
      // capture is offered alongside it as an initial intent.
      val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
      galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)

      val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
      // From Android N a content URI from the FileProvider is passed to the camera app; earlier
      // versions take a plain file URI.
      cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // FileProvider.getUriForFile throws if the path lies outside the provider's configured
        // paths; that lands in the catch below and shows PICKER_FAILED.
        FileProvider.getUriForFile(requireContext(),
            CirrusFileProvider.getAuthority(context),
            File(path))
      } else Uri.fromFile(File(path)))

      val chooserIntent = Intent.createChooser(galleryIntent, getString(StringIds.PICK_PHOTO_TITLE))
      chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(cameraIntent))

      // The result returns to onActivityResult with request code 1000.
      startActivityForResult(chooserIntent, 1000)
    } catch (error: Exception) {
      showMessage(StringIds.PICKER_FAILED)
    }
  }
}
