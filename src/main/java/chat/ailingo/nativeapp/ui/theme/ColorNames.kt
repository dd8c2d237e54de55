package chat.ailingo.nativeapp.ui.theme

// In a file of their own: beside the capitalised names in Color.kt their JVM getters would clash.
// ---- Lower-case names the screens use for the colours above ----
val amber100 = Amber100
val amber600 = Amber600
val blue100 = Blue100
val blue500 = Blue500
val blue600 = Blue600
val green500 = Green500
val green600 = Green600
val grey200 = Grey200
val grey300 = Grey300
val grey500 = Grey500
val grey600 = Grey600
val grey700 = Grey700
val grey900 = Grey900
val red500 = Red500
val softPink = SoftPink
val pathGreen = PathGreen
val White = LightSurface
