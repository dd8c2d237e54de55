/*
 * Four states a lesson node can take, from completed to locked.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

enum class NodeState { COMPLETED, CURRENT, AVAILABLE, LOCKED }
