/*
 * Fetches the plan from the core repository and saves it; a failed call or null plan leaves the
 * saved one untouched.
 */
package chat.ailingo.nativeapp.ui.screens.plans

import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.data.local.TokenManager

internal suspend fun refreshPlanStatus(tm: TokenManager) {
    ServiceLocator.coreRepository.planStatus().getOrNull()?.plan?.let { newPlan ->
        tm.savePlan(newPlan)
    }
}
