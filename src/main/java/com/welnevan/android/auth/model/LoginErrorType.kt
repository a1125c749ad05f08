/*
 * Lists the reasons a sign-in attempt can fail.
 */
package com.welnevan.android.auth.model

/**
 * Why a sign-in failed.
 */
enum class LoginErrorType {
    ROOT,
    EMPTY_USERNAME,
    EMPTY_PASSWORD,
    INVALID_EMAIL,
    HTTP_ERROR,
    UNKNOWN
}
