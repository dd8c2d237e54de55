package chat.ailingo.nativeapp.ui.screens.onboarding

/**
 * Always reports seven pages, independent of any content list.
 */
private object PagerPageCount : () -> Int {
override operator fun invoke() = 7
}
