package chat.ailingo.nativeapp.data.model

/**
 * Sums up chunk study progress: total and studied counts, a float percentage and category entries.
 */
data class ChunkStatsSummary(
    val total: Int = 0,
    val studied: Int = 0,
    val pct: Float = 0f,
    val categories: List<ChunkCategory> = emptyList(),
)
