/*
 * Wraps each flashcard endpoint call in a Kotlin Result. Every method awaits one API call inside
 * runCatching, turns a non-successful response into an Exception whose message is the error body
 * text, and otherwise returns the parsed body. When the body is null, most methods return a
 * fallback value instead of failing. Exceptions from the call itself also become a failed Result,
 * so callers must check the Result rather than catch.
 */
package chat.ailingo.nativeapp.data.repository

import chat.ailingo.nativeapp.data.api.FlashcardsApi
import chat.ailingo.nativeapp.data.model.BatchFlashcardStatsUpdate
import chat.ailingo.nativeapp.data.model.BulkGenerateRequest
import chat.ailingo.nativeapp.data.model.BulkGenerateResponse
import chat.ailingo.nativeapp.data.model.FlashcardCreate
import chat.ailingo.nativeapp.data.model.FlashcardDeck
import chat.ailingo.nativeapp.data.model.FlashcardNextResponse
import chat.ailingo.nativeapp.data.model.FlashcardQuizResponse
import chat.ailingo.nativeapp.data.model.FlashcardResponse
import chat.ailingo.nativeapp.data.model.FlashcardReview
import chat.ailingo.nativeapp.data.model.FlashcardStatsSummary
import chat.ailingo.nativeapp.data.model.FlashcardStatsUpdate
import chat.ailingo.nativeapp.data.model.StatusMessage
import chat.ailingo.nativeapp.data.model.VaultChallengeResponse

/**
 * Holds no state beyond the injected API, and each method makes exactly one request.
 */
class FlashcardsRepository(private val flashcardsApi: FlashcardsApi) {

    suspend fun getAll(category: String? = null): Result<List<FlashcardResponse>> = runCatching {
        val response = flashcardsApi.getAll(category)
        // The error body is read once into the message; when the server sends none, the exception
        // message is null.
        if (!response.isSuccessful) throw Exception(response.errorBody()?.string())
        // A successful response with no body, such as a 204, yields an empty list, so callers
        // cannot tell it apart from a real empty result.
        response.body() ?: emptyList()
    }

    suspend fun getDeck(): Result<FlashcardDeck> = runCatching {
        val response = flashcardsApi.getDeck()
        if (!response.isSuccessful) throw Exception(response.errorBody()?.string())
        // The fallback is an empty deck with a count of 0.
        response.body() ?: FlashcardDeck(emptyList(), 0)
    }

    suspend fun getNext(): Result<FlashcardNextResponse> = runCatching {
        val response = flashcardsApi.getNext()
        if (!response.isSuccessful) throw Exception(response.errorBody()?.string())
        // A missing body becomes a response whose single field is null.
        response.body() ?: FlashcardNextResponse(null)
    }

    suspend fun getStatsSummary(): Result<FlashcardStatsSummary> = runCatching {
        val response = flashcardsApi.getStatsSummary()
        if (!response.isSuccessful) throw Exception(response.errorBody()?.string())
        // A missing body yields a default-constructed summary.
        response.body() ?: FlashcardStatsSummary()
    }

    suspend fun generateQuiz(): Result<FlashcardQuizResponse> = runCatching {
        val response = flashcardsApi.generateQuiz()
        if (!response.isSuccessful) throw Exception(response.errorBody()?.string())
        response.body() ?: FlashcardQuizResponse(emptyList(), 0)
    }

    suspend fun review(cardId: String, score: Int): Result<StatusMessage> = runCatching {
        val response = flashcardsApi.review(FlashcardReview(cardId, score))
        if (!response.isSuccessful) throw Exception(response.errorBody()?.string())
        // A missing body is treated as success, with a made-up status of "ok".
        response.body() ?: StatusMessage("ok")
    }

    suspend fun create(chinese: String, pinyin: String, english: String, category: String): Result<FlashcardResponse> = runCatching {
        val response = flashcardsApi.create(FlashcardCreate(chinese, pinyin, english, category))
        if (!response.isSuccessful) throw Exception(response.errorBody()?.string())
        // Unlike every other method here, create treats a null body as a failure, because there is
        // no fallback card it could return.
        response.body() ?: throw Exception("Failed")
    }

    suspend fun bulkGenerate(topic: String, count: Int): Result<BulkGenerateResponse> = runCatching {
        val response = flashcardsApi.bulkGenerate(BulkGenerateRequest(topic, count))
        if (!response.isSuccessful) throw Exception(response.errorBody()?.string())
        // A missing body yields a default-constructed response.
        response.body() ?: BulkGenerateResponse()
    }

    suspend fun batchUpdateStats(updates: List<FlashcardStatsUpdate>): Result<StatusMessage> = runCatching {
        // All updates go out in one request; an empty list is still sent.
        val response = flashcardsApi.batchUpdateStats(BatchFlashcardStatsUpdate(updates))
        if (!response.isSuccessful) throw Exception(response.errorBody()?.string())
        response.body() ?: StatusMessage("ok")
    }

    suspend fun getVaultChallenge(): Result<VaultChallengeResponse> = runCatching {
        val response = flashcardsApi.getVaultChallenge()
        if (!response.isSuccessful) throw Exception(response.errorBody()?.string())
        // A missing body yields a default-constructed challenge.
        response.body() ?: VaultChallengeResponse()
    }

    suspend fun delete(cardId: String): Result<StatusMessage> = runCatching {
        val response = flashcardsApi.delete(cardId)
        if (!response.isSuccessful) throw Exception(response.errorBody()?.string())
        // Like review, a missing body counts as success.
        response.body() ?: StatusMessage("ok")
    }

    suspend fun getWeakWords(): Result<List<FlashcardResponse>> = runCatching {
        val response = flashcardsApi.getWeakWords()
        if (!response.isSuccessful) throw Exception(response.errorBody()?.string())
        // This has the same empty-list fallback as getAll.
        response.body() ?: emptyList()
    }
}
