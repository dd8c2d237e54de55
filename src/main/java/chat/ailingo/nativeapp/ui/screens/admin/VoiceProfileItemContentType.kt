package chat.ailingo.nativeapp.ui.screens.admin

/** Maps a grid index to the content type of the item at that index. */
class VoiceProfileItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    /**
     * Items with equal content types can reuse each other's compositions, and null is allowed.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
