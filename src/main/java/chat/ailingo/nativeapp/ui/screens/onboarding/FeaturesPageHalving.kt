package chat.ailingo.nativeapp.ui.screens.onboarding

// Maps a size to half of it, as used by the features page.
internal val featuresPageHalving: (Int) -> Int = { it / 2 }
