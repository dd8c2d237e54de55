/*
 * A content-type function that ignores its item and always returns null.
 */
package chat.ailingo.nativeapp.ui.screens.hsk

private val HskExamNullContentType: (Any?) -> String? = { null }
