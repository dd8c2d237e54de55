/*
 * Names four recording phases, listed from IDLE through READY and RECORDING to SUBMITTING.
 */
package chat.ailingo.nativeapp.ui.screens.tones

enum class RecordingPhase { IDLE, READY, RECORDING, SUBMITTING }
