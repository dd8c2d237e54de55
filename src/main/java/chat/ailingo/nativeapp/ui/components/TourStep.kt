/*
 * Holds one tour step's title, description and optional Rect bounds, which default to null.
 */
package chat.ailingo.nativeapp.ui.components

import androidx.compose.ui.geometry.Rect

data class TourStep(
    val title: String,
    val description: String,
    val bounds: Rect? = null
)
