package chat.ailingo.nativeapp.data.model

data class WordScore(
    val word: String = "",
    val score: Int = 0,
    val feedback: String = "",
    val issues: List<String>? = null,
    val tip: String? = null,
)
