/*
 * Sends a pending payment confirmation to one of two handlers by plan name, handing over the
 * shared state holders the plans screen reads.
 */
package chat.ailingo.nativeapp.ui.screens.plans

import androidx.compose.runtime.MutableState
import chat.ailingo.nativeapp.data.local.TokenManager

internal suspend fun confirmUpgrade(
    plan: String,
    pendingId: String,
    isUpgrading: MutableState<Boolean>,
    upgradeStatus: MutableState<String?>,
    upgradeError: MutableState<String?>,
    tm: TokenManager,
    upgradingPlan: MutableState<String?>,
) {
    // Matching ignores case, so "Lifetime" takes the lifetime branch; any other name, even empty
    // or unknown, is captured as a subscription.
    when (plan.lowercase()) {
        "lifetime" -> verifyLifetimePayment(
            isUpgrading,
            upgradeStatus,
            upgradeError,
            tm,
            upgradingPlan,
            pendingId,
        )
        else -> captureSubscription(
            isUpgrading,
            upgradeStatus,
            upgradeError,
            tm,
            upgradingPlan,
            pendingId,
            plan,
        )
    }
}
