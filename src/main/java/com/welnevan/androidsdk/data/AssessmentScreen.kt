/*
 * Holds one assessment screen's header, body and field list, which are read from JSON through
 * Moshi and passed between Android components as a Parcelable. writeToParcel and the private
 * Parcel constructor must use the same order: header, body, field count, then each field.
 */
package com.welnevan.androidsdk.data

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AssessmentScreen(
        var header: String? = null,
        var body: String? = null,
        var fields: List<AssessmentField>
) : Parcelable {

        /**
         * This is recomputed on every access and drops fields whose type is null; for example,
         * three fields with one untyped yields two.
         */
        val filteredFields: List<AssessmentField>
                get() = fields.filter { it.type != null}

        override fun describeContents(): Int {
                return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(header)
                dest.writeString(body)
                // The count tells the reading constructor how many AssessmentField entries follow.
                dest.writeInt(fields.size)
                fields.forEach { it.writeToParcel(dest, flags) }
        }

        companion object CREATOR : Parcelable.Creator<AssessmentScreen> {
                override fun createFromParcel(parcel: Parcel) = AssessmentScreen(parcel)

                override fun newArray(size: Int): Array<AssessmentScreen?> = arrayOfNulls(size)
        }

        private constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                ArrayList<AssessmentField>().apply {
                        // Each entry is read by AssessmentField's own creator, so that class's
                        // write and read order must also match.
                        repeat(parcel.readInt()) {
                                add(AssessmentField.CREATOR.createFromParcel(parcel))
                        }
                }
        )
}
