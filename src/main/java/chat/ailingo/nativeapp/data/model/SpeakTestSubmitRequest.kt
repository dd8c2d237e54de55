/*
 * Request body that wraps the answer items sent together in one submission.
 */
package chat.ailingo.nativeapp.data.model

data class SpeakTestSubmitRequest(val items: List<SpeakTestSubmitItem>)
