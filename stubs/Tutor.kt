// Plain stand-in for what only a hosted AI or speech service can do: tutor replies (REST and the ws/conversation
// WebSocket) come from simple keyword rules on the user's text (stubs/data/content.json), with a small list of known
// corrections; names and story generation are built from the small word lists;
// TTS answers a short generated WAV in base64; transcription of audio answers an empty text, as no speech engine
// runs here; pronunciation, tone and speak scores compare the spoken text the request carries with the target;
// stroke data and drawing checks use a small stroke table. Conversation sessions are kept per user in memory.
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import kotlin.math.abs

private fun Backend.rows(key: String) = data.content.arr(key).map { it.o() }
private fun JsonArray.strings() = map { it.asString }

/** One tutor turn on the user's text, in the ConversationResponse shape (suggestions as {chinese, pinyin, english}). */
fun Backend.tutorTurn(text: String, topicName: String?, opening: Boolean, speed: Float): JsonObject {
    val said = text.trim()
    val fix = rows("corrections").firstOrNull { said.contains(it.str("wrong")!!) }
    val corrected = fix?.let { said.replace(it.str("wrong")!!, it.str("right")!!) }
    val topic = rows("talk_topics").firstOrNull { topicName != null && (it.str("title") == topicName || it.str("id") == topicName) }
    val words = said.lowercase().split(Regex("[^a-z]+")).toSet()
    val rule = rows("tutor_rules").firstOrNull { r -> r.arr("keywords").strings().any { k -> if (k[0] in 'a'..'z') k in words else k in said } }
    val (reply, suggest) = when {
        said.isEmpty() -> data.content.arr("tutor_unheard").strings() to JsonArray()
        opening && topic != null -> topic.arr("opener").strings() to topic.arr("suggest")
        rule != null -> rule.arr("reply").strings() to rule.arr("suggest")
        else -> data.content.getAsJsonObject("tutor_default").let { it.arr("reply").strings() to it.arr("suggest") }
    }
    return obj("text" to said, "pinyin" to Zh.pinyin(data, said), "english" to Zh.english(data, said),
        "correction_needed" to (fix != null), "student_corrected" to corrected, "student_corrected_pinyin" to corrected?.let { Zh.pinyin(data, it) },
        "response" to reply[0], "response_pinyin" to reply[1], "response_english" to reply[2],
        "feedback" to (fix?.str("note") ?: if (said.isEmpty()) "Nothing was recognised." else if (said.any(Zh::isHan)) "Well said!" else "Try answering in Chinese."),
        "suggested_responses" to suggest.map { s -> s.asJsonArray.let { obj("chinese" to it[0].asString, "pinyin" to it[1].asString, "english" to it[2].asString) } },
        "tts_audio" to Media.speech(data, reply[0], speed))
}

/** Records the turn in the session and returns the reply with its session_id. */
private fun Backend.converse(s: Session, text: String, topic: String?, speed: Float): JsonObject {
    val r = tutorTurn(text, topic, s.messages.isEmpty() && topic != null, speed)
    if (text.isNotBlank()) s.messages += Msg(store.nextId("m"), "user", text.trim(), r.str("pinyin"), r.str("english"), now())
    s.messages += Msg(store.nextId("m"), "assistant", r.str("response")!!, r.str("response_pinyin"), r.str("response_english"), now())
    s.updatedAt = now()
    return r.apply { addProperty("session_id", s.id) }
}

private fun Backend.newSession(u: User, title: String, topic: String?, mode: String) =
    Session(store.nextId("s"), title.take(40).ifBlank { "Conversation" }, topic, mode, now()).also { u.sessions += it }
private fun Call.session(id: String) = user.sessions.firstOrNull { it.id == id } ?: throw HttpError(404, "Session not found")

private fun Backend.names(name: String): List<JsonObject> {
    val n = data.words.getAsJsonObject("names")
    val sur = n.getAsJsonObject("surnames").let { m -> m.arr(name.lowercase().firstOrNull { it in 'a'..'z' }?.toString() ?: "w").takeIf { it.size() == 3 } ?: m.arr("w") }.strings()
    val given = n.arr("given").map { it.asJsonArray.strings() }
    val seed = abs(name.lowercase().hashCode())
    return (0 until 3).map { i ->
        val a = given[(seed + i * 5) % given.size]; val b = given[(seed / 7 + i * 3 + 1) % given.size].takeIf { it != a } ?: given[(seed + i * 5 + 1) % given.size]
        obj("chinese" to sur[0] + a[0] + b[0], "pinyin" to "${sur[1].replaceFirstChar { it.uppercase() }} ${a[1]}${b[1]}",
            "meaning" to "${sur[2]}; ${a[2]} and ${b[2]}", "explanation" to "${sur[0]} sounds like your name; ${a[0]}${b[0]} means ${a[2]} and ${b[2]}.")
    }
}

private fun Backend.toneJson(s: String, t: ToneStat) = (1..4).map { if (t.count[it] == 0) 0f else t.sum[it].toFloat() / t.count[it] }.let { acc ->
    obj("syllable" to s, "tone1" to acc[0], "tone2" to acc[1], "tone3" to acc[2], "tone4" to acc[3], "overall" to acc.average().toFloat(),
        "passed" to t.passed, "attempts" to t.attempts,
        "tone1_accuracy" to acc[0], "tone2_accuracy" to acc[1], "tone3_accuracy" to acc[2], "tone4_accuracy" to acc[3],
        "overall_accuracy" to acc.average().toFloat(), "passed_count" to t.passed)
}

internal fun Backend.tutorRoutes() {
    get("api/v1/talk/topics") { obj("topics" to rows("talk_topics").map { t -> t.deepCopy().apply { remove("opener"); remove("suggest") } }) }
    post("api/v1/talk/send") {
        val u = user; val history = body.arr("history"); u.useDaily("conversations")
        val current = u.sessions.firstOrNull { it.id == u.talkSession }.takeIf { history.size() > 0 }
        val s = current ?: newSession(u, body.str("topic_name") ?: body.str("text").orEmpty(), body.str("topic_name"), "talk").also { u.talkSession = it.id }
        converse(s, body.str("text").orEmpty(), body.str("topic_name"), body.get("tts_speed")?.asFloat ?: 0.8f)
    }
    post("api/v1/conversation") {
        val u = user; u.useDaily("conversations")
        val s = body.str("session_id")?.let { session(it) } ?: newSession(u, body.str("topic_name") ?: body.str("text").orEmpty(), body.str("topic_name"), body.str("mode") ?: "normal")
        converse(s, body.str("text").orEmpty(), body.str("topic_name"), body.get("tts_speed")?.asFloat ?: 1f)
    }
    post("api/v1/voice") { // the audio would go to a speech engine; none runs here, so the text heard is empty
        val u = user; u.useDaily("conversations")
        val s = body.str("session_id")?.let { session(it) } ?: newSession(u, body.str("topic_name").orEmpty(), body.str("topic_name"), body.str("mode") ?: "learning")
        converse(s, "", body.str("topic_name"), body.get("tts_speed")?.asFloat ?: 1f)
    }
    post("api/v1/voice/transcribe") { user; obj("text" to "", "pinyin" to "", "english" to "") }
    post("api/v1/tts") {
        val text = body.str("text")?.trim().orEmpty().ifEmpty { throw HttpError(400, "text is required") }
        obj("audio" to Media.speech(data, text, body.get("speed")?.asFloat ?: 1f))
    }
    post("api/v1/conversation/reset") { user.talkSession = null; status("Conversation reset") }
    get("api/v1/conversation/sessions") {
        user.sessions.sortedByDescending { it.updatedAt }.take(q("limit")?.toIntOrNull() ?: 50).map { it.json() }
    }
    get("api/v1/conversation/sessions/{sessionId}") { session(p("sessionId")).let { s -> obj("session_id" to s.id, "messages" to s.messages.map { it.json() }) } }
    delete("api/v1/conversation/sessions/{sessionId}") {
        val s = session(p("sessionId")); user.sessions.remove(s); if (user.talkSession == s.id) user.talkSession = null
        status("Session deleted")
    }
    post("api/v1/lessons/practice") {
        val u = user; val target = body.str("target_chinese").orEmpty()
        val tpy = body.str("target_pinyin").orEmpty().ifEmpty { Zh.pinyin(data, target) }
        val idx = body.int("phrase_index", -1)
        if (body.bool("skip")) {
            body.str("lesson_id")?.let { if (idx >= 0) u.lesson(it).skippedPhrases += idx }
            return@post obj("target" to target, "target_pinyin" to tpy, "passed" to false, "feedback" to "Skipped", "can_skip" to true,
                "skipped_words" to listOf(obj("word" to target, "pinyin" to tpy, "phrase_index" to idx)))
        }
        val said = body.str("text").orEmpty()
        val score = Zh.similarity(said, target); val passed = score >= 60
        val want = target.filter(Zh::isHan); val got = Zh.digitsToHan(said).filter(Zh::isHan)
        val wantPy = Zh.tones(data, want); val gotPy = Zh.tones(data, got)
        val toneErr = wantPy.indices.filter { i -> gotPy.getOrNull(i)?.let { it.first == wantPy[i].first && it.second != wantPy[i].second } == true }
        u.fails[target] = if (passed) 0 else (u.fails[target] ?: 0) + 1
        u.practice += target to score
        obj("target" to target, "target_pinyin" to tpy, "student_said" to said, "student_pinyin" to Zh.pinyin(data, said),
            "similarity_score" to score.toFloat(), "passed" to passed,
            "tone_errors" to toneErr.map { "${want[it]}: said tone ${gotPy[it].second}, expected tone ${wantPy[it].second}" },
            "sound_errors" to want.indices.filter { it !in toneErr && want[it] !in got }.map { "${want[it]} (${wantPy.getOrNull(it)?.first ?: "?"})" },
            "correct_parts" to want.filter { it in got }.map { it.toString() }, "wrong_parts" to want.filter { it !in got }.map { it.toString() },
            "feedback" to when { said.isBlank() -> "Nothing was recognised. Try again a little louder."; passed -> "Good pronunciation!"; else -> "Not quite. Listen again and repeat." },
            "tip" to if (toneErr.isNotEmpty()) "Watch the tones." else null, "recording_id" to store.nextId("rec"),
            "consecutive_fails" to u.fails[target], "can_skip" to ((u.fails[target] ?: 0) >= 3))
    }
    post("api/v1/listening/check-spoken") {
        user
        obj("correct" to false, "heard" to "", "feedback" to "Nothing was recognised from the recording.", "expected" to body.str("correct_answer"))
    }

    get("api/v1/tone-assessment/scores") {
        obj("tone_scores" to user.toneScores.mapValues { (s, t) -> toneJson(s, t) },
            "pair_scores" to user.pairScores.mapValues { (l, t) ->
                obj("pair_label" to l, "accuracy" to if (t.attempts == 0) 0f else t.sum[0].toFloat() / t.attempts, "best_score" to t.best.toFloat(),
                    "attempts" to t.attempts, "is_final" to if (t.best >= 70) 1 else 0)
            })
    }
    get("api/v1/tone-assessment/progress") {
        obj("syllables" to user.toneScores.map { (s, t) -> toneJson(s, t) }, "total_practiced" to user.toneScores.values.sumOf { it.attempts })
    }
    post("api/v1/tone-assessment/submit-all-at-once") {
        val u = user; val syl = Zh.plain(body.str("syllable").orEmpty()).ifEmpty { throw HttpError(400, "syllable is required") }
        u.useDaily("tones")
        val heard = Zh.tones(data, body.str("text").orEmpty())
        val results = (1..4).map { t ->
            val h = heard.getOrNull(t - 1)
            val acc = when { h == null -> 0; h.second == t && h.first == syl -> 100; h.second == t -> 70; h.first == syl -> 30; else -> 0 }
            obj("accuracy" to acc, "passed" to (acc >= 70), "detected_tone" to (h?.second?.takeIf { it in 1..4 } ?: 0), "said_phoneme" to (h?.first ?: ""),
                "acoustic_score" to acc, "expected_tone" to t, "position" to t - 1,
                "feedback" to when { h == null -> "Not heard"; acc == 100 -> "Correct"; h.second != t -> "Heard tone ${h.second}, expected tone $t"; else -> "Right tone, different sound (${h.first})" })
        }
        val correct = results.count { it.bool("passed") }
        u.toneScores.getOrPut(syl) { ToneStat() }.apply {
            attempts++; if (correct >= 3) passed++
            results.forEach { r -> sum[r.int("expected_tone")] += r.int("accuracy"); count[r.int("expected_tone")]++ }
        }
        obj("results" to results, "correct_count" to correct, "overall_accuracy" to results.sumOf { it.int("accuracy") } / 4,
            "overall_passed" to (correct >= 3), "score_id" to store.nextId("ts"))
    }
    post("api/v1/tone-assessment/check-pair") {
        val u = user; u.useDaily("tones")
        val target = body.str("target_text", "targetText").orEmpty(); val said = body.str("student_said", "studentSaid").orEmpty()
        val score = Zh.similarity(said, target)
        val label = body.str("pinyin")?.takeIf { it.isNotBlank() } ?: target
        u.pairScores.getOrPut(label) { ToneStat() }.apply { attempts++; sum[0] += score; best = maxOf(best, score); if (score >= 70) passed++ }
        obj("similarity_score" to score, "passed" to (score >= 70), "student_said" to said, "student_pinyin" to Zh.pinyin(data, said),
            "feedback" to when { said.isBlank() -> "Nothing was recognised."; score >= 70 -> "Clear difference, well done!"; else -> "Listen to both words again and compare." },
            "tip" to "Say $target slowly and exaggerate the tone.")
    }

    post("api/v1/profile/chinese-name") {
        val u = user
        mapOf("names" to names(body.str("name")?.takeIf { it.isNotBlank() } ?: u.displayName), "picked" to (u.chineseName != null),
            "chinese_name" to u.chineseName?.get(0), "chinese_name_pinyin" to u.chineseName?.get(1), "chinese_name_meaning" to u.chineseName?.get(2))
    }
    post("api/v1/profile/chinese-name/pick") {
        val cn = body.str("chinese")?.trim().orEmpty().ifEmpty { throw HttpError(400, "chinese is required") }
        user.chineseName = listOf(cn, body.str("pinyin").orEmpty(), body.str("meaning").orEmpty())
        mapOf("status" to "ok", "chinese_name" to cn, "chinese_name_pinyin" to user.chineseName!![1], "chinese_name_meaning" to user.chineseName!![2])
    }
    post("api/stories/generate") {
        val u = user; val topic = body.str("topic").orEmpty().trim(); val level = body.str("level") ?: "beginner"
        val words = topicWords(topic).ifEmpty { throw HttpError(404, "No words found for \"$topic\"") }.shuffled()
        u.useDaily("stories")
        val n = when (level) { "advanced" -> 7; "intermediate" -> 5; else -> 3 }
        val lines = (0 until data.content.arr("story_templates").size()).shuffled().take(n).mapIndexed { i, t ->
            val tpl = data.content.arr("story_templates")[t].asJsonArray.strings(); val w = words[i % words.size]
            listOf(tpl[0].replace("{w}", w.cn), tpl[1].replace("{p}", w.py), tpl[2].replace("{e}", w.en))
        }
        storyDetail(obj("id" to store.nextId("gen"), "title" to "A story about ${topic.ifEmpty { "words" }}", "title_cn" to "${words[0].cn}的故事",
            "level" to level, "content_cn" to lines.joinToString("\n") { it[0] }, "content_pinyin" to lines.joinToString("\n") { it[1] },
            "content_en" to lines.joinToString("\n") { it[2] }, "author" to "AI tutor (stand-in)"))
    }
    get("api/v1/writing/char-stroke/{char}") {
        val c = p("char"); val s = data.words.getAsJsonObject("strokes").arr(c).takeIf { it.size() == 2 } ?: throw HttpError(404, "No stroke data for $c")
        obj("char" to c, "stroke_count" to s[0].asInt, "radical" to s[1].asString,
            "tips" to "${s[0].asInt} strokes. Start with the radical ${s[1].asString}; write top to bottom, left to right.")
    }
    post("api/v1/writing/check-drawing") {
        user; val target = body.str("target").orEmpty()
        if (body.str("image").isNullOrBlank()) throw HttpError(400, "image is required")
        val ref = data.words.getAsJsonObject("strokes").arr(target).takeIf { it.size() == 2 }?.get(0)?.asInt
        val drawn = body.get("stroke_count")?.takeIf { !it.isJsonNull }?.asInt
        val score = if (ref == null || drawn == null) 50f else maxOf(0f, 100f - 25f * abs(ref - drawn))
        obj("score" to score, "grade" to when { score >= 90 -> "excellent"; score >= 70 -> "good"; score >= 50 -> "fair"; else -> "try again" },
            "target" to target, "ref_strokes" to ref, "user_strokes" to drawn, "ocr_match" to false, "ocr_confidence" to 0f, "ocr_text" to null)
    }
}

/** ws/conversation: token first, then text/voice/ping/reset/settings frames, answered in the types ConversationWebSocket reads. */
class TutorSocket(private val b: Backend) : WebSocketListener() {
    var user: User? = null; private set
    private var session: Session? = null; private var socket: WebSocket? = null
    private var topic: String? = null; private var speed = 1f

    override fun onOpen(webSocket: WebSocket, response: okhttp3.Response) { socket = webSocket; b.tutorSockets += this }
    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) { b.tutorSockets -= this }
    override fun onFailure(webSocket: WebSocket, t: Throwable, response: okhttp3.Response?) { b.tutorSockets -= this }

    /** Pushes the tutor's voice_result on [text] as if it was heard on this socket (for a test to push one). */
    fun push(text: String) = onMessage(socket!!, gson.toJson(obj("type" to "text", "payload" to text)))

    override fun onMessage(webSocket: WebSocket, text: String) {
        val out = synchronized(b.store) {
            try { handle(text) } catch (e: HttpError) { listOf(obj("type" to "error", "detail" to e.message)) }
            catch (e: Exception) { listOf(obj("type" to "error", "detail" to "Bad message: ${e.message}")) }
        }
        out.forEach { webSocket.send(gson.toJson(it)) }
    }
    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null) }

    private fun handle(text: String): List<JsonObject> {
        val m = JsonParser.parseString(text).asJsonObject
        val u = user ?: return listOf(m.str("token")?.let { b.store.userByToken(it) }?.let { user = it; obj("type" to "connected", "client_id" to b.store.nextId("client-")) }
            ?: obj("type" to "error", "detail" to if (m.has("token")) "Invalid or expired token" else "Not authenticated"))
        return when (m.str("type")) {
            "ping" -> listOf(obj("type" to "pong"))
            "reset" -> { session = null; listOf(obj("type" to "reset_done")) }
            "settings" -> {
                val p = m.getAsJsonObject("payload") ?: JsonObject()
                topic = p.str("topic_name")?.takeIf { it.isNotBlank() }; speed = p.get("tts_speed")?.asFloat ?: speed
                listOf(obj("type" to "settings_updated"))
            }
            "text", "voice" -> {
                val said = if (m.str("type") == "text") m.str("payload").orEmpty() else "" // no speech engine: the voice is heard as nothing
                u.useDaily("conversations")
                val fresh = session == null
                val s = session ?: b.newSession(u, topic ?: said, topic, m.str("mode") ?: "normal").also { session = it }
                val r = b.converse(s, said, topic, speed)
                r.add("suggested_responses", tree(r.arr("suggested_responses").map { it.o().str("chinese") }))
                r.addProperty("type", "voice_result")
                listOfNotNull(if (fresh) obj("type" to "session_created", "session_id" to s.id) else null,
                    if (m.str("type") == "voice") obj("type" to "transcription", "text" to "") else null, r)
            }
            else -> listOf(obj("type" to "error", "detail" to "Unknown message type: ${m.str("type")}"))
        }
    }
}
