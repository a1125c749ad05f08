/*
 * Flat set of SDK outcomes passed to CirrusListener: error kinds, logout, success and user
 * interaction.
 */
package com.welnevan.androidsdk

import androidx.annotation.Keep

@Keep
enum class CirrusEvents {
    INVALID_JWT,
    INVALID_SECRET,
    MISSING_JWT,
    MISSING_SECRET,
    CONNECTION_ERROR,
    AUTHENTICATION_ERROR,
    LOGGED_OUT,
    UNKNOWN_ERROR,
    SUCCESS,
    USER_INTERACTION,
}
