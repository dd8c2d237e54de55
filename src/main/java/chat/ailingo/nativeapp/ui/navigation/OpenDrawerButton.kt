/*
 * Shows a menu button that opens the drawer through an OpenDrawerAction built from the given scope
 * and state.
 */
package chat.ailingo.nativeapp.ui.navigation

import androidx.compose.material3.DrawerState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun OpenDrawerButton(
    scope: CoroutineScope,
    drawerState: DrawerState,
) {
    TextButton(
        onClick = OpenDrawerAction(scope, drawerState),
    ) {
        Text("☰", fontSize = 20.sp)
    }
}
