/*
 * Wraps each lessons API call in a Kotlin Result, so callers handle failure as a value rather than
 * catching exceptions. Every method makes one call through lessonsApi and inspects the response. A
 * successful response yields its body. A non-successful response becomes a failure whose message
 * is the error body text, or null when there is none. Anything thrown during the call is returned
 * as a failure. The class keeps no state, so calls can be made in any order.
 */
package chat.ailingo.nativeapp.data.repository

import chat.ailingo.nativeapp.data.api.LessonsApi
import chat.ailingo.nativeapp.data.model.LessonDetail
import chat.ailingo.nativeapp.data.model.LessonProgress
import chat.ailingo.nativeapp.data.model.LessonProgressUpdate
import chat.ailingo.nativeapp.data.model.LessonSummary
import chat.ailingo.nativeapp.data.model.PronunciationRequest
import chat.ailingo.nativeapp.data.model.PronunciationResponse
import chat.ailingo.nativeapp.data.model.QuizAnswer
import chat.ailingo.nativeapp.data.model.QuizResponse
import chat.ailingo.nativeapp.data.model.QuizSubmitRequest
import chat.ailingo.nativeapp.data.model.QuizSubmitResponse
import chat.ailingo.nativeapp.data.model.SkipLessonsRequest
import chat.ailingo.nativeapp.data.model.SkipLessonsResponse

/**
 * Repository for lessons.
 */
class LessonsRepository(private val lessonsApi: LessonsApi) {

    /**
     * A null difficulty is passed through to the API unchanged. A successful response with no body
     * gives an empty list, not a failure.
     */
    suspend fun getLessons(difficulty: String? = null): Result<List<LessonSummary>> {
        return try {
            val response = lessonsApi.getLessons(difficulty)
            if (response.isSuccessful) {
                Result.success(response.body() ?: emptyList())
            } else {
                // The error body text becomes the exception message, so callers see whatever the
                // server returned on a non-successful status.
                Result.failure(Exception(response.errorBody()?.string()))
            }
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun getLesson(lessonId: String): Result<LessonDetail> {
        return try {
            val response = lessonsApi.getLesson(lessonId)
            if (response.isSuccessful) {
                // Throwing here lands in the catch below, so a successful response without a body
                // becomes a failure with the message "Lesson not found".
                Result.success(response.body() ?: throw Exception("Lesson not found"))
            } else {
                Result.failure(Exception(response.errorBody()?.string()))
            }
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun getAllProgress(): Result<Map<String, LessonProgress>> {
        return try {
            val response = lessonsApi.getAllProgress()
            if (response.isSuccessful) {
                // A missing body gives an empty map, so callers cannot tell "no progress yet" from
                // an empty response.
                Result.success(response.body() ?: emptyMap())
            } else {
                Result.failure(Exception(response.errorBody()?.string()))
            }
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun saveProgress(request: LessonProgressUpdate): Result<LessonProgress> {
        return try {
            val response = lessonsApi.saveProgress(request)
            if (response.isSuccessful) {
                // A successful save with no returned progress becomes a failure with the message
                // "Failed" through the catch below.
                Result.success(response.body() ?: throw Exception("Failed"))
            } else {
                Result.failure(Exception(response.errorBody()?.string()))
            }
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * Fast mode is on unless the caller turns it off. The optional text is sent as null when it is
     * not given.
     */
    suspend fun practicePronunciation(
        audio: String,
        targetChinese: String,
        targetPinyin: String,
        fastMode: Boolean = true,
        text: String? = null
    ): Result<PronunciationResponse> {
        return try {
            val request = PronunciationRequest(
                audio = audio,
                text = text,
                targetChinese = targetChinese,
                targetPinyin = targetPinyin,
                fastMode = fastMode
            )
            val response = lessonsApi.practicePronunciation(request)
            if (response.isSuccessful) {
                Result.success(response.body() ?: throw Exception("Failed"))
            } else {
                Result.failure(Exception(response.errorBody()?.string()))
            }
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun skipPronunciation(
        targetChinese: String,
        targetPinyin: String,
        lessonId: String,
        phraseIndex: Int
    ): Result<PronunciationResponse> {
        return try {
            // Skipping reuses the pronunciation endpoint with empty audio and skip set to true. It
            // adds the lesson id and phrase index so the request identifies the phrase being
            // skipped.
            val request = PronunciationRequest(
                audio = "",
                targetChinese = targetChinese,
                targetPinyin = targetPinyin,
                skip = true,
                lessonId = lessonId,
                phraseIndex = phraseIndex
            )
            val response = lessonsApi.practicePronunciation(request)
            if (response.isSuccessful) {
                Result.success(response.body() ?: throw Exception("Failed"))
            } else {
                Result.failure(Exception(response.errorBody()?.string()))
            }
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun getQuiz(lessonId: String): Result<QuizResponse> {
        return try {
            val response = lessonsApi.getQuiz(lessonId)
            if (response.isSuccessful) {
                Result.success(response.body() ?: throw Exception("Quiz not found"))
            } else {
                Result.failure(Exception(response.errorBody()?.string()))
            }
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun submitQuiz(lessonId: String, answers: List<QuizAnswer>): Result<QuizSubmitResponse> {
        return try {
            // The answers are wrapped in a QuizSubmitRequest. An empty list is still sent as a
            // submission.
            val response = lessonsApi.submitQuiz(lessonId, QuizSubmitRequest(answers))
            if (response.isSuccessful) {
                Result.success(response.body() ?: throw Exception("Failed"))
            } else {
                Result.failure(Exception(response.errorBody()?.string()))
            }
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun skipLessons(skipTo: Int): Result<SkipLessonsResponse> {
        return try {
            val response = lessonsApi.skipLessons(SkipLessonsRequest(skipTo))
            if (response.isSuccessful) {
                // Unlike the other calls, a missing body here is treated as success, returning
                // SkipLessonsResponse(0) instead of a failure.
                Result.success(response.body() ?: SkipLessonsResponse(0))
            } else {
                Result.failure(Exception(response.errorBody()?.string()))
            }
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }
}
