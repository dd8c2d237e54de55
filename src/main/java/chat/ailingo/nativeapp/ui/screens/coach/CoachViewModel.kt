/*
 * Loads the coach summary from the repository and exposes it as Compose state. load() serves a
 * companion-object cache keyed by date and session token, or else marks loading, fetches on the IO
 * dispatcher, fills the cache and posts the result on the main dispatcher.
 */
package chat.ailingo.nativeapp.ui.screens.coach

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.data.model.CoachSummaryResponse
import chat.ailingo.nativeapp.data.repository.CoreRepository

import java.time.LocalDate

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CoachViewModel(private val coreRepository: CoreRepository) : ViewModel() {
    var state by mutableStateOf(CoachState())
        private set

    // Summary shared across instances, reused while the date and the signed-in user stay the same
    companion object {
        private var cachedData: CoachSummaryResponse? = null
        private var cachedDate: String? = null
        private var cachedUser: String? = null
    }

    fun load() {
        val today = LocalDate.now().toString()
        // The session token stands for the signed-in user, so another account refetches.
        val user = ServiceLocator.tokenManager.tokenSync()
        if (cachedDate == today && cachedUser == user && cachedData != null) {
            state = state.copy(loading = false, data = cachedData)
            return
        }
        // Keeps any earlier data visible while clearing the previous error.
        state = state.copy(loading = true, error = null)
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val data = coreRepository.coachSummary().getOrThrow()
                // The cache is written only on success, so a failed fetch is retried on the next
                // call.
                cachedData = data
                cachedDate = today
                cachedUser = user
                withContext(Dispatchers.Main) { state = state.copy(loading = false, data = data) }
            } catch (e: Exception) {
                // A null exception message becomes "Failed"; existing data is left in place.
                withContext(Dispatchers.Main) { state = state.copy(loading = false, error = e.message ?: "Failed") }
            }
        }
    }
}
