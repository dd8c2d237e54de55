/*
 * Declares Retrofit calls for speaking tests: a category list, word sets fetched by category or by
 * number range, and result submission. Each call returns Response<T> for the caller to check.
 */
package chat.ailingo.nativeapp.data.api

import chat.ailingo.nativeapp.data.model.SpeakTestCategory
import chat.ailingo.nativeapp.data.model.SpeakTestSubmitRequest
import chat.ailingo.nativeapp.data.model.SpeakTestSubmitResponse
import chat.ailingo.nativeapp.data.model.SpeakTestWordsResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** Speaking drills: word categories, number ranges and result submission. */
interface SpeakTestApi {
    @GET("api/v1/speaktest/categories")
    suspend fun categories(): Response<List<SpeakTestCategory>>

    /**
     * The categoryId is URL-encoded into the path, and both words and numbers return
     * SpeakTestWordsResponse, so callers can handle both with one code path.
     */
    @GET("api/v1/speaktest/words/{categoryId}")
    suspend fun words(@Path("categoryId") categoryId: String): Response<SpeakTestWordsResponse>

    /**
     * The Kotlin names min and max are sent as min_val and max_val, so numbers(1, 10) requests
     * ?min_val=1&max_val=10.
     */
    @GET("api/v1/speaktest/numbers")
    suspend fun numbers(@Query("min_val") min: Int, @Query("max_val") max: Int): Response<SpeakTestWordsResponse>

    @POST("api/v1/speaktest/submit")
    suspend fun submit(@Body request: SpeakTestSubmitRequest): Response<SpeakTestSubmitResponse>
}
