/*
 * Declares suspending calls for logout, profile updates, dependent linking and stream creation,
 * each returning its response inside an ApiResult. Extending LifecycleObserver lets an
 * implementation be registered with an Android lifecycle.
 */
package app.messaging

import androidx.lifecycle.LifecycleObserver
import com.welnevan.androidsdk.data.DependentLinking
import com.welnevan.androidsdk.data.EmptyResponse
import com.welnevan.androidsdk.data.Stream
import com.welnevan.androidsdk.shared.data.ApiResult
import com.welnevan.androidsdk.shared.data.UserProfile

interface SuspendApi : LifecycleObserver {

    suspend fun logout(): ApiResult<EmptyResponse>

    suspend fun updateProfile(
        fields: Map<String, Any>,
        userId: String,
        profileId: String
    ): ApiResult<EmptyResponse>

    suspend fun linkDependent(body: DependentLinking): ApiResult<UserProfile>

    suspend fun createStream(body: Map<*, *>, type: String): ApiResult<Stream>
}
