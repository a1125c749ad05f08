/*
 * Holds a label and a value string, read from JSON by Moshi and written to a Parcel as two
 * strings, label first and then value.
 */
package com.welnevan.androidsdk.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AssessmentOption (

        var label: String,

        var value: String

): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        parcel.writeString(value)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AssessmentOption> {
            override fun createFromParcel(parcel: Parcel): AssessmentOption {
                // Reads in the same order writeToParcel wrote. Each !! throws if the parcel yields
                // null where a string is expected.
                return AssessmentOption(parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<AssessmentOption?> {
                return arrayOfNulls(size)
            }
        }
    }
}
