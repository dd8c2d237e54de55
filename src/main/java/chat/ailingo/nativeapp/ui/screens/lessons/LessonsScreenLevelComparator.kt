package chat.ailingo.nativeapp.ui.screens.lessons

// Orders level entries by their position in LEVELS.
internal class LessonsScreenLevelComparator : Comparator<Map.Entry<Level, Any?>> {
    /**
     * Keys absent from LEVELS get index -1, so they sort before every listed level.
     */
    override fun compare(a: Map.Entry<Level, Any?>, b: Map.Entry<Level, Any?>): Int =
        compareValues(LEVELS.indexOf(a.key), LEVELS.indexOf(b.key))
}
