/*
 * Supplies a fixed count of 7, the pager's number of pages.
 */
package chat.ailingo.nativeapp.ui.screens.onboarding

internal object PagerPageCount : () -> Int {
override operator fun invoke() = 7
}
