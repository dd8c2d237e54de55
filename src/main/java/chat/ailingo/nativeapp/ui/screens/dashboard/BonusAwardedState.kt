package chat.ailingo.nativeapp.ui.screens.dashboard

/**
 * Initial state of the flag that records whether the quest bonus has
 * already been awarded.
 */
internal fun bonusAwardedState() = androidx.compose.runtime.mutableStateOf(false)
