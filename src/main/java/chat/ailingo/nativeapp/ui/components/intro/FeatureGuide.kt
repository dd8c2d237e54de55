package chat.ailingo.nativeapp.ui.components.intro

/**
 * Keys must be unique; FEATURE_GUIDES keeps only the last guide per key.
 */
data class FeatureGuide(
    val key: String,
    val emoji: String,
    val title: String,
    val accent: Long,
    val whatItIs: String,
    val whyItMatters: String,
    val options: List<GuideOption>,
    val helpSummary: String,
    /** Whether the guide is shown as a wizard. */
    val wizard: Boolean = true,
)
