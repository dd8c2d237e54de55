/*
 * Declares the Retrofit interface for most backend features: dashboard, progress, writing,
 * listening, XP, settings, stories, persona, push and PayPal. Each method is a suspend function
 * that must run in a coroutine. Retrofit builds the HTTP request from the annotations, and since
 * the paths have no leading slash they resolve relative to the base URL. Every method returns
 * Response<T>, so a non-2xx status does not throw: callers check isSuccessful and treat body() as
 * possibly null, while transport failures still come out as exceptions. Some flows span two calls,
 * such as generating a story and then saving the returned StoryDetail.
 */
package chat.ailingo.nativeapp.data.api

import chat.ailingo.nativeapp.data.model.Achievement
import chat.ailingo.nativeapp.data.model.CharStrokeResponse
import chat.ailingo.nativeapp.data.model.CheckDrawingRequest
import chat.ailingo.nativeapp.data.model.CheckDrawingResponse
import chat.ailingo.nativeapp.data.model.CoachSummaryResponse
import chat.ailingo.nativeapp.data.model.DailyContentResponse
import chat.ailingo.nativeapp.data.model.DailyQuestsResponse
import chat.ailingo.nativeapp.data.model.DashboardResponse
import chat.ailingo.nativeapp.data.model.HskWordsResponse
import chat.ailingo.nativeapp.data.model.LeaderboardResponse
import chat.ailingo.nativeapp.data.model.LearnerPersonaRequest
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
import chat.ailingo.nativeapp.data.model.UserSettingsResponse
import chat.ailingo.nativeapp.data.model.UserSettingsUpdate
import chat.ailingo.nativeapp.data.model.WritingPracticeWordsResponse
import chat.ailingo.nativeapp.data.model.XpActivityItem
import chat.ailingo.nativeapp.data.model.XpAwardResponse
import chat.ailingo.nativeapp.data.model.XpStatsResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Core API surface for the native app. Methods are grouped by feature
 * (dashboard, profile, xp, plan, etc.) so each feature's calls are
 * easy to find.
 */
interface CoreApi {

    // ── Dashboard & Profile ──────────────────────────────────────────
    @GET("api/v1/dashboard")
    suspend fun dashboard(): Response<DashboardResponse>

    /**
     * No user id appears in the path or query, so which profile comes back is not decided by any
     * argument passed here.
     */
    @GET("api/v1/profile")
    suspend fun profile(): Response<ProfileResponse>

    /**
     * The level query defaults to 1. Kotlin fills in the default before Retrofit sees the
     * arguments, so a plain dailyContent() call sends ?level=1.
     */
    @GET("api/v1/daily-content/today")
    suspend fun dailyContent(@Query("level") level: Int = 1): Response<DailyContentResponse>

    /**
     * The weekly and monthly boards sit under api/ without the v1 segment, unlike most routes
     * here, so any change to the base URL or prefix must keep both forms reachable.
     */
    @GET("api/leaderboard/weekly")
    suspend fun leaderboardWeekly(): Response<LeaderboardResponse>

    /**
     * Decodes into the same LeaderboardResponse as the weekly board, so one rendering path can
     * serve both periods.
     */
    @GET("api/leaderboard/monthly")
    suspend fun leaderboardMonthly(): Response<LeaderboardResponse>

    // ── Progress & Achievements ──────────────────────────────────────
    @GET("api/v1/progress/overview")
    suspend fun progressOverview(): Response<ProgressOverviewResponse>

    /**
     * Returns a wrapper object, whereas achievements() below decodes a bare JSON array straight
     * into List<Achievement>.
     */
    @GET("api/v1/progress/recent-achievements")
    suspend fun recentAchievements(): Response<RecentAchievementsResponse>

    @GET("api/v1/progress/achievements")
    suspend fun achievements(): Response<List<Achievement>>

    /**
     * Decodes into the same ProgressOverviewResponse as progressOverview(), so either endpoint can
     * feed code that expects that type.
     */
    @GET("api/v1/progress")
    suspend fun consolidatedProgress(): Response<ProgressOverviewResponse>

    // ── Coach ──────────────────────────────────────────────────────────
    @GET("api/v1/coach/summary")
    suspend fun coachSummary(): Response<CoachSummaryResponse>

    // ── Writing ──────────────────────────────────────────────────────
    @GET("api/v1/writing/char-stroke/{char}")
    suspend fun charStroke(@Path("char") char: String): Response<CharStrokeResponse>

    @GET("api/v1/writing/practice-words")
    suspend fun writingPracticeWords(): Response<WritingPracticeWordsResponse>

    /**
     * The CheckDrawingRequest is serialized by the configured converter as the request body of
     * this POST.
     */
    @POST("api/v1/writing/check-drawing")
    suspend fun checkDrawing(@Body request: CheckDrawingRequest): Response<CheckDrawingResponse>

    // ── HSK & Vocabulary ─────────────────────────────────────────────
    @GET("api/v1/hsk/words")
    suspend fun hskWords(
        @Query("level") level: Int,
        @Query("version") version: Int = 2,
    ): Response<HskWordsResponse>

    // ── Listening ────────────────────────────────────────────────────
    @POST("api/v1/listening/generate")
    suspend fun listeningGenerate(@Body request: ListeningGenerateRequest): Response<ListeningExercise>

    @POST("api/v1/listening/check")
    suspend fun listeningCheck(@Body request: Map<String, @JvmSuppressWildcards Any?>): Response<ListeningCheckResponse>

    /**
     * Uses the same loose-map body and wildcard suppression as listeningCheck, but the reply
     * decodes into ListeningSpokenResult.
     */
    @POST("api/v1/listening/check-spoken")
    suspend fun listeningCheckSpoken(
        @Body request: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<ListeningSpokenResult>

    // ── XP & Gamification ────────────────────────────────────────────
    @GET("api/v1/xp/quests")
    suspend fun xpQuests(): Response<DailyQuestsResponse>

    @GET("api/v1/xp/stats")
    suspend fun xpStats(): Response<XpStatsResponse>

    /**
     * The limit defaults to 20, so xpActivity() requests ?limit=20, and the reply is a bare array
     * of activity items.
     */
    @GET("api/v1/xp/activity")
    suspend fun xpActivity(@Query("limit") limit: Int = 20): Response<List<XpActivityItem>>

    /**
     * Unlike the typed leaderboards above, this one decodes into an untyped Map<String, Any?>.
     * Callers must look up keys and cast values themselves, and a wrong key yields null rather
     * than a compile error.
     */
    @GET("api/v1/xp/leaderboard")
    suspend fun getLeaderboard(): Response<Map<String, Any?>>

    /**
     * Returns XpAwardResponse, the same type awardXp yields, so a status check and an award result
     * can be read by the same code.
     */
    @GET("api/v1/xp/streak-status")
    suspend fun streakStatus(): Response<XpAwardResponse>

    /**
     * A POST with no body: the action travels only as the action_type query parameter, so
     * awardXp(x) requests api/v1/xp/award?action_type=x.
     */
    @POST("api/v1/xp/award")
    suspend fun awardXp(@Query("action_type") actionType: String): Response<XpAwardResponse>

    // ── Settings ─────────────────────────────────────────────────────
    @GET("api/v1/settings/")
    suspend fun getSettings(): Response<UserSettingsResponse>

    /**
     * The trailing slash in api/v1/settings/ is part of the URL for both GET and PUT, and dropping
     * it changes the path the server sees. Only a StatusMessage comes back, so code that needs the
     * stored settings afterwards calls getSettings() again.
     */
    @PUT("api/v1/settings/")
    suspend fun updateSettings(@Body update: UserSettingsUpdate): Response<StatusMessage>

    // ── Plan ─────────────────────────────────────────────────────────
    @GET("api/v1/plan/status")
    suspend fun planStatus(): Response<PlanStatusResponse>

    // ── Stories ──────────────────────────────────────────────────────
    @GET("api/stories")
    suspend fun getStories(@Query("level") level: String? = null): Response<StoriesResponse>

    /**
     * The storyId is URL-encoded into a single path segment, and the reply is the
     * StoryDetailResponse wrapper, not a bare StoryDetail.
     */
    @GET("api/stories/{storyId}")
    suspend fun getStory(@Path("storyId") storyId: String): Response<StoryDetailResponse>

    /**
     * Opening and completing are separate body-less POSTs, and the order of calls is left entirely
     * to the caller.
     */
    @POST("api/stories/{storyId}/open")
    suspend fun openStory(@Path("storyId") storyId: String): Response<StatusMessage>

    @POST("api/stories/{storyId}/complete")
    suspend fun completeStory(@Path("storyId") storyId: String): Response<StatusMessage>

    /**
     * Returns a bare StoryDetail rather than the wrapper used by getStory, so the result can be
     * handed straight to saveStory.
     */
    @POST("api/stories/generate")
    suspend fun generateStory(@Body request: StoryGenerateRequest): Response<StoryDetail>

    /**
     * Accepts the same StoryDetail type that generateStory returns, so a generated story can be
     * sent back unchanged, with only a StatusMessage in reply.
     */
    @POST("api/stories/save")
    suspend fun saveStory(@Body story: StoryDetail): Response<StatusMessage>

    // ── Persona ──────────────────────────────────────────────────────
    @GET("api/v1/learner-persona")
    suspend fun getPersona(): Response<LearnerPersonaRequest>

    /**
     * Writes the same LearnerPersonaRequest type that getPersona reads, so a fetched persona can
     * be edited and posted back.
     */
    @POST("api/v1/learner-persona")
    suspend fun updatePersona(@Body persona: LearnerPersonaRequest): Response<StatusMessage>

    // ── Push ─────────────────────────────────────────────────────────
    @POST("api/v1/push/subscribe")
    suspend fun pushSubscribe(@Body request: PushSubscriptionRequest): Response<StatusMessage>

    // ── PayPal ───────────────────────────────────────────────────────
    @POST("api/v1/paypal/create-order")
    suspend fun createPaypalOrder(@Body request: PayPalCreateOrderRequest): Response<PayPalCreateOrderResponse>

    /**
     * Only a StatusMessage comes back, so the outcome is read from the HTTP status and that
     * message, not from a typed payment result.
     */
    @POST("api/v1/paypal/verify-order")
    suspend fun verifyPaypalOrder(@Body request: PayPalVerifyOrderRequest): Response<StatusMessage>

    @POST("api/v1/paypal/create-subscription")
    suspend fun createPaypalSubscription(
        @Body request: PayPalCreateSubscriptionRequest,
    ): Response<PayPalCreateSubscriptionResponse>

    /**
     * Like verifyPaypalOrder, reports its outcome only through a StatusMessage and the HTTP
     * status.
     */
    @POST("api/v1/paypal/capture-subscription")
    suspend fun capturePaypalSubscription(
        @Body request: PayPalCaptureSubscriptionRequest,
    ): Response<StatusMessage>

    /**
     * A refused cancellation arrives as an unsuccessful Response, not an exception, so the caller
     * must check isSuccessful before treating the subscription as cancelled.
     */
    @POST("api/v1/paypal/cancel-subscription")
    suspend fun cancelPaypalSubscription(
        @Body request: PayPalCancelSubscriptionRequest,
    ): Response<StatusMessage>
}
