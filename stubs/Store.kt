// Stands in for the backend's database: users, sessions (tokens), and each user's learning state, all in memory,
// plus the small read-only content files under stubs/data (lessons, words, stories, listening, topics, pinyin).
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.security.MessageDigest
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

fun now(): Instant = Instant.now()
fun today(): LocalDate = LocalDate.now(ZoneOffset.UTC)
fun Instant.day(): LocalDate = atZone(ZoneOffset.UTC).toLocalDate()

class XpEvent(val id: String, val action: String, val xp: Int, val at: Instant)
class Mail(val to: String, val subject: String, val link: String)

class Card(val id: String, val chinese: String, var pinyin: String, var english: String, val category: String, val createdAt: Instant) {
    var interval = 0f; var ease = 2.5f; var reps = 0
    var correct = 0; var wrong = 0; var asked = 0
    var nextReview: Instant = createdAt
    val due get() = !nextReview.isAfter(now())
    val mastered get() = interval >= 21f
    fun json() = obj("id" to id, "chinese" to chinese, "pinyin" to pinyin, "english" to english, "category" to category,
        "interval_days" to interval, "ease_factor" to ease, "correct_count" to correct, "wrong_count" to wrong,
        "asked_count" to asked, "next_review" to nextReview.toString(), "created_at" to createdAt.toString())
}

class Msg(val id: String, val role: String, val cn: String, val py: String?, val en: String?, val at: Instant) {
    fun json() = obj("id" to id, "role" to role, "text_chinese" to cn, "text_pinyin" to py, "text_english" to en, "created_at" to at.toString())
}

class Session(val id: String, var title: String, val topic: String?, val mode: String, val createdAt: Instant) {
    var updatedAt: Instant = createdAt
    val messages = mutableListOf<Msg>()
    fun json() = obj("id" to id, "title" to title, "topic" to topic, "mode" to mode, "message_count" to messages.size,
        "created_at" to createdAt.toString(), "updated_at" to updatedAt.toString())
}

class LessonProgress(val lessonId: String) {
    var testCorrect = 0; var testTotal = 0; var testBest = 0f
    var quizCorrect = 0; var quizTotal = 0; var quizBest = 0f
    var attempts = 0; var perfectSpeak = false; var perfectListen = false
    val completedPhrases = sortedSetOf<Int>(); val skippedPhrases = sortedSetOf<Int>()
    val completed get() = testTotal > 0 && testCorrect >= testTotal && quizTotal > 0 && quizCorrect >= quizTotal
    fun json() = obj("lesson_id" to lessonId, "completed" to completed, "test_correct" to testCorrect, "test_total" to testTotal,
        "test_best_pct" to testBest, "quiz_correct" to quizCorrect, "quiz_total" to quizTotal, "quiz_best_pct" to quizBest,
        "attempts" to attempts, "completed_phrases" to completedPhrases.joinToString(",", "[", "]"),
        "skipped_phrases" to skippedPhrases.joinToString(",", "[", "]"), "perfect_speak_run" to perfectSpeak,
        "perfect_listen_run" to perfectListen)
}

/** Per-syllable or per-pair score sums for the Sound Lab. */
class ToneStat { var attempts = 0; var passed = 0; var best = 0; val sum = IntArray(5); val count = IntArray(5) }

class User(val id: String, var email: String, var displayName: String, val createdAt: Instant) {
    var passwordHash: String? = null
    var emailVerified = false; var isAdmin = false; var plan = "free"; var active = true
    var onboardingDone = false; var pinyinTestPassed = false; var guidedIntroCompleted = false
    var onboarding = JsonObject()
    val introsSeen = linkedSetOf<String>()
    var ttsVoice: String? = null; var voiceSpeed = 0.8f
    var chineseName: List<String>? = null            // chinese, pinyin, meaning
    val xp = mutableListOf<XpEvent>()
    val usage = HashMap<String, Int>(); var usageDay: LocalDate = today()
    val lessons = LinkedHashMap<String, LessonProgress>()
    val cards = mutableListOf<Card>()
    val chunkStats = HashMap<String, IntArray>()     // chunk id -> correct, wrong, asked
    val ownChunks = mutableListOf<JsonObject>()
    val stories = mutableListOf<JsonObject>(); val opened = linkedSetOf<String>(); val finished = linkedSetOf<String>()
    val sessions = mutableListOf<Session>()
    val practice = mutableListOf<Pair<String, Int>>() // pronunciation attempts: target, score
    val fails = HashMap<String, Int>()
    val toneScores = LinkedHashMap<String, ToneStat>(); val pairScores = LinkedHashMap<String, ToneStat>()
    val unlocked = HashMap<String, Instant>()
    var listeningTurn = 0
    var talkSession: String? = null

    fun me() = obj("user_id" to id, "email" to email, "display_name" to displayName, "plan" to plan, "is_admin" to isAdmin,
        "email_verified" to emailVerified, "onboarding_done" to onboardingDone, "pinyin_test_passed" to pinyinTestPassed,
        "guided_intro_completed" to guidedIntroCompleted, "intros_seen" to introsSeen.toList())
    fun lesson(id: String) = lessons.getOrPut(id) { LessonProgress(id) }
}

class Store(private val backend: Backend) {
    val users = LinkedHashMap<String, User>()
    private val tokens = HashMap<String, String>()
    private val verifyTokens = HashMap<String, String>()
    val outbox = mutableListOf<Mail>()              // e-mails the stand-in "sent"
    val orders = HashMap<String, JsonObject>()      // PayPal orders and subscriptions, never approved
    val recordings = mutableListOf<JsonObject>()    // admin tone recordings
    private var seq = 0

    fun nextId(prefix: String) = "$prefix${++seq}"
    fun hash(pw: String, salt: String): String =
        MessageDigest.getInstance("SHA-256").digest("$salt:$pw".toByteArray()).joinToString("") { "%02x".format(it) }

    fun createUser(email: String, password: String?, name: String): User {
        val u = User(nextId("u"), email.trim().lowercase(), name, now())
        u.passwordHash = password?.let { hash(it, u.id) }
        users[u.id] = u
        return u
    }
    fun createAdmin(email: String, password: String) = createUser(email, password, "Admin").apply {
        isAdmin = true; emailVerified = true; plan = "admin"; onboardingDone = true
    }
    fun byEmail(email: String) = users.values.firstOrNull { it.email == email.trim().lowercase() }
    fun checkPassword(u: User, pw: String) = u.passwordHash != null && u.passwordHash == hash(pw, u.id)
    fun issueToken(u: User) = randomToken().also { tokens[it] = u.id }
    fun userByToken(t: String) = tokens[t]?.let { users[it] }?.takeIf { it.active }
    fun delete(u: User) { users.remove(u.id); tokens.values.removeIf { it == u.id } }

    /** Sends (records) a verification e-mail whose link is the stand-in's api/v1/auth/verify-email. */
    fun sendVerification(u: User) {
        val t = randomToken(16).also { verifyTokens[it] = u.id }
        outbox += Mail(u.email, "Verify your e-mail", "${backend.baseUrl}api/v1/auth/verify-email?token=$t")
    }
    fun verify(token: String): User? = verifyTokens.remove(token)?.let { users[it] }?.also { it.emailVerified = true }
}

class Entry(val cn: String, val py: String, val en: String)

/** The read-only content under stubs/data, and a small dictionary built from it. */
class Data(private val dir: File) {
    private fun load(name: String) = JsonParser.parseReader(File(dir, name).reader(Charsets.UTF_8))
    val lessons: List<JsonObject> = load("lessons.json").asJsonArray.map { it.o() }
    val words: JsonObject = load("words.json").o()
    val content: JsonObject = load("content.json").o()
    val hsk: List<JsonObject> = words.arr("hsk").mapIndexed { i, e ->
        val a = e.asJsonArray
        obj("id" to i + 1, "hsk_level" to a[0].asInt, "word" to a[1].asString, "pinyin" to a[2].asString, "definition" to a[3].asString,
            "versions" to a[4]) // the HSK versions (2 = 2.0, 3 = 3.0) that have the word at this level
    }
    val topics: Map<String, List<Entry>> = words.getAsJsonObject("topics").entrySet().associate { (k, v) -> k to entries(v.asJsonArray) }
    val chunks: List<JsonObject> = words.arr("chunks").map { it.o() }
    val stories: List<JsonObject> = content.arr("stories").map { it.o() }
    val dict: List<Entry> = buildList {
        hsk.forEach { add(Entry(it.str("word")!!, it.str("pinyin")!!, it.str("definition")!!)) }
        topics.values.forEach { addAll(it) }
        chunks.forEach { add(Entry(it.str("chinese")!!, it.str("pinyin")!!, it.str("english")!!)) }
        lessons.forEach { l -> (l.arr("phrases").toList() + l.getAsJsonObject("dialogue").arr("lines")).forEach { p -> p.o().let { add(Entry(it.str("chinese")!!, it.str("pinyin")!!, it.str("english")!!)) } } }
        stories.forEach { s -> listOf("content_cn", "content_pinyin", "content_en").map { s.str(it).orEmpty().split('\n') }.let { (c, p, e) -> c.indices.forEach { i -> add(Entry(c[i], p.getOrElse(i) { "" }, e.getOrElse(i) { "" })) } } }
        stories.forEach { s -> s.arr("vocab").forEach { v -> v.o().let { add(Entry(it.str("chinese")!!, it.str("pinyin")!!, it.str("english")!!)) } } }
        content.arr("speaktest").forEach { c -> addAll(entries(c.o().arr("words"))) }
        content.arr("speaking_challenges").forEach { add(entry(it.asJsonArray)) }
        (content.arr("tutor_rules").map { it.o() } + content.getAsJsonObject("tutor_default") + content.arr("talk_topics").map { it.o() })
            .forEach { r -> (r.arr("reply").takeIf { it.size() == 3 } ?: r.arr("opener").takeIf { it.size() == 3 })?.let { add(entry(it)) }; addAll(entries(r.arr("suggest"))) }
        add(entry(content.arr("tutor_unheard")))
    }
    private fun entry(a: JsonArray) = Entry(a[0].asString, a[1].asString, a[2].asString)
    private fun entries(a: JsonArray) = a.map { entry(it.asJsonArray) }
}
