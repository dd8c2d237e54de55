/*
 * Declares the Retrofit calls for tone assessment: reading scores, the tone list and progress,
 * checking a sound pair, and submitting a whole answer set in one request.
 */
package chat.ailingo.nativeapp.data.api

import chat.ailingo.nativeapp.data.model.SoundLabScoresResponse
import chat.ailingo.nativeapp.data.model.SoundPairRequest
import chat.ailingo.nativeapp.data.model.SoundPairResponse
import chat.ailingo.nativeapp.data.model.ToneAllAtOnceRequest
import chat.ailingo.nativeapp.data.model.ToneAllAtOnceResponse
import chat.ailingo.nativeapp.data.model.ToneListResponse
import chat.ailingo.nativeapp.data.model.ToneProgressResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * All five methods are suspend functions returning Response<T>, so non-2xx replies come back as
 * unsuccessful responses rather than exceptions.
 */
interface ToneAssessmentApi {

    @GET("api/v1/tone-assessment/scores")
    suspend fun getScores(): Response<SoundLabScoresResponse>

    @GET("api/v1/tone-assessment/tones")
    suspend fun getTones(): Response<ToneListResponse>

    /**
     * Posts one SoundPairRequest and decodes the verdict for that pair into SoundPairResponse.
     */
    @POST("api/v1/tone-assessment/check-pair")
    suspend fun checkPair(@Body request: SoundPairRequest): Response<SoundPairResponse>

    @GET("api/v1/tone-assessment/progress")
    suspend fun getProgress(): Response<ToneProgressResponse>

    /**
     * One request carries the whole set, so a transport failure or non-2xx reply applies to all of
     * it at once, and a retry resends the full body.
     */
    @POST("api/v1/tone-assessment/submit-all-at-once")
    suspend fun submitAllAtOnce(@Body body: ToneAllAtOnceRequest): Response<ToneAllAtOnceResponse>
}
