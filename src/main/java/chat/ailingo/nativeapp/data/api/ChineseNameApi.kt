/*
 * Declares two Retrofit calls that post string maps to the Chinese-name profile endpoints and
 * return loosely typed maps.
 */
package chat.ailingo.nativeapp.data.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ChineseNameApi {
    @POST("api/v1/profile/chinese-name")
    suspend fun generateName(@Body body: Map<String, String>): Response<Map<String, Any>>

    @POST("api/v1/profile/chinese-name/pick")
    suspend fun pickName(@Body body: Map<String, String>): Response<Map<String, Any>>
}
