/*
 * Asks for a given count of generated cards on one topic.
 */
package chat.ailingo.nativeapp.data.model

data class BulkGenerateRequest(val topic: String, val count: Int)
