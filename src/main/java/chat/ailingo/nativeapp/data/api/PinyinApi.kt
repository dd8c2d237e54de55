/*
 * Declares two parameterless Retrofit GETs for pinyin reference data, a chart and a syllable grid,
 * each returned as Response<T> for the caller to check.
 */
package chat.ailingo.nativeapp.data.api

import chat.ailingo.nativeapp.data.model.PinyinChartResponse
import chat.ailingo.nativeapp.data.model.PinyinSyllableGridResponse

import retrofit2.Response
import retrofit2.http.GET

interface PinyinApi {
    @GET("api/pinyin/chart")
    suspend fun chart(): Response<PinyinChartResponse>

    @GET("api/pinyin/syllable-grid")
    suspend fun syllableGrid(): Response<PinyinSyllableGridResponse>
}
