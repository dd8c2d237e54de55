/*
 * Retrofit declarations for the admin endpoints: overall stats, paged user search, one user's
 * activity, plan changes, onboarding reset, deletion, and listing or saving tone syllable
 * recordings. Each method suspends and returns a Retrofit Response, so callers check the status
 * and body themselves instead of getting an exception for an HTTP error. User-scoped calls put the
 * userId into the path.
 */
package chat.ailingo.nativeapp.data.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface AdminApi {

    @GET("api/v1/admin/stats")
    suspend fun getStats(): Response<AdminStatsResponse>

    /**
     * Defaults ask for page 1 with 50 users per page and an empty search string.
     */
    @GET("api/v1/admin/users")
    suspend fun getUsers(
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 50,
        @Query("search") search: String = "",
    ): Response<AdminUsersResponse>

    /**
     * The limit goes out as a query parameter and defaults to 200 entries.
     */
    @GET("api/v1/admin/users/{userId}/activity")
    suspend fun getUserActivity(
        @Path("userId") userId: String,
        @Query("limit") limit: Int = 200,
    ): Response<List<AdminActivityEntry>>

    /**
     * The request body is serialized by the configured converter, and the reply is read as a
     * string-to-string map.
     */
    @POST("api/v1/admin/users/{userId}/plan")
    suspend fun setUserPlan(
        @Path("userId") userId: String,
        @Body body: PlanUpdateRequest,
    ): Response<Map<String, String>>

    @POST("api/v1/admin/users/{userId}/reset-onboarding")
    suspend fun resetOnboarding(
        @Path("userId") userId: String,
    ): Response<Map<String, String>>

    @DELETE("api/v1/admin/users/{userId}")
    suspend fun deleteUser(
        @Path("userId") userId: String,
    ): Response<Map<String, String>>

    // ── Tone syllables and recordings ──
    @GET("api/v1/admin/tone-syllables")
    suspend fun getToneSyllables(): Response<ToneSyllablesResponse>

    @GET("api/v1/admin/tone-recordings")
    suspend fun getToneRecordings(): Response<ToneRecordingsResponse>

    /**
     * Persist a recorded syllable. `audioB64` carries the base64-encoded audio.
     */
    @FormUrlEncoded
    @POST("api/v1/admin/tone-recordings/save")
    suspend fun saveToneRecording(
        @Field("syllable") syllable: String,
        @Field("audio_b64") audioB64: String,
    ): Response<Map<String, String>>
}
