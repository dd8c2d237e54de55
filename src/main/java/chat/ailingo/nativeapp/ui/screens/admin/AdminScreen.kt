/*
 * Admin console laid out as one five-column lazy grid. It holds a header with stats, loading,
 * error and user search, then one card per user with plan chips and account actions, then a
 * voice-profile section where each tone syllable is a cell that records audio. Server data and
 * actions go through AdminViewModel: taps call its methods, and the screen reads its fields back
 * on recomposition. Finished recordings are written to the cache directory and listed in the
 * file-level recordedFiles map, which playSyllable reads for playback. Two dialogs sit outside the
 * grid: delete confirmation, held in local state, and the activity log, driven by vm.activityUser.
 */
package chat.ailingo.nativeapp.ui.screens.admin

import android.Manifest
import android.media.MediaPlayer
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import chat.ailingo.nativeapp.data.api.AdminUser
import chat.ailingo.nativeapp.ui.components.RecordingManager
import chat.ailingo.nativeapp.ui.theme.Amber600
import java.io.File

/**
 * Plan names offered as chips on each user card. A chip is selected only when the user's plan
 * equals it exactly, so a plan outside this list shows no chip selected.
 */
private val PLANS = listOf("free", "monthly", "yearly", "lifetime")

// Recordings made here, by syllable, so their play buttons can play them back.
private val recordedFiles = mutableMapOf<String, File>()

/** Plays the syllable's recording (one at a time); playingSyllable names the one playing. */
internal fun playSyllable(syllable: String, activePlayer: MutableState<MediaPlayer?>, playingSyllable: MutableState<String?>) {
    // Any running player is released and both states are cleared first, so at most one recording
    // plays. This also happens when the syllable has no file, so tapping an unrecorded syllable
    // still stops playback.
    activePlayer.value?.release()
    activePlayer.value = null
    playingSyllable.value = null
    val file = recordedFiles[syllable] ?: return
    val mp = MediaPlayer()
    // The state is set before prepare, so the UI marks this syllable as playing at once.
    activePlayer.value = mp
    playingSyllable.value = syllable
    try {
        mp.setDataSource(file.absolutePath)
        // When playback ends, the player releases itself and clears both states. The catch below
        // does the same if the file cannot be set, prepared or started.
        mp.setOnCompletionListener { it.release(); activePlayer.value = null; playingSyllable.value = null }
        mp.prepare()
        mp.start()
    } catch (_: Exception) {
        mp.release(); activePlayer.value = null; playingSyllable.value = null
    }
}

@Composable
fun AdminScreen() {
    val vm: AdminViewModel = viewModel()
    val context = LocalContext.current
    // remember keeps one recorder and the player states across recompositions; the
    // DisposableEffect below releases them.
    val recorder = remember { RecordingManager(context) }
    val activePlayer = remember { mutableStateOf<MediaPlayer?>(null) }
    val playingSyllable = remember { mutableStateOf<String?>(null) }
    var recordingSyllable by remember { mutableStateOf<String?>(null) }
    var confirmDelete by remember { mutableStateOf<AdminUser?>(null) }
    // The result callback is empty, so after granting microphone access the user must tap the
    // syllable again to record.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
    // Leaving the composition releases the recorder and any player still held.
    DisposableEffect(Unit) { onDispose { recorder.release(); activePlayer.value?.release() } }

    // With no response yet this is an empty list, so only the header and voice sections show.
    val users = vm.usersResponse?.users ?: emptyList()
    val groups = vm.toneSyllables.values.toList()
    // Span of maxLineSpan, the whole row of five columns; every item except a syllable cell uses
    // it.
    val full: (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope) -> GridItemSpan = { GridItemSpan(it.maxLineSpan) }

    LazyVerticalGrid(columns = GridCells.Fixed(5), modifier = Modifier.fillMaxSize().padding(12.dp)) {
        item(span = { full(this) }) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("🛠 Admin", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                vm.stats?.let { st ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        listOf("Users" to st.total_users, "Verified" to st.verified_users, "Admins" to st.admin_users, "Lessons" to st.total_lessons_completed).forEach { (l, v) ->
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Text("$v", fontWeight = FontWeight.Bold, fontSize = 18.sp)
                                Text(l, fontSize = 11.sp)
                            }
                        }
                    }
                }
                if (vm.loading) LinearProgressIndicator(Modifier.fillMaxWidth())
                vm.error?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 12.sp) }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Typing only updates vm.searchQuery; nothing else is called until the Search
                    // button is pressed.
                    OutlinedTextField(value = vm.searchQuery, onValueChange = { vm.searchQuery = it }, modifier = Modifier.weight(1f), label = { Text("Search users") }, singleLine = true)
                    Button(onClick = { vm.search() }) { Text("Search") }
                }
            }
        }
        users.forEach { u ->
            item(key = u.user_id, span = { full(this) }) {
                Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    Column(Modifier.padding(10.dp)) {
                        // A blank display name falls back to the e-mail address.
                        Text(u.display_name.ifBlank { u.email }, fontWeight = FontWeight.Bold)
                        Text("${u.email} · ${u.plan} · ${u.stats.total_xp} XP", fontSize = 12.sp)
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            PLANS.forEach { p ->
                                FilterChip(selected = u.plan == p, onClick = { vm.setUserPlan(u.user_id, p) }, label = { Text(p, fontSize = 11.sp) })
                            }
                        }
                        Row {
                            TextButton(onClick = { vm.resetOnboarding(u.user_id) }) { Text("Reset onboarding", fontSize = 12.sp) }
                            TextButton(onClick = { vm.loadActivity(u.user_id) }) { Text("Activity", fontSize = 12.sp) }
                            // Delete only stores the user in confirmDelete; deleteUser runs from
                            // the dialog's confirm button.
                            TextButton(onClick = { confirmDelete = u }) { Text("Delete", fontSize = 12.sp, color = MaterialTheme.colorScheme.error) }
                        }
                    }
                }
            }
        }
        item(span = { full(this) }) {
            Column(Modifier.padding(top = 12.dp)) {
                Text("🎙 Voice profile", fontWeight = FontWeight.Bold)
                Text("Tap a syllable to record it; recording stops on silence and is saved.", fontSize = 12.sp)
                if (vm.voiceLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
                if (vm.voiceStatus.isNotEmpty()) Text(vm.voiceStatus, fontSize = 12.sp)
            }
        }
        groups.forEach { group ->
            item(span = { full(this) }) { Text(group.label, fontWeight = FontWeight.Medium, modifier = Modifier.padding(top = 8.dp)) }
            val syllables = group.syllables
            // Each key joins the group label and the syllable, so label "A" with syllable "ma"
            // gives "A/ma". The same syllable may therefore appear in several groups, but a repeat
            // within one group gives a duplicate key.
            items(
                count = syllables.size,
                key = VoiceProfileItemKey({ "${group.label}/$it" }, syllables),
                span = VoiceProfileItemSpan({ _, _ -> GridItemSpan(1) }, syllables),
                contentType = VoiceProfileItemContentType(VoiceProfileNoContentType, syllables),
            ) { i ->
                val syl = syllables[i]
                Box(
                    Modifier.padding(2.dp)
                        .background(if (recordingSyllable == syl) Amber600.copy(alpha = 0.3f) else MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(8.dp))
                        .clickable {
                            // Tapping the cell that is recording stops it manually, clears the
                            // highlight and does nothing else.
                            if (recordingSyllable == syl) { recorder.stopManually(); recordingSyllable = null; return@clickable }
                            // Without microphone permission, the tap only requests it and returns.
                            if (!recorder.hasPermission()) { permission.launch(Manifest.permission.RECORD_AUDIO); return@clickable }
                            recordingSyllable = syl
                            recorder.startRecording { b64 ->
                                recordingSyllable = null
                                // The finished recording arrives as Base64. It is decoded into
                                // cache file voice_<syllable>.m4a, replacing an earlier take, then
                                // mapped in recordedFiles for playback, and the same Base64 is
                                // passed to vm.saveRecording.
                                recordedFiles[syl] = File(context.cacheDir, "voice_$syl.m4a").apply { writeBytes(Base64.decode(b64, Base64.NO_WRAP)) }
                                vm.saveRecording(syl, b64)
                            }
                        }
                ) {
                    // The recorded flag comes from vm.recordedSyllables, while playback through
                    // playSyllable depends on recordedFiles, which only recordings made in this
                    // process fill.
                    VoiceProfileSyllableContent(syl in vm.recordedSyllables, syl, activePlayer, playingSyllable)
                }
            }
        }
    }

    // Shown while confirmDelete holds a user. Confirming deletes by user_id, and both closing
    // paths clear the state.
    confirmDelete?.let { u ->
        AlertDialog(
            onDismissRequest = { confirmDelete = null },
            confirmButton = { TextButton(onClick = { vm.deleteUser(u.user_id); confirmDelete = null }) { Text("Delete") } },
            dismissButton = { TextButton(onClick = { confirmDelete = null }) { Text("Cancel") } },
            text = { Text("Delete ${u.email}?") },
        )
    }
    // Open while vm.activityUser is set; both dismiss and Close call loadActivity(null).
    vm.activityUser?.let { id ->
        AlertDialog(
            onDismissRequest = { vm.loadActivity(null) },
            confirmButton = { TextButton(onClick = { vm.loadActivity(null) }) { Text("Close") } },
            title = { Text("Activity") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    if (vm.activity.isEmpty()) Text("No activity for $id")
                    // A missing created_at prints as an empty string before the action type and
                    // XP.
                    vm.activity.forEach { a -> Text("${a.created_at ?: ""}  ${a.action_type}  +${a.xp_earned} XP", fontSize = 12.sp) }
                }
            },
        )
    }
}
