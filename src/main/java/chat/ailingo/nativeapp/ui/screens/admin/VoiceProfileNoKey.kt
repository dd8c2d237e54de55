package chat.ailingo.nativeapp.ui.screens.admin

/** Default per-item lambda for the voice-profile grid's items: always yields null. */
object VoiceProfileNoKey : (Any?) -> Any? {
    /**
     * Null for every item, so the grid keys each item by its position.
     */
    override fun invoke(it: Any?): Any? = null
}
