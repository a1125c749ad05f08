/*
 * Holds an assessment's list of screens and flattens it into an Android Parcel as a count followed
 * by each screen's own parcel data. CREATOR reads the data back in that same order, so the write
 * and read sides must change together.
 */
package com.welnevan.androidsdk.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AssessmentForm (

        var screens: List<AssessmentScreen>

): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(screens.size)
        for (screen in screens) {
            screen.writeToParcel(parcel, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AssessmentForm> {
            override fun createFromParcel(parcel: Parcel): AssessmentForm {
                val numScreens = parcel.readInt()
                val screens: MutableList<AssessmentScreen> = ArrayList(numScreens)
                for (i in 0 until numScreens) {
                    // Relies on AssessmentScreen.CREATOR consuming what
                    // AssessmentScreen.writeToParcel wrote, so each iteration starts at the next
                    // screen.
                    screens += AssessmentScreen.CREATOR.createFromParcel(parcel)
                }

                return AssessmentForm(screens)
            }

            override fun newArray(size: Int): Array<AssessmentForm?> {
                return arrayOfNulls(size) }

        }
    }

}
