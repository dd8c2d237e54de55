package chat.ailingo.nativeapp.data.api

import chat.ailingo.nativeapp.data.model.ScoreVoiceRequest
import chat.ailingo.nativeapp.data.model.ScoreVoiceResponse
import retrofit2.http.Body
import retrofit2.http.POST

/** Scores a recorded line against its reference text (dialogue role-play). */
interface ApiService {
    @POST("api/v1/voice/score")
    suspend fun scoreVoice(@Body request: ScoreVoiceRequest): ScoreVoiceResponse
}
