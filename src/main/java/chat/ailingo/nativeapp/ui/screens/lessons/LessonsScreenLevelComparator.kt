package chat.ailingo.nativeapp.ui.screens.lessons

// Orders level entries by their position in LEVELS.
class LessonsScreenLevelComparator : Comparator<Map.Entry<String, Any?>> {
    /**
     * Keys absent from LEVELS get index -1, so they sort before every listed level.
     */
    override fun compare(a: Map.Entry<String, Any?>, b: Map.Entry<String, Any?>): Int =
        compareValues(LEVELS.indexOf(a.key), LEVELS.indexOf(b.key))
}
