/*
 * Request body carrying the English text to translate.
 */
package chat.ailingo.nativeapp.data.model

data class TranslateRequest(val english: String)
