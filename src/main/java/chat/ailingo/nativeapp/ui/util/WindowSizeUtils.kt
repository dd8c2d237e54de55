/*
 * Reads a Material3 WindowSizeClass as width and height buckets and derives layout values from
 * them: grid column counts and card widths in dp. LocalWindowSizeClass has no default, so reading
 * it where no provider is set throws. cardWidth reads LocalConfiguration and therefore can be
 * called only during composition.
 */
package chat.ailingo.nativeapp.ui.util

import androidx.compose.material3.windowsizeclass.WindowHeightSizeClass
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalConfiguration

val LocalWindowSizeClass: ProvidableCompositionLocal<WindowSizeClass> = compositionLocalOf<WindowSizeClass> {
    error("WindowSizeClass not provided. Wrap with AppShell or provide manually.")
}

val WindowSizeClass.isCompact: Boolean
    get() = widthSizeClass == WindowWidthSizeClass.Compact

val WindowSizeClass.isMedium: Boolean
    get() = widthSizeClass == WindowWidthSizeClass.Medium

val WindowSizeClass.isExpanded: Boolean
    get() = widthSizeClass == WindowWidthSizeClass.Expanded

/**
 * Based only on a compact height bucket, not on the device orientation.
 */
val WindowSizeClass.isLandscape: Boolean
    get() = heightSizeClass == WindowHeightSizeClass.Compact

/**
 * True for an expanded width paired with a compact or medium height.
 */
val WindowSizeClass.isFoldUnfolded: Boolean
    get() = widthSizeClass == WindowWidthSizeClass.Expanded &&
            heightSizeClass != WindowHeightSizeClass.Expanded

/**
 * Medium widths also count as phones here.
 */
val WindowSizeClass.isPhone: Boolean
    get() = !isExpanded

fun WindowSizeClass.gridColumns(
    compact: Int = 1,
    medium: Int = 2,
    expanded: Int = 4,
): Int = when {
    // Checked in order; the else branch covers the Expanded width bucket.
    isCompact -> compact
    isMedium -> medium
    else -> expanded
}

@Composable
fun WindowSizeClass.cardWidth(
    compact: Int = 280,
    medium: Int = 340,
    expanded: Int = 400,
): Int {
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp
    return when {
        // Keeps a 32dp margin on narrow screens: screenWidthDp 300 gives minOf(280, 268) = 268.
        isCompact -> minOf(compact, screenWidth - 32)
        isMedium -> medium
        else -> expanded
    }
}
