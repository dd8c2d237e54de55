/*
 * Navigation options that pop the whole back stack, root included, before the new destination is
 * added.
 */
package chat.ailingo.nativeapp.ui.navigation

import androidx.navigation.NavOptionsBuilder

internal class DashboardNavOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(options: NavOptionsBuilder) {
        options.popUpTo(0) { inclusive = true }
    }
}
