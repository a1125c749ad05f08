/*
 * Has no properties, so a parsed instance keeps nothing from the JSON body.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class BenefitsCheckResponse
