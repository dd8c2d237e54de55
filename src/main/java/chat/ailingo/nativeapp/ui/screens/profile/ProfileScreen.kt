/*
 * Builds the profile screen as one scrolling column from the view model's uiState: a header with
 * an avatar initial, name, email and plan badge, XP and streak cards, a Chinese-name card, a
 * password-change card, an achievements list and a grid of completed-lesson images. The view model
 * loads once on entry, and a spinner replaces the whole screen while its state reports loading.
 * The Chinese-name card keeps its own remembered states and hands them to helper handlers that
 * write them. Completed lessons come from the lessons repository, and each thumbnail fetches its
 * own bitmap.
 */
package chat.ailingo.nativeapp.ui.screens.profile

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import chat.ailingo.nativeapp.ServiceLocator
import chat.ailingo.nativeapp.data.api.ApiClient
import chat.ailingo.nativeapp.ui.components.FullScreenAchievement
import chat.ailingo.nativeapp.ui.components.LoadingIndicator
import chat.ailingo.nativeapp.ui.components.saveBitmapToGallery
import chat.ailingo.nativeapp.ui.factory.ViewModelFactory
import chat.ailingo.nativeapp.ui.theme.Amber50
import chat.ailingo.nativeapp.ui.theme.Amber600
import chat.ailingo.nativeapp.ui.theme.Amber700
import chat.ailingo.nativeapp.ui.theme.Green600
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun ProfileScreen() {
    // viewModel() returns the same instance across recompositions for the owning screen, so the
    // factory is used only when no instance exists yet.
    val vm: ProfileViewModel = viewModel(factory = ViewModelFactory())
    val ui = vm.uiState
    val context = LocalContext.current
    // The effect is keyed on Unit, so load runs once when the screen enters composition and not on
    // every recomposition. It is declared before the early return so it stays in composition while
    // the spinner shows. If isLoading later turns true again, everything remembered below the
    // return leaves composition, and its remembered state starts fresh afterwards.
    LaunchedEffect(Unit) { vm.load() }
    if (ui.isLoading) { LoadingIndicator(); return }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Amber50)) {
            Column(Modifier.padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Box(
                    Modifier.size(80.dp).clip(CircleShape).background(Amber600),
                    contentAlignment = Alignment.Center
                ) {
                    // The avatar letter falls back from display name to email to "?". For example,
                    // a null name with email "ann@…" shows "A". An empty, non-null display name
                    // yields an empty take(1), so no letter shows and the email is not used.
                    val displayName = ui.displayName ?: ui.email ?: "?"
                    val initial = displayName.take(1).uppercase()
                    Text(initial,
                        color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.height(8.dp))
                // The title falls back to "Learner" rather than to the email, unlike the avatar,
                // and a null email renders as empty text.
                Text(ui.displayName ?: "Learner", fontSize = 20.sp, fontWeight = FontWeight.Bold, color = Color(0xFF1A1A1A))
                Text(ui.email ?: "", fontSize = 13.sp, color = Color(0xFF666666))
                Spacer(Modifier.height(4.dp))
                Surface(shape = RoundedCornerShape(6.dp), color = Amber700) {
                    // The user's plan, upper-cased; no plan shows "FREE".
                    ProfilePlanBadge(ui)
                }
            }
        }
        // weight(1f) on both cards gives the XP and streak cards equal widths whatever their
        // numbers.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            Card(Modifier.weight(1f), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color(0xFFFFF3E0))) {
                Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("⭐", fontSize = 24.sp); Text("${ui.xp}", fontSize = 22.sp, fontWeight = FontWeight.Bold, color = Amber700)
                    Text("Total XP", fontSize = 11.sp, color = Color(0xFF666666))
                }
            }
            Card(Modifier.weight(1f), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color(0xFFE8F5E9))) {
                Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("🔥", fontSize = 24.sp); Text("${ui.streak}", fontSize = 22.sp, fontWeight = FontWeight.Bold, color = Green600)
                    Text("Day Streak", fontSize = 11.sp, color = Color(0xFF666666))
                }
            }
        }
        // Chinese Name section with structured cards
        val chineseNamesState = remember { mutableStateOf<List<Map<String, String>>>(emptyList()) }
        // Each value is kept both as a MutableState object and as a delegated read. The objects
        // are passed to the helper handlers that write them, and the delegates let the UI below
        // read them and recompose on change.
        val chineseNames by chineseNamesState
        val nameLoadingState = remember { mutableStateOf(false) }
        val nameLoading by nameLoadingState
        // Persist name, pinyin, and meaning so they survive recomposition
        val savedChineseNameState = remember { mutableStateOf<String?>(null) }
        val savedChineseName by savedChineseNameState
        val savedPinyinState = remember { mutableStateOf<String?>(null) }
        val savedPinyin by savedPinyinState
        val savedMeaningState = remember { mutableStateOf<String?>(null) }
        val savedMeaning by savedMeaningState
        // Coroutines launched from this scope are cancelled when this part of the composition
        // leaves.
        val nameScope = rememberCoroutineScope()

        LaunchedEffect(Unit) {
            // The work is launched into nameScope on the IO dispatcher instead of running in the
            // effect's own scope, so its lifetime follows the remembered scope.
            nameScope.launch(Dispatchers.IO) {
                // Skips the server lookup when a name is already held in state.
                if (savedChineseName != null) return@launch
                // The saved fields are copied only when the server has a picked name; the display
                // below hides null pinyin and meaning.
                generateSavedChineseName(savedChineseNameState, savedPinyinState, savedMeaningState)
            }
        }

        Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color(0xFFFFF8E1))) {
            Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Two modes are shown: a picked name with its details, or the flow that generates
                // and picks candidates.
                if (savedChineseName != null) {
                    // Already generated - show the selected name prominently
                    Text(savedChineseName!!, fontSize = 36.sp, fontWeight = FontWeight.Bold, color = Color(0xFF1A1A1A))
                    // Pinyin + audio button row
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                        // Blank or null pinyin is hidden, but the speak button still shows beside
                        // it.
                        if (!savedPinyin.isNullOrBlank()) {
                            Text(savedPinyin!!, fontSize = 14.sp, color = Amber700)
                        }
                        // SpeakSavedName is called during composition, and its return value
                        // becomes the click handler, so it is rebuilt on each recomposition.
                        IconButton(onClick = SpeakSavedName(nameScope, context, savedChineseNameState), modifier = Modifier.size(32.dp)) {
                            Text("🔊", fontSize = 18.sp)
                        }
                    }
                    if (!savedMeaning.isNullOrBlank()) {
                        Text(savedMeaning!!, fontSize = 12.sp, color = Color(0xFF666666), textAlign = TextAlign.Center)
                    }
                    Text("Your Chinese Name", fontSize = 11.sp, color = Color(0xFF999999))
                } else {
                    // No name yet - show warm card
                    Text("🇨🇳", fontSize = 32.sp)
                    Text("Your Chinese Name", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color(0xFF1A1A1A))
                    // Three cases follow. With an empty list and no loading, the generate button
                    // shows. While loading, a spinner shows. Otherwise the candidates are listed.
                    // A generation that ends with an empty list brings the button back.
                    if (chineseNames.isEmpty() && !nameLoading) {
                        Text("Get a personalized Chinese name with meaning", fontSize = 12.sp, color = Color(0xFF666666))
                        // The handler gets the loading and candidate-list states, and the card
                        // switches between the cases above according to what it writes into them.
                        Button(onClick = GenerateNamesClick(nameScope, nameLoadingState, ui, chineseNamesState), colors = ButtonDefaults.buttonColors(containerColor = Amber600)) {
                            Text("Generate Chinese Name")
                        }
                    } else if (nameLoading) {
                        CircularProgressIndicator(Modifier.size(24.dp), color = Amber600)
                        Text("Creating your name...", fontSize = 12.sp, color = Color(0xFF666666))
                    } else {
                        // Structured name cards
                        chineseNames.forEach { name ->
                            val chinese = name["chinese"] ?: ""
                            // Missing keys become empty strings, so a partial candidate still
                            // renders and can still be picked.
                            val pinyin = name["pinyin"] ?: ""
                            val meaning = name["meaning"] ?: ""
                            Card(
                                Modifier.fillMaxWidth().clickable {
                                    // PickGeneratedName builds a handler and invoke() runs it at
                                    // once inside the click. Once it makes savedChineseName
                                    // non-null, the card switches to the picked-name branch.
                                    PickGeneratedName(nameScope, chinese, pinyin, meaning, savedChineseNameState, savedPinyinState, savedMeaningState, chineseNamesState).invoke()
                                },
                                shape = RoundedCornerShape(10.dp),
                                colors = CardDefaults.cardColors(containerColor = Color.White),
                            ) {
                                // Reads the same three keys as the click handler and shows empty
                                // text for any that are missing.
                                NameCardContent(name)
                            }
                        }
                    }
                }
            }
        }

        Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
            Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Account", fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Text("Email: ${ui.email ?: ""}", fontSize = 13.sp, color = Color(0xFF666666))
                // Both fields live only in this composition and are not cleared here after a
                // change request.
                var oldPassword by remember { mutableStateOf("") }
                var newPassword by remember { mutableStateOf("") }
                OutlinedTextField(oldPassword, { oldPassword = it }, label = { Text("Current password") }, visualTransformation = PasswordVisualTransformation(), singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(newPassword, { newPassword = it }, label = { Text("New password") }, visualTransformation = PasswordVisualTransformation(), singleLine = true, modifier = Modifier.fillMaxWidth())
                // The button is enabled only when both fields are non-blank, so input of only
                // spaces counts as empty.
                Button(
                    onClick = { vm.changePassword(oldPassword, newPassword) },
                    enabled = oldPassword.isNotBlank() && newPassword.isNotBlank(),
                    colors = ButtonDefaults.buttonColors(containerColor = Amber600),
                ) { Text("Change Password") }
                // Any result message from the view model appears under the button, and nothing
                // shows while it is null.
                ui.passwordMessage?.let { Text(it, fontSize = 12.sp, color = Color(0xFF666666)) }
            }
        }

        // ── Achievements section ──────────────────────────────────
        if (ui.achievements.isNotEmpty()) {
            // The card is shown only when the achievements list is non-empty.
            Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color(0xFFF8F9FA))) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // The header shows unlocked over total. For example, 3 unlocked of 10 reads
                    // "(3/10)".
                    val unlockedCount = ui.achievements.count { it.unlocked }
                    Text("🏆 Achievements ($unlockedCount/${ui.achievements.size})", fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(10.dp))
                    ui.achievements.forEach { ach ->
                        val unlocked = ach.unlocked
                        Row(
                            Modifier.fillMaxWidth().padding(vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            Text(ach.emoji ?: "🏆", fontSize = 22.sp)
                            Spacer(Modifier.width(10.dp))
                            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                                // The label falls back from title to id to an empty string.
                                Text(
                                    ach.title ?: ach.id ?: "",
                                    fontSize = 13.sp,
                                    fontWeight = if (unlocked) FontWeight.Bold else FontWeight.Normal,
                                    color = if (unlocked) Color(0xFF1A1A1A) else Color(0xFF999999),
                                )
                                // isNullOrBlank carries a contract, so description is smart-cast
                                // to a non-null String inside this branch.
                                if (!ach.description.isNullOrBlank()) {
                                    Text(
                                        ach.description,
                                        fontSize = 11.sp,
                                        color = Color(0xFF999999),
                                    )
                                }
                            }
                            // A locked achievement shows a lock. An unlocked one shows a tick only
                            // when unlockedAt is set, and shows no marker when unlockedAt is null.
                            if (!unlocked) {
                                Text("🔒", fontSize = 14.sp, color = Color(0xFFCCCCCC))
                            } else if (ach.unlockedAt != null) {
                                Text("✓", fontSize = 14.sp, fontWeight = FontWeight.Bold, color = Green600)
                            }
                        }
                    }
                }
            }
        }

        // ── Completed Lessons ────────────────────────────────────────
        var completedLessonOrders by remember { mutableStateOf(listOf<Int>()) }
        // Runs once on entry and does the repository calls on the IO dispatcher, then assigns the
        // resulting list to the state.
        LaunchedEffect(Unit) {
            withContext(Dispatchers.IO) {
                // The current list is passed in, so a failed load returns it unchanged instead of
                // clearing the grid.
                val orders = loadCompletedLessons(completedLessonOrders)
                completedLessonOrders = orders
            }
        }
        if (completedLessonOrders.isNotEmpty()) {
            Text("Completed Lessons", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color(0xFF1A1A1A))
            // -1 means no lesson image is open.
            var selAchievementImage by remember { mutableIntStateOf(-1) }
            // The grid has four fixed columns. The max height bounds it, because a lazy grid
            // inside a vertically scrolling column cannot be measured with unbounded height.
            LazyVerticalGrid(
                columns = GridCells.Fixed(4),
                modifier = Modifier.heightIn(max = 400.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // A thumbnail click stores its lesson order, which opens the full-screen view
                // below.
                items(completedLessonOrders) { order ->
                    LazyLessonImageThumb(order) { selAchievementImage = order }
                }
            }
            // The overlay opens only for positive orders, and its close callback resets the
            // selection to -1.
            if (selAchievementImage > 0) {
                FullScreenAchievement(selAchievementImage, "Lesson $selAchievementImage", false) {
                    selAchievementImage = -1
                }
            }
        }
    }
}

/**
 * Shows one square lesson thumbnail that loads its bitmap from the API. It offers a save button
 * once the image is available and calls onClick when tapped.
 */
@Composable
private fun LazyLessonImageThumb(order: Int, onClick: () -> Unit) {
    // Trimming a trailing slash keeps the joined path from doubling it. For example, a base ending
    // in "/" plus order 7 gives "…/api/v1/lessons/image/7".
    val baseUrl = ApiClient.baseUrl.trimEnd('/')
    val imageUrl = "$baseUrl/api/v1/lessons/image/$order"
    val bitmapState = remember { mutableStateOf<Bitmap?>(null) }
    val bitmap by bitmapState
    val ctx = LocalContext.current
    // Keyed on the URL, so a thumbnail reused for another order reloads. loadLessonImage receives
    // the state object and fills it on the IO dispatcher.
    LaunchedEffect(imageUrl) {
        withContext(Dispatchers.IO) {
            loadLessonImage(imageUrl, bitmapState)
        }
    }
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0xFFF0F0F0))
            .clickable { onClick() },
        contentAlignment = Alignment.Center,
    ) {
        // Once the bitmap is set, it fills the square, cropped to fit, with a small save button at
        // its top-left corner that passes the bitmap and lesson order to saveBitmapToGallery.
        // Until then, the lesson number shows as a placeholder.
        if (bitmap != null) {
            Image(
                bitmap = bitmap!!.asImageBitmap(),
                contentDescription = "Lesson $order",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // Download button overlay
            IconButton(
                onClick = {
                    saveBitmapToGallery(ctx, bitmap!!, order)
                },
                modifier = Modifier.align(Alignment.TopStart).size(24.dp).padding(2.dp),
            ) {
                Text("⬇️", fontSize = 14.sp)
            }
        } else {
            // Placeholder while image loads
            Text("$order", fontSize = 14.sp, color = Color(0xFF999999), fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Shows one candidate Chinese name with its pinyin and meaning, using empty text for any key the
 * map lacks.
 */
@Composable
private fun NameCardContent(name: Map<String, String>) {
    Column(Modifier.fillMaxWidth().padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(name["chinese"] ?: "", fontSize = 24.sp, fontWeight = FontWeight.Bold, color = Color(0xFF1A1A1A))
        Text(name["pinyin"] ?: "", fontSize = 13.sp, color = Amber700)
        Text(name["meaning"] ?: "", fontSize = 12.sp, color = Color(0xFF666666), textAlign = TextAlign.Center)
    }
}

/** Orders of the lessons the user has completed; on a failed load the current list stays. */
private suspend fun loadCompletedLessons(current: List<Int>): List<Int> {
    // Lessons are fetched first and progress second. A failure in either returns the caller's
    // current list.
    val lessons = ServiceLocator.lessonsRepository.getLessons().getOrNull() ?: return current
    val progress = ServiceLocator.lessonsRepository.getAllProgress().getOrNull() ?: return current
    // Keeps lessons with a non-null id whose progress entry is marked completed, and drops those
    // with no entry. The result is their orders in ascending order. For example, id a with order 3
    // completed, id b with order 1 not completed and id c with order 2 completed gives [2, 3].
    return lessons.filter { it.id != null && progress[it.id]?.completed == true }.map { it.order }.sorted()
}
