/*
 * Turns each chunks API call into a Result: non-successful HTTP responses become failures whose
 * message is the error body text, and successful ones yield their body. Some methods substitute a
 * default when the body is missing. The methods share no state beyond the injected API.
 */
package chat.ailingo.nativeapp.data.repository

import chat.ailingo.nativeapp.data.api.ChunksApi
import chat.ailingo.nativeapp.data.model.ChunkBulkGenerateRequest
import chat.ailingo.nativeapp.data.model.ChunkBulkGenerateResponse
import chat.ailingo.nativeapp.data.model.ChunkCategory
import chat.ailingo.nativeapp.data.model.ChunkItem
import chat.ailingo.nativeapp.data.model.ChunkStatsSummary
import chat.ailingo.nativeapp.data.model.ChunkStatsUpdate
import chat.ailingo.nativeapp.data.model.StatusMessage

class ChunksRepository(private val chunksApi: ChunksApi) {

    suspend fun listChunks(category: String? = null, order: String? = null): Result<List<ChunkItem>> = runCatching {
        val resp = chunksApi.listChunks(category, order)
        // Throwing inside runCatching turns a non-2xx response into Result.failure, and the
        // message is null when there is no error body.
        if (!resp.isSuccessful) throw Exception(resp.errorBody()?.string())
        // A successful response with no body yields an empty list, not a failure.
        resp.body() ?: emptyList()
    }
    suspend fun getCategories(): Result<List<ChunkCategory>> = runCatching {
        val resp = chunksApi.getCategories()
        if (!resp.isSuccessful) throw Exception(resp.errorBody()?.string())
        resp.body() ?: emptyList()
    }
    suspend fun getStatsSummary(): Result<ChunkStatsSummary> = runCatching {
        val resp = chunksApi.getStatsSummary()
        if (!resp.isSuccessful) throw Exception(resp.errorBody()?.string())
        resp.body() ?: ChunkStatsSummary()
    }
    suspend fun getNextChunk(): Result<ChunkItem?> = runCatching {
        val resp = chunksApi.getNextChunk()
        if (!resp.isSuccessful) throw Exception(resp.errorBody()?.string())
        // A missing body or missing chunk both give a success holding null.
        resp.body()?.chunk
    }
    suspend fun bulkGenerate(topic: String, count: Int = 10): Result<ChunkBulkGenerateResponse> = runCatching {
        val resp = chunksApi.bulkGenerate(ChunkBulkGenerateRequest(topic, count))
        if (!resp.isSuccessful) throw Exception(resp.errorBody()?.string())
        // Unlike the other methods, a missing body here is a failure.
        resp.body() ?: throw Exception("Failed")
    }
    suspend fun batchUpdateStats(updates: List<ChunkStatsUpdate>): Result<StatusMessage> = runCatching {
        val resp = chunksApi.batchUpdateStats(updates)
        if (!resp.isSuccessful) throw Exception(resp.errorBody()?.string())
        // A successful response without a body is reported as StatusMessage("ok").
        resp.body() ?: StatusMessage("ok")
    }
}
