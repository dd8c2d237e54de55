package chat.ailingo.nativeapp.ui.screens.admin

/** Maps a grid index to the key of the item at that index. */
class VoiceProfileItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    /**
     * An index outside items throws, and keys must be unique across items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
