package chat.ailingo.nativeapp.data.model

/** An entry of PronunciationResponse.skipped_words; callers only check whether the list is empty. */
class SkippedWordGroup
