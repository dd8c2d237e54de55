/*
 * Backs an admin screen with Compose state that the UI reads and that only this view model writes.
 * Each action writes a status flag, starts a network call on the IO dispatcher, then switches to
 * Main before writing results, so state changes happen on the main thread. The user and stats side
 * uses stats, usersResponse, loading and error. The voice tool side uses toneSyllables,
 * recordedSyllables, voiceLoading and voiceStatus. Plan changes and deletions reload the whole
 * admin view afterwards.
 */
package chat.ailingo.nativeapp.ui.screens.admin

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import chat.ailingo.nativeapp.data.api.AdminActivityEntry
import chat.ailingo.nativeapp.data.api.AdminStatsResponse
import chat.ailingo.nativeapp.data.api.AdminUsersResponse
import chat.ailingo.nativeapp.data.api.ApiClient
import chat.ailingo.nativeapp.data.api.PlanUpdateRequest
import chat.ailingo.nativeapp.data.api.ToneGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdminViewModel : ViewModel() {
    var stats by mutableStateOf<AdminStatsResponse?>(null)
        private set
    var usersResponse by mutableStateOf<AdminUsersResponse?>(null)
        private set
    var loading by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    /**
     * Public setter so the UI can bind it to a text field; load() reads it when its request runs.
     */
    var searchQuery by mutableStateOf("")

    // Voice tool data
    var toneSyllables by mutableStateOf<Map<String, ToneGroup>>(emptyMap())
        private set
    var recordedSyllables by mutableStateOf<Set<String>>(emptySet())
        private set
    var voiceLoading by mutableStateOf(false)
        private set
    var voiceStatus by mutableStateOf("")
        private set

    /**
     * Both loads start together at construction and run in separate coroutines.
     */
    init { load(); loadVoiceData() }

    fun load() {
        loading = true; error = null
        // The stats and users requests run one after the other, and both must finish before any
        // state is written.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val statsResp = ApiClient.adminApi.getStats()
                val usersResp = ApiClient.adminApi.getUsers(search = searchQuery)
                withContext(Dispatchers.Main) {
                    // A non-successful response keeps the previous value, while loading is still
                    // cleared.
                    if (statsResp.isSuccessful) stats = statsResp.body()
                    if (usersResp.isSuccessful) usersResponse = usersResp.body()
                    loading = false
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { error = e.message; loading = false }
            }
        }
    }

    /**
     * Re-runs the full load, so stats are fetched again along with the users filtered by the
     * current searchQuery.
     */
    fun search() = load()

    fun setUserPlan(userId: String, plan: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                ApiClient.adminApi.setUserPlan(userId, PlanUpdateRequest(plan))
                // The reload runs whenever the call returns without throwing, and exceptions are
                // swallowed without touching error.
                withContext(Dispatchers.Main) { load() }
            } catch (_: Exception) {}
        }
    }

    fun resetOnboarding(userId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                ApiClient.adminApi.resetOnboarding(userId)
                // The message goes into voiceStatus, the only status text this method sets.
                withContext(Dispatchers.Main) { voiceStatus = "Onboarding reset for $userId" }
            } catch (_: Exception) {}
        }
    }

    fun deleteUser(userId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                ApiClient.adminApi.deleteUser(userId)
                withContext(Dispatchers.Main) { load() }
            } catch (_: Exception) {}
        }
    }

    // One user's XP activity, shown while activityUser is set.
    var activityUser by mutableStateOf<String?>(null)
        private set
    var activity by mutableStateOf<List<AdminActivityEntry>>(emptyList())
        private set

    fun loadActivity(userId: String?) {
        // Clearing activity first keeps the previous user's entries from showing while the new
        // request is in flight. Passing null just closes the view.
        activityUser = userId; activity = emptyList()
        if (userId == null) return
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val resp = ApiClient.adminApi.getUserActivity(userId)
                // A successful response with an empty body becomes an empty list.
                withContext(Dispatchers.Main) { if (resp.isSuccessful) activity = resp.body() ?: emptyList() }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { error = e.message }
            }
        }
    }

    fun loadVoiceData() {
        voiceLoading = true
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val syllResp = ApiClient.adminApi.getToneSyllables()
                val recResp = ApiClient.adminApi.getToneRecordings()
                withContext(Dispatchers.Main) {
                    if (syllResp.isSuccessful) toneSyllables = syllResp.body()?.tones ?: emptyMap()
                    // Only the syllable names are kept, and duplicates collapse in the set.
                    if (recResp.isSuccessful) recordedSyllables = recResp.body()?.recordings?.map { it.syllable }?.toSet() ?: emptySet()
                    voiceLoading = false
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { voiceStatus = "Error: ${e.message}"; voiceLoading = false }
            }
        }
    }

    fun saveRecording(syllable: String, audioB64: String) {
        voiceStatus = "Saving $syllable..."
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val resp = ApiClient.adminApi.saveToneRecording(syllable, audioB64)
                withContext(Dispatchers.Main) {
                    if (resp.isSuccessful) {
                        // Adds the syllable locally instead of refetching. Saving the same
                        // syllable again leaves the set unchanged.
                        recordedSyllables = recordedSyllables + syllable
                        voiceStatus = "✅ Saved $syllable"
                    } else voiceStatus = "❌ Failed to save"
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { voiceStatus = "❌ ${e.message}" }
            }
        }
    }
}
