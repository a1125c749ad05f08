/*
 * Checks, requests and explains runtime permissions grouped by feature, with PermissionType
 * choosing the list for video or image capture. Callers check with checkPermissionsOrRun, request
 * through an ActivityResultLauncher, and can show a denied alert or an alert that opens the app's
 * system settings page. Fragment variants forward to the host activity and do nothing when none is
 * attached.
 */
package app.ext

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.welnevan.androidsdk.R.string as StringIds
import com.welnevan.androidsdk.R.style as StyleResources
import logging.Logger

/**
 * WRITE_EXTERNAL_STORAGE is included with CAMERA below Android 13, so image capture there requires
 * both to be granted; Android 13 on never grants it.
 */
private val imagePermissions = listOfNotNull(
    Manifest.permission.CAMERA,
    Manifest.permission.WRITE_EXTERNAL_STORAGE.takeIf { Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU }
)

/**
 * Video needs all three, so denying any one of them fails the check.
 */
private val videoPermissions = listOf(
    Manifest.permission.CAMERA,
    Manifest.permission.RECORD_AUDIO,
    Manifest.permission.MODIFY_AUDIO_SETTINGS
)

/**
 * Only checks and never requests; the failure callback is the place for the caller to ask.
 */
fun Context.checkPermissionsOrRun(
    permissionType: PermissionType,
    hasPermissionsSuccess: () -> Unit,
    hasPermissionsFailure: () -> Unit
) {
    when {
        // hasPermissions sums checkSelfPermission results, where granted is 0 and denied is -1, so
        // only an all-granted set sums to 0; e.g. camera granted, audio denied, audio settings
        // granted gives -1 and false. A null context also gives false.
        hasPermissions(this, permissionType) -> {
            Logger.d("Permissions Granted: $permissionType")
            hasPermissionsSuccess()
        }
        else -> {
            Logger.d("Requesting permissions: $permissionType")
            hasPermissionsFailure()
        }
    }
}

/**
 * Get the permissions for a certain feature
 */
fun getPermissionsFor(
    permissionType: PermissionType
): List<String> = when (permissionType) {
    PermissionType.VIDEO -> videoPermissions
    PermissionType.IMAGE -> imagePermissions
}

/**
 * Checks whether all permissions for a certain feature are granted
 */
fun hasPermissions(
    context: Context?,
    permissionType: PermissionType
) = context != null && getPermissionsFor(permissionType)
    .sumOf { ContextCompat.checkSelfPermission(context, it) } == PackageManager.PERMISSION_GRANTED

/**
 * Opens this app's details page in system settings by giving its package name as a package URI.
 */
fun Activity.openAppSettings() {
    try {
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", packageName, null)
            startActivity(this)
        }
    } catch (e: Exception) {
        // If no settings screen can be launched, the user sees a generic error toast instead.
        Logger.w("Unable to launch Device Settings")
        showLongToast(getString(StringIds.GENERIC_ERROR_ALERT_TITLE))
    }
}

fun ActivityResultLauncher<Array<String>>.requestPermissions(
    permissionType: PermissionType
) {

    val requestedPermissions = getPermissionsFor(permissionType)

    Logger.d("Asking for permissions: $permissionType")

    // Grant results arrive in the callback registered with this launcher, not here.
    launch(requestedPermissions.toTypedArray())
}

/**
 * True as soon as any permission in the feature's set wants a rationale.
 */
fun Activity.shouldShowRationale(
    permissionType: PermissionType
) = getPermissionsFor(permissionType).any { p -> shouldShowRequestPermissionRationale(p) }

/**
 * A detached fragment has no activity, so this returns false.
 */
fun Fragment.shouldShowFragmentRationale(
    permissionType: PermissionType
) = activity?.shouldShowRationale(permissionType) == true

fun Activity.showDeviceSettingsPermissionAlert(permissionType: PermissionType) {

    val message = when (permissionType) {
        PermissionType.VIDEO -> getString(StringIds.VIDEO_DEVICE_SETTINGS_MESSAGE)
        PermissionType.IMAGE -> getString(StringIds.IMAGE_DEVICE_SETTINGS_MESSAGE)
    }

    // Settings opens the app details page, while Cancel passes no listener and only closes the
    // dialog.
    AlertDialog
        .Builder(this, StyleResources.AlertDialogTheme)
        .setTitle(StringIds.DEVICE_SETTINGS_TITLE)
        .setMessage(message)
        .setPositiveButton(StringIds.SETTINGS_BUTTON) { _, _ -> openAppSettings() }
        .setNegativeButton(StringIds.CANCEL_BUTTON, null)
        .create().show()
}

fun Fragment.showFragmentDeviceSettingsPermissionAlert(permissionType: PermissionType) {
    activity?.showDeviceSettingsPermissionAlert(permissionType)
}

fun Activity.showPermissionDeniedAlert(permissionType: PermissionType, onOkButtonPressed: () -> Unit) {

    val message = when (permissionType) {
        PermissionType.VIDEO -> getString(StringIds.VIDEO_PERMISSION_DENIED_MESSAGE)
        PermissionType.IMAGE -> getString(StringIds.IMAGE_PERMISSION_DENIED_MESSAGE)
    }

    // Only OK runs the callback; Cancel closes the dialog without it.
    AlertDialog
        .Builder(this, StyleResources.AlertDialogTheme)
        .setTitle(StringIds.PERMISSION_DENIED_TITLE)
        .setMessage(message)
        .setPositiveButton(StringIds.OK_BUTTON) { _, _ -> onOkButtonPressed.invoke() }
        .setNegativeButton(StringIds.CANCEL_BUTTON, null)
        .create().show()
}

fun Fragment.showFragmentPermissionDeniedAlert(permissionType: PermissionType, onOkButtonPressed: () -> Unit) {
    activity?.showPermissionDeniedAlert(permissionType, onOkButtonPressed)
}
