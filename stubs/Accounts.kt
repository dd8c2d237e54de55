// Stands in for the backend's account, settings, billing and admin services: register/login/Google sign-in with
// bearer tokens, e-mail verification (mails go to Store.outbox), onboarding and intro flags, settings, plan status
// with the Free plan's daily limits, PayPal (a plain stand-in: orders and subscriptions are created but never
// approved, so a plan changes only through admin set-plan), and the admin pages.
package stubs.backend

import java.util.Base64

val PAID = setOf("monthly", "yearly", "lifetime", "pro", "admin")
val PLANS = PAID + "free"
val FREE_DAILY = mapOf("conversations" to 20, "stories" to 3, "speak_tests" to 5, "tones" to 30, "quizzes" to 10)
const val FREE_FLASHCARDS = 200
private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

/** Starts a new day's usage counts when the day has changed. */
private fun User.rollDay() { if (usageDay != today()) { usage.clear(); usageDay = today() } }

/**
 * Counts one use of a daily-limited feature. Past the Free plan's limit it answers 429 with
 * {"detail": message, "upgrade_required": true, "limit": kind}, the daily-limit answer the app shows as an upgrade prompt.
 */
fun User.useDaily(kind: String) {
    rollDay()
    val limit = if (plan in PAID) null else FREE_DAILY[kind]
    val used = usage[kind] ?: 0
    if (limit != null && used >= limit) throw HttpError(429,
        "Daily limit reached: the Free plan allows $limit ${kind.replace('_', ' ')} a day. Upgrade for unlimited use.",
        obj("upgrade_required" to true, "limit" to kind))
    usage[kind] = used + 1
}

fun User.checkFlashcardLimit(adding: Int) {
    if (plan !in PAID && cards.size + adding > FREE_FLASHCARDS) throw HttpError(429,
        "The Free plan holds up to $FREE_FLASHCARDS flashcards. Upgrade for unlimited cards.",
        obj("upgrade_required" to true, "limit" to "flashcards"))
}

private fun Backend.tokenResponse(u: User) = obj("access_token" to store.issueToken(u), "token_type" to "bearer",
    "user_id" to u.id, "email" to u.email, "plan" to u.plan, "is_admin" to u.isAdmin, "email_verified" to u.emailVerified,
    "display_name" to u.displayName, "onboarding_done" to u.onboardingDone)

private fun Call.admin(): User = user.also { if (!it.isAdmin) throw HttpError(403, "Admin access required") }
private fun Call.target(): User = backend.store.users[p("userId")] ?: throw HttpError(404, "User not found")

internal fun Backend.accountRoutes() {
    post("api/v1/auth/register", open = true) {
        val email = body.str("email")?.trim().orEmpty(); val pw = body.str("password").orEmpty()
        if (!EMAIL.matches(email)) throw HttpError(400, "Please enter a valid e-mail address")
        if (pw.length < 6) throw HttpError(400, "Password must be at least 6 characters")
        if (store.byEmail(email) != null) throw HttpError(409, "An account with this e-mail already exists")
        val u = store.createUser(email, pw, body.str("display_name")?.trim()?.ifEmpty { null } ?: email.substringBefore('@'))
        store.sendVerification(u)
        obj("status" to "verify", "message" to "Account created. We sent a verification link to ${u.email}.",
            "user_id" to u.id, "email" to u.email, "email_verified" to false)
    }
    post("api/v1/auth/login", open = true) {
        val u = store.byEmail(body.str("email").orEmpty())?.takeIf { store.checkPassword(it, body.str("password").orEmpty()) }
            ?: throw HttpError(401, "Incorrect email or password")
        if (!u.active) throw HttpError(403, "This account is disabled")
        tokenResponse(u)
    }
    // The ID token names the Google account's e-mail: the app's sign-in stand-in gives the e-mail itself; a JWT-shaped
    // token is read from its payload ("email", "name", "aud" = client id). No signature is checked by this stand-in.
    post("api/v1/auth/google-login", open = true) {
        val credential = body.str("credential").orEmpty().trim()
        val parts = credential.split('.')
        // Only the payload's email, name and aud claims are read. An expired token (exp) or one
        // from another issuer (iss) is accepted here, whereas verifying a Google ID token rejects
        // both.
        val claims = if (EMAIL.matches(credential)) obj("email" to credential)
            else try { parts.takeIf { it.size == 3 }?.let { obj0(String(Base64.getUrlDecoder().decode(it[1].trimEnd('=')))) } }
                 catch (_: Exception) { null } ?: throw HttpError(401, "Invalid Google ID token")
        val aud = claims.str("aud")
        if (aud != null && aud != googleClientId) throw HttpError(401, "Google ID token was issued for another client")
        val email = claims.str("email") ?: throw HttpError(401, "Google ID token has no e-mail")
        val u = store.byEmail(email) ?: store.createUser(email, null, claims.str("name") ?: email.substringBefore('@'))
        u.emailVerified = true
        tokenResponse(u)
    }
    get("api/v1/auth/google-client-id", open = true) { obj("client_id" to googleClientId) }
    get("api/v1/auth/verify-email", open = true) { // the link in the verification e-mail (Store.outbox); not called by the app
        val u = store.verify(q("token").orEmpty()) ?: throw HttpError(400, "This verification link is invalid or was already used")
        status("E-mail ${u.email} verified. You can log in now.")
    }
    post("api/v1/auth/resend-verification", open = true) {
        // Right after register the app holds no session (status "verify" stores none): the link goes to the account
        // registered last that is still unverified.
        val u = caller ?: store.users.values.lastOrNull { !it.emailVerified && it.passwordHash != null }
            ?: throw HttpError(401, "Log in first, then request a new verification link")
        if (u.emailVerified) status("Your e-mail is already verified")
        else { store.sendVerification(u); status("Verification e-mail sent to ${u.email}") }
    }
    get("api/v1/auth/me") { user.me() }
    post("api/v1/auth/onboarding-done") {
        user.onboarding = body; user.onboardingDone = true
        status("Onboarding complete")
    }
    post("api/v1/auth/intro-seen") {
        val key = body.str("key", "intro", "intro_key", "name") ?: body.entrySet().firstOrNull()?.value?.asString
            ?: throw HttpError(400, "Missing intro key")
        user.introsSeen += key
        status("Intro marked as seen", "intros_seen" to user.introsSeen.toList())
    }
    post("api/v1/auth/change-password") {
        val u = user
        if (!store.checkPassword(u, body.str("old_password").orEmpty())) throw HttpError(400, "Current password is incorrect")
        val pw = body.str("new_password").orEmpty()
        if (pw.length < 6) throw HttpError(400, "New password must be at least 6 characters")
        u.passwordHash = store.hash(pw, u.id)
        status("Password changed")
    }

    get("api/v1/settings/") { obj("tts_voice" to user.ttsVoice, "voice_speed" to user.voiceSpeed) }
    put("api/v1/settings/") {
        body.str("tts_voice")?.let { user.ttsVoice = it }
        body.get("voice_speed")?.takeIf { !it.isJsonNull }?.let { user.voiceSpeed = it.asFloat }
        status("Settings saved")
    }

    get("api/v1/plan/status") {
        val u = user; val paid = u.plan in PAID
        u.rollDay()
        val f = listOf("writing", "hsk_exam", "chunks", "custom_flashcards", "custom_chunks", "custom_stories", "lessons_advanced", "lessons_intermediate")
        obj("plan" to u.plan, "tier_name" to if (paid) u.plan.replaceFirstChar { it.uppercase() } else "Free",
            "features" to obj(*f.map { it to paid }.toTypedArray()),
            "daily_used" to obj(*FREE_DAILY.keys.map { it to (u.usage[it] ?: 0) }.toTypedArray()),
            "daily_limits" to if (paid) null else FREE_DAILY,
            "total_used" to obj("flashcards" to u.cards.size),
            "total_limits" to if (paid) null else obj("flashcards" to FREE_FLASHCARDS))
    }
    post("api/v1/paypal/create-order") {
        val id = store.nextId("ORDER-")
        store.orders[id] = obj("user" to user.id, "plan" to (body.str("plan") ?: "lifetime"), "status" to "CREATED")
        obj("status" to "CREATED", "order_id" to id, "approval_url" to "https://www.paypal.example/checkoutnow?token=$id", "plan" to body.str("plan"))
    }
    post("api/v1/paypal/verify-order") { payment(body.str("order_id"), "Payment") }
    post("api/v1/paypal/create-subscription") {
        val id = store.nextId("I-SUB")
        store.orders[id] = obj("user" to user.id, "plan" to (body.str("plan") ?: "yearly"), "status" to "APPROVAL_PENDING")
        obj("status" to "APPROVAL_PENDING", "subscription_id" to id, "approval_url" to "https://www.paypal.example/webapps/billing/subscriptions?ba_token=$id", "plan" to body.str("plan"))
    }
    post("api/v1/paypal/capture-subscription") { payment(body.str("subscription_id"), "Subscription") }
    post("api/v1/paypal/cancel-subscription") {
        val o = order(body.str("subscription_id"))
        o.addProperty("status", "CANCELLED")
        status("Subscription cancelled")
    }

    get("api/v1/admin/stats") {
        admin(); val all = store.users.values
        obj("total_users" to all.size, "verified_users" to all.count { it.emailVerified }, "admin_users" to all.count { it.isAdmin },
            "total_lessons_completed" to all.sumOf { it.lessonsCompleted() })
    }
    get("api/v1/admin/users") {
        admin()
        val s = q("search").orEmpty().trim().lowercase()
        val page = (q("page")?.toIntOrNull() ?: 1).coerceAtLeast(1); val per = (q("per_page")?.toIntOrNull() ?: 50).coerceIn(1, 500)
        val found = store.users.values.filter { s.isEmpty() || s in it.email || s in it.displayName.lowercase() }
        obj("users" to found.drop((page - 1) * per).take(per).map { adminUser(it) }, "total" to found.size, "page" to page, "per_page" to per)
    }
    get("api/v1/admin/users/{userId}/activity") {
        admin(); val limit = q("limit")?.toIntOrNull() ?: 200
        target().xp.asReversed().take(limit).map { obj("id" to it.id, "action_type" to it.action, "xp_earned" to it.xp, "created_at" to it.at.toString()) }
    }
    post("api/v1/admin/users/{userId}/plan") {
        admin(); val plan = body.str("plan").orEmpty()
        if (plan !in PLANS) throw HttpError(400, "Unknown plan: $plan")
        target().plan = plan
        mapOf("status" to "ok", "plan" to plan)
    }
    post("api/v1/admin/users/{userId}/reset-onboarding") {
        admin(); target().onboardingDone = false
        mapOf("status" to "ok", "message" to "Onboarding reset")
    }
    delete("api/v1/admin/users/{userId}") {
        admin(); store.delete(target())
        mapOf("status" to "ok", "message" to "User deleted")
    }
    get("api/v1/admin/tone-syllables") {
        admin()
        val names = listOf("First tone (high, level)", "Second tone (rising)", "Third tone (dipping)", "Fourth tone (falling)")
        val bases = data.content.arr("tone_syllables").map { it.asString }
        obj("tones" to (1..4).associate { t -> t.toString() to obj("label" to names[t - 1], "syllables" to bases.map { Zh.mark(it, t) }) })
    }
    get("api/v1/admin/tone-recordings") { admin(); obj("recordings" to store.recordings) }
    post("api/v1/admin/tone-recordings/save") {
        admin()
        val syl = form("syllable")?.takeIf { it.isNotBlank() } ?: throw HttpError(400, "Missing syllable")
        val bytes = try { Base64.getDecoder().decode(form("audio_b64").orEmpty()) } catch (_: Exception) { throw HttpError(400, "audio_b64 is not base64") }
        if (bytes.isEmpty()) throw HttpError(400, "Missing audio")
        val file = "${syl}_${store.nextId("r")}.wav"
        store.recordings.removeIf { it.str("syllable") == syl }
        store.recordings += obj("syllable" to syl, "filename" to file, "timestamp" to now().toString(), "size" to bytes.size)
        mapOf("status" to "ok", "filename" to file)
    }
}

private fun obj0(json: String) = com.google.gson.JsonParser.parseString(json).asJsonObject

private fun Call.order(id: String?) = backend.store.orders[id.orEmpty()]?.takeIf { it.str("user") == user.id }
    ?: throw HttpError(404, "Unknown order or subscription")

/** Verify/capture: the stand-in's payments are never approved, so this always answers 402 and the plan stays. */
private fun Call.payment(id: String?, what: String): Nothing {
    val o = order(id)
    throw HttpError(402, "$what not approved (status ${o.str("status")}); your plan is still ${user.plan}")
}

private fun Backend.adminUser(u: User): Any {
    val last = u.xp.lastOrNull()?.at
    return obj("user_id" to u.id, "email" to u.email, "display_name" to u.displayName, "email_verified" to u.emailVerified,
        "is_admin" to u.isAdmin, "is_active" to u.active, "pinyin_test_passed" to u.pinyinTestPassed, "plan" to u.plan,
        "created_at" to u.createdAt.toString(),
        "stats" to obj("total_xp" to u.totalXp(), "streak" to u.streak(), "xp_today" to u.xpOn(today()),
            "last_active" to last?.toString(), "last_active_relative" to last?.let { relative(it) },
            "recency" to when { last == null -> "never"; last.day() == today() -> "today"; last.day() >= today().minusDays(7) -> "week"; else -> "older" }))
}

private fun relative(t: java.time.Instant): String {
    val m = java.time.Duration.between(t, now()).toMinutes()
    return when { m < 1 -> "just now"; m < 60 -> "$m min ago"; m < 1440 -> "${m / 60} h ago"; else -> "${m / 1440} d ago" }
}
