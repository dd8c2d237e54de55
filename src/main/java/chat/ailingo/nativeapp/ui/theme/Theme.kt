/*
 * Resolves a theme mode string to a light or dark Material 3 color scheme, applies it through
 * MaterialTheme, and publishes the resulting dark flag through LocalIsDarkTheme so descendant
 * composables can read it. On a real device, it also recolors the status bar after each successful
 * composition.
 */
package chat.ailingo.nativeapp.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

// Whether the resolved theme is dark; false outside of AILingoTheme.
val LocalIsDarkTheme = compositionLocalOf { false }

/**
 * Light palette, used for "light", for any unrecognized mode, and for "system" when the device is
 * in light mode.
 */
private val LightColorScheme = lightColorScheme(
    primary = WarmAmber,
    onPrimary = Color.White,
    primaryContainer = SoftAmber,
    onPrimaryContainer = Color(0xFF4E2600),
    secondary = Orange600,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFFFE0B2),
    onSecondaryContainer = Color(0xFF3E1A00),
    tertiary = DeepBlue,
    onTertiary = Color.White,
    tertiaryContainer = SoftBlue,
    onTertiaryContainer = DarkBlue,
    background = LightWarmBg,
    onBackground = grey900,
    surface = LightSurface,
    onSurface = grey900,
    surfaceVariant = LightCard,
    onSurfaceVariant = grey700,
    outline = grey300,
    error = red500,
    onError = Color.White,
    errorContainer = softPink,
    onErrorContainer = Color(0xFF7F0000),
)

/**
 * Dark palette, chosen for "dark", or for "system" when isSystemInDarkTheme reports true.
 */
private val DarkColorScheme = darkColorScheme(
    primary = RichAmber,
    onPrimary = Color(0xFF1A0A00),
    primaryContainer = Color(0xFF3D2600),
    onPrimaryContainer = Color(0xFFFFDDB3),
    secondary = Orange500,
    onSecondary = Color(0xFF2D0D00),
    secondaryContainer = Color(0xFF2A2030),
    onSecondaryContainer = Color(0xFFE0D0FF),
    tertiary = Color(0xFF64B5F6),
    onTertiary = Color(0xFF001A3E),
    tertiaryContainer = Color(0xFF1A2D4E),
    onTertiaryContainer = Color(0xFFD0E4FF),
    background = DarkBackground,
    onBackground = Color(0xFFF0F0F0),
    surface = DarkSurface,
    onSurface = Color(0xFFF0F0F0),
    surfaceVariant = DarkCard,
    onSurfaceVariant = Color(0xFFBCC6D8),
    outline = Color(0xFF5A6278),
    error = Color(0xFFFF6E6E),
    onError = Color(0xFF2D0000),
    errorContainer = Color(0xFF4A1515),
    onErrorContainer = Color(0xFFFFCDD2),
)

@Composable
fun AILingoTheme(themeMode: String = "light", content: @Composable () -> Unit) {
    // Read on every composition but used only by the "system" branch; for example, "system" on a
    // device in dark mode makes darkTheme true.
    val systemDark = isSystemInDarkTheme()
    // Unknown modes fall back to the light theme.
    val darkTheme = when (themeMode) {
        "system" -> systemDark
        "dark" -> true
        "light" -> false
        else -> false
    }
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme

    val view = LocalView.current
    // Skipped in tool previews, where there is no Activity window to change.
    if (!view.isInEditMode) {
        // Match the status bar to the surface color and pick readable icons.
        SideEffect {
            // Requires the view's context to be an Activity itself; any other context makes this
            // cast throw.
            val window = (view.context as Activity).window
            window.statusBarColor = colorScheme.surface.toArgb()
            // True for the light theme so the status bar shows dark icons over the light surface,
            // and false for the dark theme.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = !darkTheme
        }
    }

    // The flag is provided around MaterialTheme so that all content, including custom components,
    // sees the same dark value as the chosen scheme.
    CompositionLocalProvider(LocalIsDarkTheme provides darkTheme) {
        MaterialTheme(colorScheme = colorScheme, content = content)
    }
}
