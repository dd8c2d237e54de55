/*
 * Wraps a list of talk topics, which may be null.
 */
package chat.ailingo.nativeapp.data.model

data class TalkTopicsResponse(val topics: List<TalkTopic>? = null)
