package chat.ailingo.nativeapp.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UserIdFlowCollector(
    private val downstream: FlowCollector<String?>,
    private val tokenManager: TokenManager,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Read from emuPrefs only when the key is absent. Null if neither store has it.
        val userId = value[TokenManager.USER_ID_KEY]
            ?: tokenManager.emuPrefs.getString("user_id", null)
        downstream.emit(userId)
    }
}
