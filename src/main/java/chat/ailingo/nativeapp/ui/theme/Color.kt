/*
 * Declares the app's fixed palette as top-level Compose Color constants, each built from a
 * 0xAARRGGBB literal, plus an integer card corner radius. Nothing here reacts to the theme. The
 * theme-aware helpers and other UI code pick from these values, so changing one constant changes
 * every screen that references it.
 */
package chat.ailingo.nativeapp.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The leading FF byte in every literal here is full alpha, so all palette colours are opaque.
 * Translucency is added later with copy(alpha = ...).
 */
val Amber500 = Color(0xFFFFC107)
val Amber600 = Color(0xFFFFB300)
val Amber700 = Color(0xFFFFA000)
val Amber800 = Color(0xFFFF8F00)
val Amber50  = Color(0xFFFFF8E1)
val Amber100 = Color(0xFFFFECB3)
val Amber200 = Color(0xFFFFE082)

// Orange
val Orange500 = Color(0xFFFF9800)
val Orange600 = Color(0xFFFB8C00)
val Orange700 = Color(0xFFF57C00)

// Red
val Red500 = Color(0xFFF44336)
val Red600 = Color(0xFFE53935)

// Green
val Green500 = Color(0xFF4CAF50)
val Green600 = Color(0xFF43A047)

// Blue
val Blue500 = Color(0xFF2196F3)
val Blue600 = Color(0xFF1E88E5)
val Blue100 = Color(0xFFBBDEFB)

// Purple
val Purple500 = Color(0xFF9C27B0)
val Purple600 = Color(0xFF8E24AA)

// Grey
val Grey50  = Color(0xFFFAFAFA)
val Grey100 = Color(0xFFF5F5F5)
val Grey200 = Color(0xFFEEEEEE)
val Grey300 = Color(0xFFE0E0E0)
val Grey400 = Color(0xFFBDBDBD)
val Grey500 = Color(0xFF9E9E9E)
val Grey600 = Color(0xFF757575)
val Grey700 = Color(0xFF616161)
val Grey800 = Color(0xFF424242)
val Grey900 = Color(0xFF212121)

// Dark
val DarkSurface    = Color(0xFF141B2D)
val DarkBackground = Color(0xFF0B0F1A)
val DarkCard       = Color(0xFF1C2540)

// ---- Light theme backgrounds ----
val LightWarmBg    = Color(0xFFFAF7F2)  // 米白色温暖背景
val LightSurface   = Color(0xFFFFFFFF)  // Surface
val LightCard      = Color(0xFFF5F0EB)

// ---- Accent colors ----
val WarmAmber      = Color(0xFFE65100)
/**
 * RichAmber holds the same value as Amber800, but they are separate vals, so editing one does not
 * update the other.
 */
val RichAmber      = Color(0xFFFF8F00)
val SoftAmber      = Color(0xFFFFF3E0)
val DeepBlue       = Color(0xFF1565C0)
val SoftBlue       = Color(0xFFE3F2FD)
val DarkBlue       = Color(0xFF0D47A1)
val RosePink       = Color(0xFFC2185B)
val SoftPink       = Color(0xFFFCE4EC)

// ---- Pinyin tone colors ----
val Tone1Color     = Color(0xFF1565C0)
val Tone2Color     = Color(0xFF2E7D32)
val Tone3Color     = Color(0xFFE65100)
val Tone4Color     = Color(0xFFC62828)
val Tone0Color     = Color(0xFF616161)

// ---- Path theming ----
val PathAmber      = Color(0xFFFFB300)
val PathAmberLight = Color(0xFFFFF3E0)
val PathBlue       = Color(0xFF42A5F5)
val PathBlueLight  = Color(0xFFE3F2FD)
val PathGreen      = Color(0xFF66BB6A)
val PathGreenLight = Color(0xFFE8F5E9)
val PathPurple     = Color(0xFFAB47BC)
val PathPurpleLight= Color(0xFFF3E5F5)
val PathGold       = Color(0xFFFFD54F)

// ---- Standard card corner radius ----
val CardRadius = 12
