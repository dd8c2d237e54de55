/*
 * Holds the plan status payload, mapping snake_case JSON keys to properties, and every field is
 * nullable, so absent sections arrive as null.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class PlanStatusResponse(
    val plan: String? = null,
    @SerializedName("tier_name") val tierName: String? = null,
    val features: Features? = null,
    @SerializedName("daily_used") val dailyUsed: DailyUsage? = null,
    @SerializedName("daily_limits") val dailyLimits: DailyUsage? = null,
    @SerializedName("total_used") val totalUsed: TotalUsage? = null,
    @SerializedName("total_limits") val totalLimits: TotalUsage? = null,
)
