/*
 * Parses a JSON string into ValidationErrors as soon as the object is built and exposes the error
 * message it carries.
 */
package com.welnevan.android.registration.model

import app.ext.isNotNullOrEmpty
import com.squareup.moshi.Moshi
import logging.Logger

/**
 * Used to parse validation error map into an object which carries the error message
 */
class ValidationErrorMap private constructor(validationErrorMapString: String) {

    private var mainNode: ValidationErrors? = null

    companion object {
        fun fromString(string: String): ValidationErrorMap =
            ValidationErrorMap(string)
    }

    init {
        mapTree(validationErrorMapString)
    }


    // API
    fun fieldHasError() = mainNode?.error.isNotNullOrEmpty()
    fun getError() = mainNode?.error ?: ""


    // PRIVATE

    private fun mapTree(validationErrorsMapString: String) {
        try {
            // The builder is given no factories; Moshi finds the adapter generated for
            // ValidationErrors.
            val adapter = Moshi.Builder()
                .build()
                .adapter(ValidationErrors::class.java)
            mainNode = adapter.fromJson(validationErrorsMapString)
        } catch (ex: Exception) {
            // Malformed input is logged rather than thrown, leaving mainNode null, so
            // fieldHasError returns false and getError returns an empty string.
            Logger.instance.logError(ex)
        }
    }
}
