/*
 * Shows a five-page swipeable introduction to lessons, each page a FactCard with an emoji, a
 * title, fact lines and a highlighted line over a dark backdrop. LessonsIntroScreen owns the pager
 * state and stacks three layers in one Box: the pager, a row of page dots, and a Skip button, with
 * later children drawn over earlier ones. FactCard keeps its own visibility flag and reveals its
 * content with a delayed fade and slide each time it enters composition. The caller's onDismiss is
 * reached from two places: the Skip button on every page and the Start Lesson button on the last
 * page only.
 */
package chat.ailingo.nativeapp.ui.screens.lessons

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import chat.ailingo.nativeapp.ui.theme.amber600
import kotlinx.coroutines.delay

/**
 * Lessons intro.
 * Swipeable pages with mind-blowing Chinese facts.
 */
@Composable
fun LessonsIntroScreen(onDismiss: () -> Unit) {
    // The page count of 5 is repeated in the when branches and in repeat(5) for the dots, so all
    // three must change together; a page index with no when branch renders an empty page, and a
    // different dot count no longer matches the pages.
    val pagerState = rememberPagerState { 5 }
    val scope = rememberCoroutineScope()
    // Sets the root box's height to the screen height from the current configuration rather than
    // filling the parent's height, while the width still fills the parent.
    val screenHeight = LocalConfiguration.current.screenHeightDp.dp
    // Every page gradient below ends in this same color, so the page backgrounds and the backdrop
    // share one base color.
    Box(
        Modifier
            .fillMaxWidth()
            .height(screenHeight)
            .background(Color(0xFF0A0E1A)),
    ) {
        // Swipeable pages
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
        ) { page ->
            when (page) {
                // Each branch passes fixed copy and a two-color top-to-bottom gradient, and only
                // the last branch sets isLast and onStart.
                0 -> FactCard(
                    emoji = "\uD83C\uDDE8\uD83C\uDDF3",
                    title = "One Language to Rule Them All",
                    facts = listOf(
                        "China has 302 living languages.",
                        "A person from Shanghai and a person from Guangzhou can't understand a WORD the other says.",
                        "But hand them both a newspaper — they read the exact same text perfectly.",
                    ),
                    highlight = "One writing system. Hundreds of spoken languages. No other civilization pulled this off.",
                    gradient = listOf(Color(0xFF1A0A2E), Color(0xFF0A0E1A)),
                )

                1 -> FactCard(
                    emoji = "\uD83D\uDC22",
                    title = "The Oldest Living Writing",
                    facts = listOf(
                        "Chinese characters have been in continuous use for 3,400 years.",
                        "Egyptian hieroglyphs died. Sumerian cuneiform died.",
                        "Chinese characters survived every dynasty, revolution, and iPhone update.",
                    ),
                    highlight = "You're about to learn the writing system that outlasted everything.",
                    gradient = listOf(Color(0xFF0A2818), Color(0xFF0A0E1A)),
                )

                2 -> FactCard(
                    emoji = "✍️",
                    title = "Why Pinyin Exists",
                    facts = listOf(
                        "In 1958, a 52-year-old banker named Zhou Youguang created a way to spell Chinese with Latin letters.",
                        "Mao originally wanted to REPLACE characters entirely with this alphabet.",
                        "They abandoned the plan when they realized Chinese has too many homophones.",
                    ),
                    highlight = "Zhou lived to 111 years old. He saw his system go from typewriters to smartphones.",
                    gradient = listOf(Color(0xFF1A1A0A), Color(0xFF0A0E1A)),
                )

                3 -> FactCard(
                    emoji = "\uD83C\uDFB5",
                    title = "Why Tones Exist",
                    facts = listOf(
                        "English has ~15,000 possible syllables.",
                        "Chinese has ~400. That's it. Four hundred sounds for an entire language.",
                        "So how do you make enough words? Multiply by 4. Each syllable gets 4 tones — 4 different meanings.",
                    ),
                    highlight = "Call your mother (妈 mā) a horse (马 mǎ) and you'll understand why tones matter.",
                    gradient = listOf(Color(0xFF0A1628), Color(0xFF0A0E1A)),
                )

                // This is the only page that shows Start Lesson, and its onStart is the same
                // onDismiss that Skip calls, so finishing the intro and skipping it end it the
                // same way.
                4 -> FactCard(
                    emoji = "\uD83C\uDF89",
                    title = "No Grammar Headaches",
                    facts = listOf(
                        "Chinese has NO conjugation. No tenses. No plurals. No gendered nouns. No articles.",
                        "The word \"go\" is 去 (qù). Yesterday go? 昨天去. Tomorrow go? 明天去. Same word.",
                        "If you survived English grammar, Chinese grammar is a vacation.",
                    ),
                    highlight = "Context does the work. Your brain will thank you.",
                    gradient = listOf(Color(0xFF1A0820), Color(0xFF0A0E1A)),
                    isLast = true,
                    onStart = onDismiss,
                )
            }
        }

        // Page dots
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 32.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The dot for pagerState.currentPage is 10dp and amber600, and every other dot is 6dp
            // and 30% white. Reading currentPage here recomposes the row whenever the current page
            // changes, so moving from page 1 to page 2 shrinks the second dot and enlarges the
            // third.
            repeat(5) { index ->
                Box(
                    Modifier
                        .size(if (pagerState.currentPage == index) 10.dp else 6.dp)
                        .clip(CircleShape)
                        .background(
                            if (pagerState.currentPage == index) amber600
                            else Color.White.copy(alpha = 0.3f),
                        ),
                )
            }
        }

        // Skip button
        TextButton(
            onClick = onDismiss,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(16.dp),
        ) {
            // Skip shows on every page, including the last, because it sits outside the pager at
            // the top end of the box.
            Text("Skip", color = Color.White.copy(alpha = 0.5f))
        }
    }
}

/**
 * Lays out one page: emoji, title, each fact followed by a 10dp gap, a tinted highlight card, and
 * on the last page a Start Lesson button. The content starts hidden and is revealed by the card's
 * own animation, so each page instance runs its entrance independently of the pager.
 */
@Composable
private fun FactCard(
    emoji: String,
    title: String,
    facts: List<String>,
    highlight: String,
    gradient: List<Color>,
    isLast: Boolean = false,
    onStart: (() -> Unit)? = null,
) {
    // Held by remember, so the flag lasts only while this card stays in composition; if the pager
    // drops the page and later composes it again, the flag starts false and the entrance plays
    // again.
    var visible by remember { mutableStateOf(false) }
    // Keyed on Unit, so it runs once per entry into composition: it waits 300ms, then flips
    // visible and starts the enter animation. If the card leaves composition before the delay
    // ends, the coroutine is cancelled and visible is never set.
    LaunchedEffect(Unit) { delay(300); visible = true }

    Box(
        Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(gradient))
            .padding(32.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The fade and the slide run together over 600ms, and the slide starts a quarter of the
        // content's height below its final spot; for example, content 400px tall starts 100px
        // lower and rises into place.
        AnimatedVisibility(
            visible = visible,
            enter = fadeIn(tween(600)) + slideInVertically(tween(600)) { it / 4 },
        ) {
            // The column is centered horizontally by its own alignment and vertically by the Box's
            // contentAlignment, inside the 32dp padding.
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Emoji hero
                Text(emoji, fontSize = 64.sp)
                Spacer(Modifier.height(16.dp))

                // Title
                Text(
                    title,
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(20.dp))

                // Fact bullets
                facts.forEach { fact ->
                    Text(
                        fact,
                        color = Color.White.copy(alpha = 0.8f),
                        fontSize = 15.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 22.sp,
                    )
                    Spacer(Modifier.height(10.dp))
                }

                // Adds to the 10dp spacer left after the last fact, giving an 18dp gap above the
                // highlight card.
                Spacer(Modifier.height(8.dp))

                // Highlight box
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = amber600.copy(alpha = 0.15f)),
                ) {
                    // The text uses amber600 at full opacity over the same color at 15% alpha in
                    // the card's container.
                    Text(
                        highlight,
                        modifier = Modifier.padding(16.dp),
                        color = amber600,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                        lineHeight = 20.sp,
                    )
                }

                // Start button (last page only)
                if (isLast && onStart != null) {
                    // The button needs both isLast and a non-null onStart, so a card given isLast
                    // without onStart shows no button. The 24dp spacer sits inside the check, so
                    // pages without the button end at the highlight card.
                    Spacer(Modifier.height(24.dp))
                    Button(
                        onClick = onStart,
                        modifier = Modifier.fillMaxWidth().height(52.dp),
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = amber600),
                    ) {
                        Text("Start Lesson", fontWeight = FontWeight.Bold, fontSize = 16.sp)
                    }
                }
            }
        }
    }
}
