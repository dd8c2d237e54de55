package chat.ailingo.nativeapp.ui.screens.admin

/** Content type for the voice-profile grid's items: always yields null. */
object VoiceProfileNoContentType : (Any?) -> Any? {
    /**
     * Null for every item, so all cells share one content type.
     */
    override fun invoke(it: Any?): Any? = null
}
