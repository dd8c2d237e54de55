/*
 * Makes a popUpTo also remove the named destination itself.
 */
package chat.ailingo.nativeapp.ui.navigation

import androidx.navigation.PopUpToBuilder

internal val popUpToInclusive: PopUpToBuilder.() -> Unit = {
    inclusive = true
}
