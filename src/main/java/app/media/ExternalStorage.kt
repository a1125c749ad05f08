/*
 * Reports the state of shared external storage: read-only media count as mounted, but writing
 * needs the storage mounted for writing.
 */
package app.media

import android.os.Environment

/**
 * The state of the device's shared external storage.
 */
object ExternalStorage {
    fun isMounted(): Boolean {
        val state = Environment.getExternalStorageState()
        return state == Environment.MEDIA_MOUNTED || state == Environment.MEDIA_MOUNTED_READ_ONLY
    }

    fun isWritable(): Boolean = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
}
