/*
 * Shows the plan screen: four plan cards, the plan stored in TokenManager, and a PayPal checkout
 * that continues after the user leaves the app and returns. An upgrade starts in startUpgrade. It
 * chooses a one-time order for Lifetime or a subscription for Monthly and Yearly, saves the PayPal
 * id and plan name as a pending record, and opens the approval URL in an outside activity. When
 * the screen is composed or resumed, a stored pending record is passed to verifyLifetimePayment or
 * captureSubscription, which confirm it with the server, refresh the saved plan and clear the
 * record on success. All these functions share four MutableState holders created in PlansScreen,
 * so each write from a coroutine recomposes the screen.
 */
package chat.ailingo.nativeapp.ui.screens.plans

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.data.local.TokenManager
import chat.ailingo.nativeapp.ui.theme.Amber100
import chat.ailingo.nativeapp.ui.theme.Amber200
import chat.ailingo.nativeapp.ui.theme.Amber50
import chat.ailingo.nativeapp.ui.theme.Amber600
import chat.ailingo.nativeapp.ui.theme.Amber700
import chat.ailingo.nativeapp.ui.theme.Green600
import chat.ailingo.nativeapp.ui.theme.Grey300
import chat.ailingo.nativeapp.ui.theme.Grey500
import chat.ailingo.nativeapp.ui.theme.Grey600
import chat.ailingo.nativeapp.ui.theme.Grey800
import chat.ailingo.nativeapp.ui.theme.Red600
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Collects the stored plan as state, owns the upgrade state holders, and lays out the header,
 * progress bar, pending badge, messages and one card per plan.
 */
@Composable
fun PlansScreen() {
    // The initial value "free" is shown until the flow emits its first stored value.
    val plan by ServiceLocator.tokenManager!!.plan.collectAsState(initial = "free")
    val isAdmin by ServiceLocator.tokenManager!!.isAdmin.collectAsState(initial = false)
    // A null stored plan is treated as "free", so the Free card counts as current.
    val currentPlan = plan ?: "free"
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val tm = ServiceLocator.tokenManager!!
    // Each holder is kept as the MutableState object, not only as a delegate, because the helper
    // functions below receive the holders and write to them after this composition pass has
    // returned.
    val isUpgradingState = remember { mutableStateOf(false) }
    var isUpgrading by isUpgradingState
    val upgradingPlanState = remember { mutableStateOf<String?>(null) }
    val upgradingPlan by upgradingPlanState
    val upgradeErrorState = remember { mutableStateOf<String?>(null) }
    var upgradeError by upgradeErrorState
    val upgradeStatusState = remember { mutableStateOf<String?>(null) }
    var upgradeStatus by upgradeStatusState

    // Refresh the stored plan from the server
    LaunchedEffect(Unit) {
        // Runs once when the screen enters composition. The server plan replaces the stored one
        // only if the call succeeds and returns a non-null plan; otherwise the cached value stays.
        withContext(Dispatchers.IO) {
            val result = ServiceLocator.coreRepository.planStatus()
            if (result.isSuccess) {
                val remotePlan = result.getOrNull()?.plan
                if (remotePlan != null) {
                    tm.savePlan(remotePlan)
                }
            }
        }
    }

    // Process any pending PayPal payment on first composition
    LaunchedEffect(Unit) {
        // On first composition a stored pending record is processed without being cleared first.
        // The helpers clear it only after the server confirms the payment.
        val pending = tm.loadPendingPaypal()
        if (pending != null) {
            val (orderId, pendingPlan) = pending
            // Any plan except "lifetime", compared case-insensitively, is a subscription. A
            // pending "Yearly" goes to captureSubscription with its id used as a subscription id,
            // while "Lifetime" goes to verifyLifetimePayment with its id used as an order id.
            val isSubscription = pendingPlan.lowercase() != "lifetime"
            if (isSubscription) {
                captureSubscription(isUpgradingState, upgradeStatusState, upgradeErrorState, tm, upgradingPlanState, orderId, pendingPlan)
            } else {
                verifyLifetimePayment(isUpgradingState, upgradeStatusState, upgradeErrorState, tm, upgradingPlanState, orderId)
            }
        }
    }

    // Check for pending PayPal payment on resume
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // With no pending record, a resume does nothing.
                val pending = tm.loadPendingPaypal() ?: return@LifecycleEventObserver
                // The record is removed before the async call starts, so another resume while the
                // call runs does not start it again. If that call then fails, the record is not
                // stored again.
                tm.clearPendingPaypal()
                val (orderId, pendingPlan) = pending

                // The observer callback is not a coroutine, so the composition's scope launches
                // the work; leaving the screen cancels this job.
                scope.launch {
                    val isSubscription = pendingPlan.lowercase() != "lifetime"
                    if (isSubscription) {
                        captureSubscription(isUpgradingState, upgradeStatusState, upgradeErrorState, tm, upgradingPlanState, orderId, pendingPlan)
                    } else {
                        verifyLifetimePayment(isUpgradingState, upgradeStatusState, upgradeErrorState, tm, upgradingPlanState, orderId)
                    }
                }
            }
        }
        // The observer is registered per lifecycle owner and removed in onDispose, so a new owner
        // or leaving the screen ends resume handling for the old one.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Each PlanOption takes a name, a display price, features, an optional colour and a
    // recommended flag. The lowercased name must match the tierOrder keys and the cases in
    // startUpgrade. These prices are display text only and are separate from the "199.00" amount
    // sent for Lifetime.
    val plans = listOf(
        PlanOption("Free", "$0", listOf("3 conversations/day", "50 flashcards", "Beginner lessons", "20 tones/day")),
        PlanOption("Monthly", "$9.99/mo", listOf("Unlimited conversations", "Unlimited flashcards", "All lessons", "Writing practice"), 0xFFFB8C00),
        PlanOption("Yearly", "$79.99/yr", listOf("Everything in Monthly", "Custom flashcards", "Custom stories", "Custom chunks"), 0xFFFFC107, recommended = true),
        PlanOption("Lifetime", "$199", listOf("Everything in Yearly", "Lifetime access", "Early access features"), 0xFF9C27B0)
    )
    val darkText = Color(0xFF1A1A1A)
    val featureText = Color(0xFF333333)
    val checkColor = Color(0xFF2E7D32)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            "Choose Your Plan", fontSize = 22.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center
        )
        Text(
            "Start free. Upgrade when you're ready to go deeper.",
            style = MaterialTheme.typography.bodyMedium, color = Grey600,
            modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center
        )

        // Upgrading progress
        if (isUpgrading) {
            // Shown while any helper is running a server call, including the short order creation
            // before PayPal opens.
            LinearProgressIndicator(
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                color = Amber600
            )
        }

        // Pending payment badge
        if (tm.loadPendingPaypal() != null && !isUpgrading) {
            // The badge reads the pending record directly from TokenManager on each recomposition.
            // It is hidden while a call runs, so it never appears next to the progress bar.
            val pending = tm.loadPendingPaypal()!!
            val pendingPlan = pending.second
            Card(
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(containerColor = Amber200)
            ) {
                Row(
                    modifier = Modifier.padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        // The stored plan name gets an upper-case first letter, so "yearly" shows
                        // as "Pending Yearly — retrying...".
                        Text(
                            "Pending ${pendingPlan.replaceFirstChar { it.uppercase() }} — retrying...",
                            style = MaterialTheme.typography.bodySmall,
                            color = Grey800,
                            fontWeight = FontWeight.Medium
                        )
                    }
                    // Cancel only forgets the stored record and clears both messages; it makes no
                    // server call.
                    TextButton(onClick = {
                        tm.clearPendingPaypal()
                        upgradeStatus = null
                        upgradeError = null
                    }) {
                        Text("Cancel", color = Amber700, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }

        // Status messages
        upgradeStatus?.let { msg ->
            Card(
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(containerColor = Amber100)
            ) {
                // The status and error cards appear only while their strings are non-null. Each
                // helper clears the error when it starts.
                Text(msg, modifier = Modifier.padding(12.dp), color = Grey800, fontWeight = FontWeight.Medium)
            }
        }

        upgradeError?.let { msg ->
            Card(
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(containerColor = Red600)
            ) {
                Text(msg, modifier = Modifier.padding(12.dp), color = Color.White, fontWeight = FontWeight.Medium)
            }
        }

        // Plan cards
        val tierOrder = mapOf("free" to 0, "monthly" to 1, "yearly" to 2, "lifetime" to 3)
        plans.forEach { plan ->
            val bgColor = if (upgradingPlan == plan.name) Amber100 else Amber50
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = bgColor)
            ) {
                Column(
                    modifier = Modifier.padding(20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Only the Yearly option sets recommended, so only that card gets the badge
                    // and the extra spacer.
                    if (plan.recommended) {
                        Surface(
                            shape = RoundedCornerShape(8.dp),
                            color = Amber700
                        ) {
                            Text(
                                "Recommended", modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                                color = Color.White, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold
                            )
                        }
                        Spacer(Modifier.height(8.dp))
                    }
                    Text(plan.name, fontWeight = FontWeight.Bold, fontSize = 20.sp, color = darkText)
                    Text(plan.price, fontSize = 28.sp, fontWeight = FontWeight.Bold, color = Amber700)
                    Spacer(Modifier.height(8.dp))
                    plan.features.forEach { feat ->
                        Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Center) {
                            Text("+ ", fontSize = 14.sp, color = checkColor, fontWeight = FontWeight.Bold)
                            Text(feat, fontSize = 14.sp, color = featureText)
                        }
                    }
                    Spacer(Modifier.height(12.dp))
                    val planKey = plan.name.lowercase()
                    val isCurrent = planKey == currentPlan
                    // The spinner appears only on the card being processed, and only while a call
                    // is running.
                    val isThisUpgrading = upgradingPlan == plan.name && isUpgrading
                    // Tiers rank the plans so a card can only upgrade to a higher tier. With
                    // currentPlan "monthly" (tier 1), the Yearly card (tier 2) is enabled and the
                    // Free card (tier 0) is disabled. An unknown plan string falls back to tier 0
                    // like "free", but then no card counts as current.
                    val currentTier = tierOrder[currentPlan] ?: 0
                    val cardTier = tierOrder[planKey] ?: 0
                    val canUpgrade = cardTier > currentTier && !isCurrent

                    // PlansScreenStartUpgrade builds the click handler during each recomposition
                    // from this card's plan and the shared state holders.
                    Button(
                        onClick = PlansScreenStartUpgrade(plan, scope, isUpgradingState, upgradingPlanState, upgradeStatusState, upgradeErrorState, tm, context),
                        enabled = !isThisUpgrading && canUpgrade,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = if (isCurrent) Green600 else Amber600,
                            disabledContainerColor = Grey300,
                            disabledContentColor = Grey500
                        )
                    ) {
                        // The spinner takes priority over any label. Lower-tier cards fall through
                        // to the last branch and also read "Current Plan".
                        if (isThisUpgrading) {
                            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color.White, strokeWidth = 2.dp)
                        } else if (isCurrent) {
                            Text("Current Plan")
                        } else if (canUpgrade) {
                            Text("Upgrade")
                        } else {
                            Text("Current Plan")
                        }
                    }
                }
            }
        }
    }
}

// Verifies a one-time PayPal order for the Lifetime plan and refreshes the stored plan
internal suspend fun verifyLifetimePayment(
    isUpgradingState: MutableState<Boolean>,
    upgradeStatusState: MutableState<String?>,
    upgradeErrorState: MutableState<String?>,
    tm: TokenManager,
    upgradingPlanState: MutableState<String?>,
    orderId: String,
) {
    // Property delegation on the passed holders turns each assignment below into a state write
    // that the screen observes.
    var isUpgrading by isUpgradingState
    var upgradeStatus by upgradeStatusState
    var upgradeError by upgradeErrorState
    var upgradingPlan by upgradingPlanState
    // The status is set and the old error is cleared before the call, so a stale error never shows
    // beside the new status.
    isUpgrading = true
    upgradeStatus = "Verifying payment..."
    upgradeError = null
    // Only the network call moves to the IO dispatcher; the state writes run on the calling
    // coroutine's dispatcher.
    val result = withContext(Dispatchers.IO) {
        ServiceLocator.coreRepository.verifyPaypalOrder(orderId, "lifetime")
    }
    // onSuccess and onFailure are inline, so the suspending withContext can run inside the lambda.
    result.onSuccess {
        withContext(Dispatchers.IO) {
            val ps = ServiceLocator.coreRepository.planStatus().getOrNull()
            // If the status call fails or returns no plan, "lifetime" is saved because the order
            // has already been verified.
            tm.savePlan(ps?.plan ?: "lifetime")
        }
        upgradingPlan = null
        upgradeStatus = "Payment confirmed! Plan upgraded to Lifetime."
        // The record is cleared only on success. After a failure it stays stored, so the next
        // first composition tries it again while the badge shows "retrying".
        tm.clearPendingPaypal()
    }.onFailure { e ->
        upgradeError = e.message ?: "Payment verification failed"
    }
    // Reset on both the success and failure paths, which ends the progress bar and re-enables the
    // card.
    isUpgrading = false
}

// Captures an approved PayPal subscription and refreshes the stored plan
internal suspend fun captureSubscription(
    isUpgradingState: MutableState<Boolean>,
    upgradeStatusState: MutableState<String?>,
    upgradeErrorState: MutableState<String?>,
    tm: TokenManager,
    upgradingPlanState: MutableState<String?>,
    subscriptionId: String,
    plan: String,
) {
    var isUpgrading by isUpgradingState
    var upgradeStatus by upgradeStatusState
    var upgradeError by upgradeErrorState
    var upgradingPlan by upgradingPlanState
    isUpgrading = true
    upgradeStatus = "Activating subscription..."
    upgradeError = null
    val result = withContext(Dispatchers.IO) {
        // The id here is the value saved as pending by createSubscriptionAndLaunch, stored in the
        // same slot as an order id.
        ServiceLocator.coreRepository.capturePaypalSubscription(subscriptionId)
    }
    result.onSuccess {
        withContext(Dispatchers.IO) {
            val ps = ServiceLocator.coreRepository.planStatus().getOrNull()
            // The fallback is lowercased, so "Yearly" is saved as "yearly" and matches the
            // tierOrder keys.
            tm.savePlan(ps?.plan ?: plan.lowercase())
        }
        upgradingPlan = null
        upgradeStatus = "Subscription activated!"
        tm.clearPendingPaypal()
    }.onFailure { e ->
        upgradeError = e.message ?: "Subscription activation failed"
    }
    isUpgrading = false
}

/**
 * Creates a one-time PayPal order for the given amount and sends the user to approve it.
 * Confirmation happens later, through the pending record.
 */
private suspend fun createOrderAndLaunch(
    isUpgradingState: MutableState<Boolean>,
    upgradeStatusState: MutableState<String?>,
    upgradeErrorState: MutableState<String?>,
    tm: TokenManager,
    context: Context,
    planName: String,
    amount: String,
) {
    var isUpgrading by isUpgradingState
    var upgradeStatus by upgradeStatusState
    var upgradeError by upgradeErrorState
    isUpgrading = true
    upgradeError = null
    // The status is cleared here and set again only if an approval URL arrives.
    upgradeStatus = null
    val result = withContext(Dispatchers.IO) {
        ServiceLocator.coreRepository.createPaypalOrder(planName.lowercase(), amount)
    }
    result.onSuccess { resp ->
        val url = resp.approvalUrl
        val orderId = resp.orderId
        // Both values are required. If either is missing, an error is shown and no pending record
        // is stored.
        if (url != null && orderId != null) {
            // The record is saved before the browser opens, so the ON_RESUME observer finds it
            // when the user returns.
            tm.savePendingPaypal(orderId, planName)
            upgradeStatus = "Opening PayPal..."
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } else {
            upgradeError = "Failed to get PayPal approval URL"
        }
    }.onFailure { e ->
        upgradeError = e.message ?: "Failed to create order"
    }
    // isUpgrading becomes false as soon as PayPal opens, not when the payment ends; the resume
    // path shows progress again while it confirms.
    isUpgrading = false
}

/**
 * Works like createOrderAndLaunch but creates a recurring subscription, sending only the
 * lowercased plan name and no amount.
 */
private suspend fun createSubscriptionAndLaunch(
    isUpgradingState: MutableState<Boolean>,
    upgradeStatusState: MutableState<String?>,
    upgradeErrorState: MutableState<String?>,
    tm: TokenManager,
    context: Context,
    planName: String,
) {
    var isUpgrading by isUpgradingState
    var upgradeStatus by upgradeStatusState
    var upgradeError by upgradeErrorState
    isUpgrading = true
    upgradeError = null
    upgradeStatus = null
    val result = withContext(Dispatchers.IO) {
        ServiceLocator.coreRepository.createPaypalSubscription(planName.lowercase())
    }
    result.onSuccess { resp ->
        val url = resp.approvalUrl
        // The subscription id goes into the same pending slot as an order id; the stored plan name
        // later decides which confirm call runs.
        val subId = resp.subscriptionId
        if (url != null && subId != null) {
            tm.savePendingPaypal(subId, planName)
            upgradeStatus = "Opening PayPal..."
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } else {
            upgradeError = "Failed to get PayPal approval URL"
        }
    }.onFailure { e ->
        upgradeError = e.message ?: "Failed to create subscription"
    }
    isUpgrading = false
}

/**
 * Handles an upgrade request by returning at once and doing the network work in a coroutine on the
 * given scope.
 */
internal fun startUpgrade(
    scope: CoroutineScope,
    isUpgradingState: MutableState<Boolean>,
    upgradingPlanState: MutableState<String?>,
    upgradeStatusState: MutableState<String?>,
    upgradeErrorState: MutableState<String?>,
    tm: TokenManager,
    context: Context,
    planName: String,
) {
    var isUpgrading by isUpgradingState
    var upgradeStatus by upgradeStatusState
    var upgradeError by upgradeErrorState
    var upgradingPlan by upgradingPlanState
    // A request that arrives while a call is already running is ignored.
    if (isUpgrading) return
    // upgradingPlan is set before the launch so the card highlights at once. isUpgrading becomes
    // true only when the helper starts running.
    upgradingPlan = planName
    upgradeStatus = null
    upgradeError = null
    scope.launch {
        // The match ignores case. "Lifetime" creates an order with the fixed amount "199.00", and
        // "Monthly" or "Yearly" create a subscription. "free" or any other name matches no branch,
        // so nothing is sent, but upgradingPlan stays set.
        when (planName.lowercase()) {
            "lifetime" -> createOrderAndLaunch(isUpgradingState, upgradeStatusState, upgradeErrorState, tm, context, planName, "199.00")
            "monthly" -> createSubscriptionAndLaunch(isUpgradingState, upgradeStatusState, upgradeErrorState, tm, context, planName)
            "yearly" -> createSubscriptionAndLaunch(isUpgradingState, upgradeStatusState, upgradeErrorState, tm, context, planName)
        }
    }
}
