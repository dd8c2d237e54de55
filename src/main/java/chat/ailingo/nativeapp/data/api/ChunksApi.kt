/*
 * Declares the Retrofit calls for chunk practice: fetching the next chunk, reporting results in
 * batches, browsing, deleting and bulk-generating chunks. All of them sit under api/chunks,
 * without the v1 segment used by the other endpoint interfaces.
 */
package chat.ailingo.nativeapp.data.api

import chat.ailingo.nativeapp.data.model.ChunkBulkGenerateRequest
import chat.ailingo.nativeapp.data.model.ChunkBulkGenerateResponse
import chat.ailingo.nativeapp.data.model.ChunkCategory
import chat.ailingo.nativeapp.data.model.ChunkItem
import chat.ailingo.nativeapp.data.model.ChunkNextResponse
import chat.ailingo.nativeapp.data.model.ChunkQuizDistractorsResponse
import chat.ailingo.nativeapp.data.model.ChunkStatsSummary
import chat.ailingo.nativeapp.data.model.ChunkStatsUpdate
import chat.ailingo.nativeapp.data.model.StatusMessage
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ChunksApi {
    @GET("api/chunks/next")
    suspend fun getNextChunk(): Response<ChunkNextResponse>

    /**
     * Sends many stat updates in one request; an empty list still makes a call with an empty JSON
     * array.
     */
    @POST("api/chunks/stats/batch")
    suspend fun batchUpdateStats(@Body requests: List<ChunkStatsUpdate>): Response<StatusMessage>

    @GET("api/chunks/stats/summary")
    suspend fun getStatsSummary(): Response<ChunkStatsSummary>

    @GET("api/chunks/categories")
    suspend fun getCategories(): Response<List<ChunkCategory>>

    /**
     * Retrofit leaves out a query parameter whose value is null, so calling with no arguments
     * requests plain api/chunks with no category or order.
     */
    @GET("api/chunks")
    suspend fun listChunks(
        @Query("category") category: String? = null,
        @Query("order") order: String? = null
    ): Response<List<ChunkItem>>

    /**
     * count defaults to 3 only for Kotlin callers that omit it, while a null chunkId drops the
     * chunk_id parameter entirely.
     */
    @GET("api/chunks/quiz/distractors")
    suspend fun getQuizDistractors(
        @Query("chunk_id") chunkId: String? = null,
        @Query("count") count: Int = 3
    ): Response<ChunkQuizDistractorsResponse>

    @POST("api/chunks/bulk-generate")
    suspend fun bulkGenerate(@Body request: ChunkBulkGenerateRequest): Response<ChunkBulkGenerateResponse>

    /**
     * The chunk id is URL-encoded into a single path segment, so characters such as slashes or
     * spaces cannot split the path.
     */
    @DELETE("api/chunks/{chunkId}")
    suspend fun deleteChunk(@Path("chunkId") chunkId: String): Response<StatusMessage>
}
