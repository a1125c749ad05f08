/*
 * Holds one assessment form field: its label, name, required flag, input type and optional list of
 * AssessmentOption, read from JSON by Moshi and parcelled field by field. The nullable type and
 * options are each written behind an int flag, 0 for null and 1 for present, and createFromParcel
 * reads the same flags in the same order. Adding or reordering a property means changing both
 * writeToParcel and createFromParcel.
 */
package com.welnevan.androidsdk.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AssessmentField(
    var label: String? = null,
    var name: String,
    var required: Boolean = false,
    var type: Type? = null,
    var options: List<AssessmentOption>? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        parcel.writeString(name)
        // The Boolean is stored as an int, 1 for true and 0 for false; on read, any non-zero value
        // counts as true.
        parcel.writeInt(if (required) 1 else 0)
        if (type == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The enum is stored by its constant name and rebuilt with Type.valueOf, so both sides
            // need the same constant names.
            parcel.writeString(type?.name)
        }
        if (options == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The count goes before the items so the reader knows how many options to read; for
            // example, two options write 1, then 2, then each option's own fields.
            parcel.writeInt(options!!.size)
            for (ao in options!!) {
                ao.writeToParcel(parcel,flags)
            }
        }
    }

    enum class Type {
        /**
         * JSON carries the lowercase names shown here, not the constant names.
         */
        @Json(name = "radio")
        RADIO,

        @Json(name = "multiselect")
        MULTISELECT,

        @Json(name = "text")
        TEXT,

        @Json(name = "date")
        DATE
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AssessmentField> {
        override fun createFromParcel(parcel: Parcel): AssessmentField {
            val label = parcel.readString()
            val name = parcel.readString()
            val required = parcel.readInt() != 0
            val aType: Type?
            if (parcel.readInt()==0) {
                aType = null
            } else {
                aType = Type.valueOf(parcel.readString()!!)
            }

            val options: ArrayList<AssessmentOption>?
            if (parcel.readInt()==0) {
                options = null
            } else {
                val size = parcel.readInt()
                options = ArrayList(size)
                // When size is 0 this range is empty, which yields an empty list rather than null.
                for (i in 0..size-1) {
                    options.add(AssessmentOption.CREATOR.createFromParcel(parcel))
                }
            }

            return AssessmentField(
                label,
                name!!,
                required,
                aType,
                options
            )
        }

        override fun newArray(size: Int): Array<AssessmentField?> {
            return arrayOfNulls(size)
        }
    }

}
