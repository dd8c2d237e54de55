package chat.ailingo.nativeapp.ui.screens.lessons

/**
 * Пустой listener (no-op).
 */
internal object SpeakQuizOverlayLambda9 : Function0<Unit> {
    /**
     * Intentionally empty: invoking this callback has no effect.
     */
    public override fun invoke(): Unit {
    }
}
