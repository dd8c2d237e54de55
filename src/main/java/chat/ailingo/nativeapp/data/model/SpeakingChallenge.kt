/*
 * A phrase in Chinese and its pinyin, from "phrase_cn" and "phrase_pinyin"; either may be null.
 */
package chat.ailingo.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class SpeakingChallenge(
    @SerializedName("phrase_cn") val phraseCn: String? = null,
    @SerializedName("phrase_pinyin") val phrasePinyin: String? = null,
)
