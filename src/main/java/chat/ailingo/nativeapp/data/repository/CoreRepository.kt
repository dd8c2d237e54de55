/*
 * Turns each CoreApi call into a Result, so callers get either a parsed body or a failure instead
 * of an exception. Every method awaits its response and throws inside runCatching when the
 * response is not successful. On a successful response with no body, it either substitutes a
 * default (empty list, default model, or StatusMessage "ok") or fails when the body is needed.
 * Failure messages differ by group: a fixed "Failed", a code plus error body, the raw error body
 * text, or for the PayPal calls the error body with a named fallback. Apart from coreApi the class
 * holds no state; only awardXp does more than one remote call's work.
 */
package chat.ailingo.nativeapp.data.repository

import chat.ailingo.nativeapp.data.api.CoreApi
import chat.ailingo.nativeapp.data.model.Achievement
import chat.ailingo.nativeapp.data.model.CharStrokeResponse
import chat.ailingo.nativeapp.data.model.CheckDrawingRequest
import chat.ailingo.nativeapp.data.model.CheckDrawingResponse
import chat.ailingo.nativeapp.data.model.CoachSummaryResponse
import chat.ailingo.nativeapp.data.model.DailyContentResponse
import chat.ailingo.nativeapp.data.model.DailyQuest
import chat.ailingo.nativeapp.data.model.DailyQuestsResponse
import chat.ailingo.nativeapp.data.model.DashboardResponse
import chat.ailingo.nativeapp.data.model.HskWordsResponse
import chat.ailingo.nativeapp.data.model.LeaderboardEntry
import chat.ailingo.nativeapp.data.model.LeaderboardResponse
import chat.ailingo.nativeapp.data.model.ListeningCheckResponse
import chat.ailingo.nativeapp.data.model.ListeningExercise
import chat.ailingo.nativeapp.data.model.ListeningGenerateRequest
import chat.ailingo.nativeapp.data.model.ListeningSpokenResult
import chat.ailingo.nativeapp.data.model.PayPalCancelSubscriptionRequest
import chat.ailingo.nativeapp.data.model.PayPalCaptureSubscriptionRequest
import chat.ailingo.nativeapp.data.model.PayPalCreateOrderRequest
import chat.ailingo.nativeapp.data.model.PayPalCreateOrderResponse
import chat.ailingo.nativeapp.data.model.PayPalCreateSubscriptionRequest
import chat.ailingo.nativeapp.data.model.PayPalCreateSubscriptionResponse
import chat.ailingo.nativeapp.data.model.PayPalVerifyOrderRequest
import chat.ailingo.nativeapp.data.model.PlanStatusResponse
import chat.ailingo.nativeapp.data.model.ProfileResponse
import chat.ailingo.nativeapp.data.model.ProgressOverviewResponse
import chat.ailingo.nativeapp.data.model.PushSubscriptionRequest
import chat.ailingo.nativeapp.data.model.RecentAchievementsResponse
import chat.ailingo.nativeapp.data.model.StatusMessage
import chat.ailingo.nativeapp.data.model.StoriesResponse
import chat.ailingo.nativeapp.data.model.StoryDetail
import chat.ailingo.nativeapp.data.model.StoryDetailResponse
import chat.ailingo.nativeapp.data.model.StoryGenerateRequest
import chat.ailingo.nativeapp.data.model.StorySummary
import chat.ailingo.nativeapp.data.model.UserSettingsResponse
import chat.ailingo.nativeapp.data.model.UserSettingsUpdate
import chat.ailingo.nativeapp.data.model.WritingPracticeWordsResponse
import chat.ailingo.nativeapp.data.model.XpAwardResponse
import chat.ailingo.nativeapp.data.model.XpStatsResponse
import chat.ailingo.nativeapp.ui.util.AchievementManager

/**
 * Nothing is cached here, so every method call goes through coreApi again and two calls in a row
 * may return different data.
 */
class CoreRepository(private val coreApi: CoreApi) {

    suspend fun dashboard(): Result<DashboardResponse> = runCatching {
        val resp = coreApi.dashboard()
        // runCatching catches this throw, so the caller sees Result.failure with the message
        // "Failed" rather than an exception.
        if (!resp.isSuccessful) throw Exception("Failed")
        // A successful response with no body becomes an empty DashboardResponse(), so callers
        // cannot tell "no body" apart from a real default-valued dashboard.
        resp.body() ?: DashboardResponse()
    }

    suspend fun xpStats(): Result<XpStatsResponse> = runCatching {
        val resp = coreApi.xpStats()
        if (!resp.isSuccessful) throw Exception("Failed")
        resp.body() ?: XpStatsResponse()
    }

    suspend fun xpQuests(): Result<List<DailyQuest>> = runCatching {
        val resp = coreApi.xpQuests()
        if (!resp.isSuccessful) throw Exception("Failed")
        // Unwraps the quests list from its wrapper; a null body or a null quests field both yield
        // an empty list.
        resp.body()?.quests ?: emptyList()
    }

    suspend fun awardXp(actionType: String): Result<XpAwardResponse> {
        // The call result is captured first so that the achievement check below runs whether the
        // award succeeded or failed.
        val result = runCatching {
            val resp = coreApi.awardXp(actionType)
            if (!resp.isSuccessful) throw Exception("Failed")
            resp.body() ?: XpAwardResponse()
        }
        // This sits outside runCatching, so an exception thrown by AchievementManager.check()
        // reaches the caller instead of becoming a failed Result.
        AchievementManager.check()
        return result
    }

    suspend fun achievements(): Result<List<Achievement>> = runCatching {
        val resp = coreApi.achievements()
        if (!resp.isSuccessful) throw Exception("Failed")
        // Here the body is itself the list, unlike recentAchievements, which reads a field of a
        // wrapper object.
        resp.body() ?: emptyList()
    }

    suspend fun recentAchievements(): Result<List<Achievement>> = runCatching {
        val resp = coreApi.recentAchievements()
        if (!resp.isSuccessful) throw Exception("Failed")
        resp.body()?.achievements ?: emptyList()
    }

    suspend fun profile(): Result<ProfileResponse> = runCatching {
        val resp = coreApi.profile()
        if (!resp.isSuccessful) throw Exception("Failed")
        resp.body() ?: ProfileResponse()
    }

    suspend fun coachSummary(): Result<CoachSummaryResponse> = runCatching {
        val resp = coreApi.coachSummary()
        if (!resp.isSuccessful) throw Exception("Failed")
        resp.body() ?: CoachSummaryResponse()
    }

    /**
     * The level defaults to 1 when callers omit it.
     */
    suspend fun dailyContent(level: Int = 1): Result<DailyContentResponse> = runCatching {
        val resp = coreApi.dailyContent(level)
        // The failure message carries the status code and the server's error text, for example
        // "dailyContent failed: 500 " followed by the error body.
        if (!resp.isSuccessful) throw Exception("dailyContent failed: ${resp.code()} ${resp.errorBody()?.string()}")
        resp.body() ?: DailyContentResponse()
    }

    suspend fun updateSettings(ttsVoice: String?, voiceSpeed: Float?): Result<StatusMessage> = runCatching {
        // Both settings are nullable and are passed into UserSettingsUpdate unchanged, so a null
        // value is sent as null rather than dropped here.
        val resp = coreApi.updateSettings(UserSettingsUpdate(ttsVoice, voiceSpeed))
        if (!resp.isSuccessful) throw Exception("Failed")
        resp.body() ?: StatusMessage(status = "ok")
    }

    suspend fun getSettings(): Result<UserSettingsResponse> = runCatching {
        val resp = coreApi.getSettings()
        if (!resp.isSuccessful) throw Exception("Failed")
        resp.body() ?: UserSettingsResponse()
    }

    suspend fun pushSubscribe(token: String): Result<StatusMessage> = runCatching {
        val resp = coreApi.pushSubscribe(PushSubscriptionRequest(token))
        // Unlike dailyContent, only the status code goes into this message; the error body is not
        // read.
        if (!resp.isSuccessful) throw Exception("pushSubscribe failed: ${resp.code()}")
        resp.body() ?: StatusMessage(status = "ok")
    }

    suspend fun progressOverview(): Result<ProgressOverviewResponse> = runCatching {
        val resp = coreApi.progressOverview()
        if (!resp.isSuccessful) throw Exception("Failed")
        resp.body() ?: ProgressOverviewResponse()
    }

    suspend fun leaderboardWeekly(): Result<List<LeaderboardEntry>> = runCatching {
        val resp = coreApi.leaderboardWeekly()
        if (!resp.isSuccessful) throw Exception("Failed")
        resp.body()?.entries ?: emptyList()
    }

    suspend fun leaderboardMonthly(): Result<List<LeaderboardEntry>> = runCatching {
        val resp = coreApi.leaderboardMonthly()
        if (!resp.isSuccessful) throw Exception("Failed")
        resp.body()?.entries ?: emptyList()
    }

    suspend fun planStatus(): Result<PlanStatusResponse> = runCatching {
        val resp = coreApi.planStatus()
        if (!resp.isSuccessful) throw Exception("Failed")
        // A successful response with no body is treated as the "free" plan.
        resp.body() ?: PlanStatusResponse("free")
    }

    // Stories
    suspend fun getStories(level: String? = null): Result<List<StorySummary>> = runCatching {
        // A null level is forwarded as is. When there is no error body, the thrown Exception has a
        // null message.
        val resp = coreApi.getStories(level)
        if (!resp.isSuccessful) throw Exception(resp.errorBody()?.string())
        resp.body()?.stories ?: emptyList()
    }

    suspend fun getStory(storyId: String): Result<StoryDetailResponse> = runCatching {
        val resp = coreApi.getStory(storyId)
        if (!resp.isSuccessful) throw Exception(resp.errorBody()?.string())
        // Unlike the list calls, a missing body here is a failure ("Story not found"), not an
        // empty default.
        resp.body() ?: throw Exception("Story not found")
    }

    /**
     * The StoryDetail returned here has the type saveStory takes, so a generated story can be
     * passed straight to it.
     */
    suspend fun generateStory(level: String, topic: String): Result<StoryDetail> = runCatching {
        val resp = coreApi.generateStory(StoryGenerateRequest(level, topic))
        if (!resp.isSuccessful) throw Exception(resp.errorBody()?.string())
        resp.body() ?: throw Exception("Failed to generate story")
    }

    suspend fun saveStory(story: StoryDetail): Result<StatusMessage> = runCatching {
        val resp = coreApi.saveStory(story)
        if (!resp.isSuccessful) throw Exception(resp.errorBody()?.string())
        resp.body() ?: StatusMessage(status = "ok")
    }

    suspend fun openStory(storyId: String): Result<StatusMessage> = runCatching {
        // A successful response with no body is reported as StatusMessage "ok"; completeStory
        // below behaves the same way.
        val resp = coreApi.openStory(storyId)
        if (!resp.isSuccessful) throw Exception(resp.errorBody()?.string())
        resp.body() ?: StatusMessage(status = "ok")
    }

    suspend fun completeStory(storyId: String): Result<StatusMessage> = runCatching {
        val resp = coreApi.completeStory(storyId)
        if (!resp.isSuccessful) throw Exception(resp.errorBody()?.string())
        resp.body() ?: StatusMessage(status = "ok")
    }

    suspend fun writingPracticeWords(): Result<List<String>> = runCatching {
        val resp = coreApi.writingPracticeWords()
        if (!resp.isSuccessful) throw Exception(resp.errorBody()?.string())
        // A null body or a null words field yields an empty list of words.
        resp.body()?.words ?: emptyList()
    }

    suspend fun checkDrawing(image: String, target: String, strokeCount: Int?): Result<CheckDrawingResponse> = runCatching {
        // The image string, target, and optional stroke count are packed into one request; a null
        // strokeCount is passed through.
        val resp = coreApi.checkDrawing(CheckDrawingRequest(image, target, strokeCount))
        if (!resp.isSuccessful) throw Exception(resp.errorBody()?.string())
        resp.body() ?: throw Exception("Failed")
    }

    suspend fun charStroke(character: String): Result<CharStrokeResponse> = runCatching {
        val resp = coreApi.charStroke(character)
        if (!resp.isSuccessful) throw Exception(resp.errorBody()?.string())
        // With no body, a CharStrokeResponse is built from the requested character alone, so
        // callers still get a value naming that character.
        resp.body() ?: CharStrokeResponse(character)
    }

    // HSK
    suspend fun hskWords(level: Int, version: Int = 2): Result<HskWordsResponse> = runCatching {
        // The version defaults to 2 when callers pass only the level.
        val resp = coreApi.hskWords(level, version)
        if (!resp.isSuccessful) throw Exception(resp.errorBody()?.string())
        // Success with no body is a failure here, because the caller has nothing to show.
        resp.body() ?: throw Exception("Failed")
    }

    suspend fun listeningGenerate(type: String, level: String, speed: Float = 1.0f): Result<ListeningExercise> = runCatching {
        // Speed defaults to 1.0f. All three values are passed as named fields of the request
        // object.
        val resp = coreApi.listeningGenerate(ListeningGenerateRequest(type = type, level = level, speed = speed))
        if (!resp.isSuccessful) throw Exception(resp.errorBody()?.string())
        resp.body() ?: throw Exception("Failed")
    }

    suspend fun listeningCheck(body: Map<String, Any?>): Result<ListeningCheckResponse> = runCatching {
        // The map goes to coreApi unchanged, so its keys must already be the ones the server
        // reads.
        val resp = coreApi.listeningCheck(body)
        if (!resp.isSuccessful) throw Exception(resp.errorBody()?.string())
        resp.body() ?: throw Exception("Failed")
    }

    suspend fun listeningCheckSpoken(audio: String?, question: String?, correctAnswer: String?, passageCn: String? = ""): Result<ListeningSpokenResult> = runCatching {
        // The request body uses fixed snake_case keys. Every argument may be null and is put into
        // the map as given.
        val body = mapOf("audio" to audio, "question" to question, "correct_answer" to correctAnswer, "passage_cn" to passageCn)
        val resp = coreApi.listeningCheckSpoken(body)
        if (!resp.isSuccessful) throw Exception(resp.errorBody()?.string())
        resp.body() ?: throw Exception("Failed")
    }

    // PayPal Subscription
    suspend fun createPaypalOrder(plan: String, amount: String): Result<PayPalCreateOrderResponse> = runCatching {
        val resp = coreApi.createPaypalOrder(PayPalCreateOrderRequest(plan = plan, amount = amount))
        // When the failed response has no error body, the message falls back to a fixed text; the
        // other PayPal methods do the same with their own texts.
        if (!resp.isSuccessful) throw Exception(resp.errorBody()?.string() ?: "Failed to create order")
        resp.body() ?: throw Exception("Failed")
    }

    suspend fun verifyPaypalOrder(orderId: String, plan: String): Result<StatusMessage> = runCatching {
        // Verification needs a body: a successful response without one still fails, with "Failed".
        val resp = coreApi.verifyPaypalOrder(PayPalVerifyOrderRequest(orderId = orderId, plan = plan))
        if (!resp.isSuccessful) throw Exception(resp.errorBody()?.string() ?: "Order verification failed")
        resp.body() ?: throw Exception("Failed")
    }

    suspend fun createPaypalSubscription(plan: String): Result<PayPalCreateSubscriptionResponse> = runCatching {
        // Only the plan name is sent; the response model carries whatever the server returns for
        // the new subscription.
        val resp = coreApi.createPaypalSubscription(PayPalCreateSubscriptionRequest(plan = plan))
        if (!resp.isSuccessful) throw Exception(resp.errorBody()?.string() ?: "Failed to create subscription")
        resp.body() ?: throw Exception("Failed")
    }

    suspend fun capturePaypalSubscription(subscriptionId: String): Result<StatusMessage> = runCatching {
        // A successful capture with no body is a failure, unlike the story methods, which treat an
        // empty body as "ok".
        val resp = coreApi.capturePaypalSubscription(PayPalCaptureSubscriptionRequest(subscriptionId = subscriptionId))
        if (!resp.isSuccessful) throw Exception(resp.errorBody()?.string() ?: "Subscription capture failed")
        resp.body() ?: throw Exception("Failed")
    }

    suspend fun cancelPaypalSubscription(subscriptionId: String): Result<StatusMessage> = runCatching {
        // Cancellation also fails on a successful response with no body, so a Result.success
        // always carries the server's StatusMessage.
        val resp = coreApi.cancelPaypalSubscription(PayPalCancelSubscriptionRequest(subscriptionId = subscriptionId))
        if (!resp.isSuccessful) throw Exception(resp.errorBody()?.string() ?: "Failed to cancel subscription")
        resp.body() ?: throw Exception("Failed")
    }
}
