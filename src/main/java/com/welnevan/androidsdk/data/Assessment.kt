/*
 * Holds an assessment's name, header, body, two summary keys and its AssessmentForm. It is read
 * from JSON by Moshi and passed between Android components as a Parcelable. writeToParcel writes
 * the five strings and then delegates to the form, and CREATOR reads them back in exactly that
 * order. The two must therefore change together, or every field after the first mismatch is read
 * from the wrong position.
 */
package com.welnevan.androidsdk.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Assessment(
    var name: String,
    var header: String? = null,
    var body: String? = null,
    @Json(name = "summary_interpretation_key")
    var summaryInterpretationKey: String? = null,
    @Json(name = "summary_headline_key")
    var summaryHeadlineKey: String? = null,
    var form: AssessmentForm
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(header)
        parcel.writeString(body)
        parcel.writeString(summaryInterpretationKey)
        parcel.writeString(summaryHeadlineKey)
        form.writeToParcel(parcel,flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Assessment> {
        override fun createFromParcel(parcel: Parcel): Assessment {
            // name cannot be null when written, so the !! on read holds only if the parcel came
            // from writeToParcel.
            return Assessment(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                AssessmentForm.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<Assessment?> {
            return arrayOfNulls(size)
        }
    }
}
