/*
 * Sealed profile states: either a newly supplied profile or a generic error holding one resource
 * id.
 */
package app.events

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.welnevan.androidsdk.shared.data.UserProfile

sealed class ProfileState {

    sealed class ProfileError : ProfileState(){
        data class GenericError(@StringRes @ColorRes val resId: Int) : ProfileError()
    }

    data class New(val profile: UserProfile) : ProfileState()
}
