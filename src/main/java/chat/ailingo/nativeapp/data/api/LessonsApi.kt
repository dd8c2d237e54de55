/*
 * Declares the Retrofit calls for lessons: listing and loading lessons, their quizzes and
 * submissions, progress reads and writes, onboarding skips and pronunciation practice.
 * Lesson-specific routes put lessonId in the path, so a quiz and its submission must use the same
 * id to refer to the same lesson.
 */
package chat.ailingo.nativeapp.data.api

import chat.ailingo.nativeapp.data.model.LessonDetail
import chat.ailingo.nativeapp.data.model.LessonProgress
import chat.ailingo.nativeapp.data.model.LessonProgressUpdate
import chat.ailingo.nativeapp.data.model.LessonSummary
import chat.ailingo.nativeapp.data.model.PronunciationRequest
import chat.ailingo.nativeapp.data.model.PronunciationResponse
import chat.ailingo.nativeapp.data.model.QuizResponse
import chat.ailingo.nativeapp.data.model.QuizSubmitRequest
import chat.ailingo.nativeapp.data.model.QuizSubmitResponse
import chat.ailingo.nativeapp.data.model.SkipLessonsRequest
import chat.ailingo.nativeapp.data.model.SkipLessonsResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface LessonsApi {

    /**
     * The difficulty is optional: null omits the query parameter, and any other value is sent as
     * ?difficulty=.
     */
    @GET("api/v1/lessons")
    suspend fun getLessons(@Query("difficulty") difficulty: String? = null): Response<List<LessonSummary>>

    /**
     * All progress comes back as one JSON object, decoded into a map from string keys to
     * LessonProgress.
     */
    @GET("api/v1/lessons/progress/all")
    suspend fun getAllProgress(): Response<Map<String, LessonProgress>>

    @GET("api/v1/lessons/{lessonId}")
    suspend fun getLesson(@Path("lessonId") lessonId: String): Response<LessonDetail>

    @GET("api/v1/lessons/{lessonId}/quiz")
    suspend fun getQuiz(@Path("lessonId") lessonId: String): Response<QuizResponse>

    /**
     * Combines a path id and a body: the lessonId picks the route, and the QuizSubmitRequest is
     * serialized as the POST body.
     */
    @POST("api/v1/lessons/{lessonId}/quiz/submit")
    suspend fun submitQuiz(
        @Path("lessonId") lessonId: String,
        @Body request: QuizSubmitRequest,
    ): Response<QuizSubmitResponse>

    @POST("api/v1/onboarding/skip-lessons")
    suspend fun skipLessons(@Body request: SkipLessonsRequest): Response<SkipLessonsResponse>

    /**
     * Returns the stored LessonProgress, so the caller can replace its local copy with the
     * server's version.
     */
    @POST("api/v1/lessons/progress")
    suspend fun saveProgress(@Body request: LessonProgressUpdate): Response<LessonProgress>

    @POST("api/v1/lessons/practice")
    suspend fun practicePronunciation(@Body request: PronunciationRequest): Response<PronunciationResponse>
}
