/*
 * Immutable description of one plan as listed on the plans screen.
 */
package chat.ailingo.nativeapp.ui.screens.plans

data class PlanOption(
    val name: String,
    val price: String,
    val features: List<String>,
    val color: Long = 0xFFFFC107,
    val recommended: Boolean = false,
)
