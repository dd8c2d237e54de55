package chat.ailingo.nativeapp.ui.navigation

import androidx.navigation.PopUpToBuilder

/** Onboarding navigation: pop up to start (inclusive), clearing the entire backstack. */
private class OnboardingPopUpToInclusive : Function1<PopUpToBuilder, Unit> {
    override fun invoke(popUpOpts: PopUpToBuilder) {
        // Inclusive removes the popUpTo target entry too, not only those above it.
        popUpOpts.inclusive = true
    }
}
