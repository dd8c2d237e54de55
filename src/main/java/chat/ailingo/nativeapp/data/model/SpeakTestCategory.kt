/*
 * A speaking-test category whose text fields may be null and whose count defaults to zero.
 */
package chat.ailingo.nativeapp.data.model

data class SpeakTestCategory(
    val id: String? = null,
    val name: String? = null,
    val type: String? = null,
    val label: String? = null,
    val count: Int = 0,
)
