package chat.ailingo.nativeapp.data.model

/**
 * Структура грамматической конструкции.
 */
data class GrammarPointSchema(
    val point: String = "",
    val pattern: String? = null,
    val explanation: String? = null,
    val example: String? = null,
    val examples: List<Any>? = null
)
