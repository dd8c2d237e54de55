package chat.ailingo.nativeapp.ui.navigation

import androidx.navigation.PopUpToBuilder

/** Dashboard navigation: pop up to start (inclusive), clearing the entire backstack. */
private class DashboardPopUpToInclusive : Function1<PopUpToBuilder, Unit> {
    override fun invoke(popUpOpts: PopUpToBuilder) {
        // Inclusive also removes the popUpTo target itself, not just entries above it.
        popUpOpts.inclusive = true
    }
}
