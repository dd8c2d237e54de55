package chat.ailingo.nativeapp.ui.screens.reading

import chat.ailingo.nativeapp.data.model.StorySummary

/** Maps a list index to the key of the item at that index. */
private class ReadingStoryItemKey(
    private val key: (StorySummary) -> Any?,
    private val items: List<StorySummary>,
) : (Int) -> Any? {
    /**
     * The index must be within items' bounds, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
