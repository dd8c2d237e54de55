package chat.ailingo.nativeapp.ui.screens.admin

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** Maps a grid index to the span of the item at that index. */
class VoiceProfileItemSpan<T>(
    private val span: (LazyGridItemSpanScope, T) -> GridItemSpan,
    private val items: List<T>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Here index is a grid index: span receives the item at that index, and the scope is passed
     * through unchanged.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
