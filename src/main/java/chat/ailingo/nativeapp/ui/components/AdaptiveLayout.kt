package chat.ailingo.nativeapp.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.TextUnit

/**
 * Provides consistent scaling parameters across types:
 * - [spacing]: for margins, padding, icon sizes
 * - [padding]: width-driven factor for narrow or wide screens
 * - [font]: for text sizes with its own curve
 * - [isCompact]: for short screens
 * - [isExpanded]: for wide screens
 */
data class ScreenScale(
    val spacing: Float,
    val padding: Float,
    val font: Float,
    val isCompact: Boolean,
    val isExpanded: Boolean,
)

/**
 * Reads screen dimensions from the current Configuration.
 * Uses screenHeightDp for vertical scaling (primary axis: compact vs tall).
 * Secondary width factor tightens padding on narrow screens.
 */
@Composable
fun rememberScreenScale(): ScreenScale {
    val config = LocalConfiguration.current
    val h = config.screenHeightDp
    val w = config.screenWidthDp

    /**
     * Keyed on both dimensions, so rotating the device or resizing the window recomputes the
     * scale. Otherwise the cached value is reused.
     */
    return remember(h, w) {
        // Height-driven uniform scale for spacing/sizes
        val spacing = when {
            // Order matters: h < 680 must be tested before h < 780. The bands are below 680,
            // 680–779, 780–900 (900 itself stays 1.0), and above 900.
            h < 680 -> 0.65f
            h < 780 -> 0.8f
            h > 900 -> 1.1f
            else -> 1.0f
        }
        // Width-driven padding factor for narrow screens
        val padding = when {
            w < 340 -> 0.88f
            w > 500 -> 1.08f
            else -> 1.0f
        }
        // Text scale: its own height-driven curve
        val fontScale = when {
            // Unlike spacing, text never scales above 1.0 on tall screens.
            h < 680 -> 0.7f
            h < 780 -> 0.85f
            else -> 1.0f
        }
        // isCompact uses the same cutoff as the shrinking height bands, and isExpanded the same
        // cutoff as the widening padding band.
        ScreenScale(
            spacing = spacing,
            padding = padding,
            font = fontScale,
            isCompact = h < 780,
            isExpanded = w > 500,
        )
    }
}

// ── Spacing dp helpers (margins, padding, icon sizes) ──

fun Float.sdp(scale: ScreenScale): Dp = (this * scale.spacing).dp
/**
 * Example: at h = 700, 16.sdp gives 16 × 0.8 = 12.8dp.
 */
fun Int.sdp(scale: ScreenScale): Dp = (this * scale.spacing).dp

/** Dp scaled by width-driven padding factor — use for horizontal margins. */
fun Float.pdp(scale: ScreenScale): Dp = (this * scale.padding).dp
fun Int.pdp(scale: ScreenScale): Dp = (this * scale.padding).dp

// ── Font sp helpers (body text, headings, UI labels) ──

/** SP scaled by its own font curve — use for text sizes. */
fun Int.ssp(scale: ScreenScale): TextUnit = (this * scale.font).sp
/**
 * Example: at h = 700, 16.ssp gives 16 × 0.85 = 13.6sp.
 */
fun Float.ssp(scale: ScreenScale): TextUnit = (this * scale.font).sp
