/*
 * Declares the Retrofit calls for flashcards: the deck and the next card, reviews, quizzes and
 * distractors, card creation and deletion, stats, weak words and bulk generation. Each suspend
 * method returns Response<T>, so HTTP errors reach the caller as unsuccessful responses rather
 * than exceptions.
 */
package chat.ailingo.nativeapp.data.api

import chat.ailingo.nativeapp.data.model.BatchFlashcardStatsUpdate
import chat.ailingo.nativeapp.data.model.BulkGenerateRequest
import chat.ailingo.nativeapp.data.model.BulkGenerateResponse
import chat.ailingo.nativeapp.data.model.DistractorsResponse
import chat.ailingo.nativeapp.data.model.FlashcardCreate
import chat.ailingo.nativeapp.data.model.FlashcardDeck
import chat.ailingo.nativeapp.data.model.FlashcardNextResponse
import chat.ailingo.nativeapp.data.model.FlashcardQuizResponse
import chat.ailingo.nativeapp.data.model.FlashcardResponse
import chat.ailingo.nativeapp.data.model.FlashcardReview
import chat.ailingo.nativeapp.data.model.FlashcardStatsSummary
import chat.ailingo.nativeapp.data.model.StatusMessage
import chat.ailingo.nativeapp.data.model.VaultChallengeResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface FlashcardsApi {

    @GET("api/v1/flashcards/deck")
    suspend fun getDeck(): Response<FlashcardDeck>

    @GET("api/v1/flashcards/next")
    suspend fun getNext(): Response<FlashcardNextResponse>

    @POST("api/v1/flashcards/review")
    suspend fun review(@Body request: FlashcardReview): Response<StatusMessage>

    @GET("api/v1/flashcards/quiz/generate")
    suspend fun generateQuiz(): Response<FlashcardQuizResponse>

    @GET("api/v1/flashcards/vault-challenge")
    suspend fun getVaultChallenge(): Response<VaultChallengeResponse>

    /**
     * The count defaults to 3, so getDistractors(w) sends word=w&count=3, with the word
     * URL-encoded as a query value.
     */
    @GET("api/v1/flashcards/quiz/distractors")
    suspend fun getDistractors(
        @Query("word") word: String,
        @Query("count") count: Int = 3,
    ): Response<DistractorsResponse>

    /**
     * A null category is left out of the query entirely, while a non-null one adds ?category= with
     * that value.
     */
    @GET("api/v1/flashcards")
    suspend fun getAll(@Query("category") category: String? = null): Response<List<FlashcardResponse>>

    @POST("api/v1/flashcards")
    suspend fun create(@Body request: FlashcardCreate): Response<FlashcardResponse>

    /**
     * The cardId is URL-encoded into the path, and the reply carries only a StatusMessage, not the
     * deleted card.
     */
    @DELETE("api/v1/flashcards/{cardId}")
    suspend fun delete(@Path("cardId") cardId: String): Response<StatusMessage>

    @GET("api/v1/flashcards/stats/summary")
    suspend fun getStatsSummary(): Response<FlashcardStatsSummary>

    /**
     * Sends every update in one BatchFlashcardStatsUpdate body, so a single success or failure
     * covers the whole batch.
     */
    @POST("api/v1/flashcards/stats/batch")
    suspend fun batchUpdateStats(@Body request: BatchFlashcardStatsUpdate): Response<StatusMessage>

    /**
     * Served from the hsk route, yet decodes into the same FlashcardResponse list as getAll, so
     * the same card-handling code can show these words.
     */
    @GET("api/v1/hsk/weak-words")
    suspend fun getWeakWords(): Response<List<FlashcardResponse>>

    @POST("api/v1/flashcards/bulk-generate")
    suspend fun bulkGenerate(@Body request: BulkGenerateRequest): Response<BulkGenerateResponse>
}
