/*
 * Maps UI roles to palette colours by reading LocalIsDarkTheme.current, so each function must be
 * called from a composable. Callers recompose with the matching colour when that local changes.
 */
package chat.ailingo.nativeapp.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// =============================================================================
//  Centralised colour choices
//  ------------------------------------------------------------------
//  The returned colours are picked from the current theme via
//  LocalIsDarkTheme.
// =============================================================================

// ---- Card / surface backgrounds ----

@Composable
fun cardSurface(): Color =
    if (LocalIsDarkTheme.current) DarkCard.copy(alpha = 0.5f) else Amber100

/**
 * In dark mode the amber is drawn at 15% opacity so the dark background shows through. Light mode
 * uses the opaque Amber50.
 */
@Composable
fun coachBackground(): Color =
    if (LocalIsDarkTheme.current) Amber800.copy(alpha = 0.15f) else Amber50

@Composable
fun optionBackground(): Color =
    if (LocalIsDarkTheme.current) Amber800.copy(alpha = 0.2f) else Amber100

@Composable
fun inactiveBackground(): Color =
    if (LocalIsDarkTheme.current) DarkCard else Grey100

// ---- Text colours ----

@Composable
fun bodyText(): Color =
    if (LocalIsDarkTheme.current) Color(0xFFAAAAAA) else Grey600

/**
 * Dark-mode text colours are inline grey literals rather than palette constants.
 */
@Composable
fun dimText(): Color =
    if (LocalIsDarkTheme.current) Color(0xFF888888) else Grey700

@Composable
fun subtitleText(): Color =
    if (LocalIsDarkTheme.current) Color(0xFFCCCCCC) else Grey700
