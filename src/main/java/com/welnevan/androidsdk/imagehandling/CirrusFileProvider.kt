/*
 * Subclasses FileProvider and builds its authority by appending a fixed suffix to the app's
 * package name.
 */
package com.welnevan.androidsdk.imagehandling

import android.content.Context
import androidx.core.content.FileProvider

class CirrusFileProvider : FileProvider() {
    companion object {
        fun getAuthority(context: Context?) =
            "${context?.packageName}.com.welnevan.androidsdk.fileprovider"
    }
}
