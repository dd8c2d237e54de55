package chat.ailingo.nativeapp.ui.navigation

import androidx.navigation.NavOptionsBuilder

private class OnboardingNavOptions : Function1<NavOptionsBuilder, Unit> {
    override fun invoke(navigate: NavOptionsBuilder) {
        // With inclusive, the matched entry is popped along with everything above it.
        navigate.popUpTo(0) { inclusive = true }
    }
}
