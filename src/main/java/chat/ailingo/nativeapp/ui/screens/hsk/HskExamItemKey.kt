/*
 * Turns an index into the key of items[index] through the key lambda.
 */
package chat.ailingo.nativeapp.ui.screens.hsk

private class HskExamItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
