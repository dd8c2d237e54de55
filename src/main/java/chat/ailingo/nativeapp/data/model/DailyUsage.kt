package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Chi tiết lượt dùng mỗi tính năng trong ngày
 */
data class DailyUsage(
    val conversations: Int = 0,
    val stories: Int = 0,
    @SerializedName("speak_tests") val speakTests: Int = 0,
    val tones: Int = 0,
    val quizzes: Int = 0
)
