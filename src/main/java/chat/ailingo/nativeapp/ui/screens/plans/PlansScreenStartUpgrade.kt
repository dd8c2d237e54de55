/*
 * Binds one plan to the plans screen's shared state so a button can take it as a no-argument
 * callback. Invoking it calls startUpgrade with that state, the Context and only the plan's name;
 * price, features and other fields are not passed.
 */
package chat.ailingo.nativeapp.ui.screens.plans

import android.content.Context
import androidx.compose.runtime.MutableState
import chat.ailingo.nativeapp.data.local.TokenManager
import kotlinx.coroutines.CoroutineScope

internal class PlansScreenStartUpgrade(
    private val plan: PlanOption,
    private val scope: CoroutineScope,
    private val isUpgrading: MutableState<Boolean>,
    private val upgradingPlan: MutableState<String?>,
    private val upgradeStatus: MutableState<String?>,
    private val upgradeError: MutableState<String?>,
    private val tm: TokenManager,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        startUpgrade(
            scope,
            isUpgrading,
            upgradingPlan,
            upgradeStatus,
            upgradeError,
            tm,
            context,
            plan.name,
        )
    }
}
