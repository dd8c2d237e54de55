/*
 * Plan record with a non-null Int price defaulting to 0; every other field is nullable and
 * defaults to null.
 */
package chat.ailingo.nativeapp.data.model

data class PlanInfo(
    val id: String? = null,
    val name: String? = null,
    val price: Int = 0,
    val interval: String? = null,
    val features: List<String>? = null
)
