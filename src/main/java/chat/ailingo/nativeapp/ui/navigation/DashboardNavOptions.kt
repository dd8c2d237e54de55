package chat.ailingo.nativeapp.ui.navigation

import androidx.navigation.NavOptionsBuilder

internal class DashboardNavOptions : Function1<NavOptionsBuilder, Unit> {
    override fun invoke(navigate: NavOptionsBuilder) {
        // With inclusive, the matched entry is popped as well as those above it.
        navigate.popUpTo(0) { inclusive = true }
    }
}
