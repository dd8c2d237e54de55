/*
 * Holds one labelled choice and its description, listed in FeatureGuide's options.
 */
package chat.ailingo.nativeapp.ui.components.intro

data class GuideOption(val label: String, val desc: String)
