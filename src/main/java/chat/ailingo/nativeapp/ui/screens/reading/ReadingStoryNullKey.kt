/*
 * Returns null for any argument and ignores the argument itself.
 */
package chat.ailingo.nativeapp.ui.screens.reading

private object ReadingStoryNullKey : (Any?) -> Any? {
    override fun invoke(ignored: Any?): Any? = null
}
