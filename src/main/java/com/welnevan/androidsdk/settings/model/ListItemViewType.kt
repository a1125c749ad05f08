/*
 * Lists the rows a settings screen can show, each with a title, an optional subtitle and a
 * drawable icon.
 */
package com.welnevan.androidsdk.settings.model

import com.welnevan.androidsdk.R.drawable as DrawableIds

/**
 * title and subtitle are mutable on shared enum constants, so setting them on one constant changes
 * it for every reader. They start empty and null.
 */
enum class ListItemViewType(var title: String, var subtitle: String?, val resId: Int) {
    PROFILE("", null, DrawableIds.profile),
    MEDICAL("", null, DrawableIds.medical),
    INSURANCE("", null, DrawableIds.generic),
    TOS("", null, DrawableIds.generic),
    FAMILY("", null, DrawableIds.family),
    SIGN_OUT("", null, DrawableIds.sign_out),
    SUPPORT("", null, DrawableIds.support),
    /**
     * Three support-related rows reuse the same support icon.
     */
    TECHNICAL_SUPPORT("", null, DrawableIds.support),
    REPORT_MEDICAL_CONCERN("", null, DrawableIds.support),
    DEBUG("", null, DrawableIds.debug),
    APP_VERSION("", null, DrawableIds.generic),
    INSURANCE_PROVIDER("", null, DrawableIds.insurance_provider),
    SUBSCRIBER_ID("", null, DrawableIds.generic),
    DELETE_MY_ACCOUNT("", null, DrawableIds.delete_account),
    LANGUAGE("", null, DrawableIds.language)
}
