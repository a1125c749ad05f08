/*
 * Declares the Retrofit endpoints that this module uses, each given as a path relative to the
 * client's base URL. Older endpoints return RxJava Observable or Completable and are subscribed to
 * by callers such as EventStreamServiceInteractor. The suspend functions return a Retrofit
 * Response, so callers must check the status themselves instead of relying on an error signal.
 * Several paths are shared by two methods that differ only in HTTP verb, body format or call
 * style.
 */
package app.messaging

import com.welnevan.androidsdk.data.AnalyticsResponse
import com.welnevan.androidsdk.data.Assessment
import com.welnevan.androidsdk.data.BenefitsCheck
import com.welnevan.androidsdk.data.BenefitsCheckResponse
import com.welnevan.androidsdk.data.Dependent
import com.welnevan.androidsdk.data.DependentLinking
import com.welnevan.androidsdk.data.Device
import com.welnevan.androidsdk.data.EmptyResponse
import com.welnevan.androidsdk.data.Encounter
import com.welnevan.androidsdk.data.Message
import com.welnevan.androidsdk.data.Stream
import com.welnevan.androidsdk.data.VideoSession
import com.welnevan.androidsdk.eventstream.model.ExitEncounterQueue
import com.welnevan.androidsdk.eventstream.model.StreamResponse
import com.welnevan.androidsdk.settings.model.Customer
import com.welnevan.androidsdk.settings.model.UpdateUserProfile
import com.welnevan.androidsdk.shared.data.AnalyticsEvent
import com.welnevan.androidsdk.shared.data.UserProfile
import io.reactivex.Completable
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Defines the network API endpoints.
 */
interface SdkApi {

    /**
     * Reads the current user's profile.
     */
    @GET("profile")
    fun getProfile(): Observable<UserProfile>

    /**
     * Suspend call whose Response must be checked for success by the caller.
     */
    @POST("analytics")
    suspend fun postAnalytics(@Body apiAnalyticsEvent: AnalyticsEvent): Response<AnalyticsResponse>

    /**
     * Retrofit omits a query parameter whose value is null. A null nextPage requests the newest
     * messages, and a null pageSize leaves the limit to the server.
     */
    @GET("streams/{activeStreamId}/messages")
    fun getStreamMessages(@Path("activeStreamId") activeStreamId: String,
                          @Query("max_id") nextPage: String?,
                          @Query("limit") pageSize: Int?): Observable<StreamResponse>

    /**
     * Fetches a single stream by id.
     */
    @GET("streams/{activeStreamId}")
    fun getStream(@Path("activeStreamId") activeStreamId: String): Observable<Stream>

    /**
     * Kotlin callers may leave out the body, and a default ExitEncounterQueue is then sent.
     */
    @PUT("encounters/{encounterId}")
    fun exitEncounterQueue(@Path("encounterId") encounterId: String,
                           @Body exitQueueEntity: ExitEncounterQueue = ExitEncounterQueue()): Observable<Encounter>

    /**
     * Fetches one encounter by id.
     */
    @GET("encounters/{encounterId}")
    fun getEncounter(@Path("encounterId") encounterId: String): Observable<Encounter>

    /**
     * Fetches one message by id.
     */
    @GET("messages/{messageId}")
    fun getMessage(@Path("messageId") messageId: String): Observable<Message>

    /**
     * The map is sent as the request body. EventStreamServiceInteractor passes an empty one.
     */
    @POST("streams/{streamId}/video_sessions")
    fun createVideoSession(@Body map: Map<String, Int>,
                           @Path("streamId") streamId: String): Observable<VideoSession>

    @Multipart
    @POST("streams/{streamId}/messages")
    fun postMessage(@Path("streamId") streamId: String,
                    @PartMap parts: Map<String, @JvmSuppressWildcards RequestBody>): Observable<Message>

    /**
     * Posts to the same path as postMessage, but with exactly three prebuilt parts sent in this
     * order.
     */
    @Multipart
    @POST("streams/{streamId}/messages")
    fun postMessageWithAttachments(@Path("streamId") streamId: String,
                                   @Part image: MultipartBody.Part,
                                   @Part stamps: MultipartBody.Part,
                                   @Part preview: MultipartBody.Part): Observable<Message>

    /**
     * Uses the same path as deleteDevice. PUT registers the token and DELETE removes it.
     */
    @PUT("devices/android/{deviceToken}")
    fun registerDevice(@Path("deviceToken") deviceToken: String): Observable<Device>

    /**
     * Removes the device token that registerDevice added.
     */
    @DELETE("devices/android/{deviceToken}")
    fun deleteDevice(@Path("deviceToken") deviceToken: String): Observable<Device>

    /**
     * Completable: the response body is ignored; only success or error matters.
     */
    @DELETE("sessions")
    fun deleteSession(): Completable
    // Assessments

    @GET("action_messages/{assessmentName}")
    fun getAssessment(@Path("assessmentName") assessmentName: String): Observable<Assessment>

    /**
     * Body values are typed Any, so the converter must be able to serialize whatever the caller
     * puts in the map.
     */
    @POST("action_messages/{assessmentName}/submissions")
    suspend fun submitAssessment(@Body body: Map<String, @JvmSuppressWildcards Any>,
                         @Path("assessmentName") assessmentName: String): Response<EmptyResponse>

    /**
     * Any? allows null values in the partial update map.
     */
    @PATCH("streams/{activeStreamId}/surveys")
    suspend fun updateSurvey(@Body map: Map<String, @JvmSuppressWildcards Any?>,
                     @Path("activeStreamId") activeStreamId: String): Response<Stream>

    /**
     * Suspend variant of getCustomer for the same endpoint.
     */
    @GET("customer")
    suspend fun getCustomerAsync(): Response<Customer>

    /**
     * Observable variant of getCustomerAsync.
     */
    @GET("customer")
    fun getCustomer(): Observable<Customer>

    /**
     * Posts a benefits check and returns the server's result.
     */
    @POST("rte/benefit_check")
    suspend fun checkBenefits(@Body benefitsCheck: BenefitsCheck): Response<BenefitsCheckResponse>

    /**
     * Sends profile fields as a body. updateProfilePhoto uses the same path with a multipart
     * avatar.
     */
    @PUT("profile")
    suspend fun updateProfile(@Body updateProfile: UpdateUserProfile): Response<UserProfile>

    /**
     * Multipart upload of the avatar alone.
     */
    @Multipart
    @PUT("profile")
    suspend fun updateProfilePhoto(@Part avatar: MultipartBody.Part): Response<UserProfile>

    /**
     * Returns an empty response body, so only the status matters.
     */
    @DELETE("profile")
    suspend fun deleteProfile(): Response<EmptyResponse>

    /**
     * Shares its path with updateDependent but uploads only the avatar part.
     */
    @Multipart
    @PUT("dependents/{dependentId}")
    suspend fun updateDependentPhoto(@Path("dependentId") dependentId: String,
                             @Part avatar: MultipartBody.Part): Response<Dependent>

    /**
     * Body-based counterpart of updateDependentPhoto.
     */
    @PUT("dependents/{dependentId}")
    suspend fun updateDependent(@Path("dependentId") dependentId: String,
                        @Body updateProfile: UpdateUserProfile): Response<Dependent>

    /**
     * Returns the updated UserProfile rather than the dependent.
     */
    @POST("dependents")
    suspend fun linkDependent(@Body dependentLinking: DependentLinking): Response<UserProfile>
}
