// Stands in for the backend's learning services: lessons (from stubs/data/lessons.json) with saved progress and
// scored quizzes, flashcards with spaced review, HSK words, chunks, stories, listening exercises, the pinyin chart,
// speak tests and writing words, on each user's in-memory state. Lesson images and pinyin audio are generated
// (see Media in Chinese.kt).
package stubs.backend

import com.google.gson.JsonObject
import java.time.Duration

private fun Backend.lesson(id: String) = data.lessons.firstOrNull { it.str("id") == id } ?: throw HttpError(404, "Lesson not found")
private fun JsonObject.phrases() = arr("phrases").map { it.o() }
private fun indices(s: String?) = Regex("\\d+").findAll(s.orEmpty()).map { it.value.toInt() }.toList()
fun com.google.gson.JsonArray.at(i: Int) = if (i in 0 until size()) get(i) else null
fun Entry.json() = obj("chinese" to cn, "pinyin" to py, "english" to en)

private fun Call.card(id: String) = user.cards.firstOrNull { it.id == id } ?: throw HttpError(404, "Flashcard not found")

/** SM-2 style review: scores below 3 reset the card, higher ones grow its interval. */
private fun Card.review(score: Int) {
    asked++
    if (score < 3) { wrong++; reps = 0; interval = 0f; nextReview = now().plus(Duration.ofMinutes(10)) } else {
        correct++; reps++
        interval = when (reps) { 1 -> 1f; 2 -> 6f; else -> interval * ease }
        nextReview = now().plus(Duration.ofMinutes((interval * 1440).toLong()))
    }
    ease = (ease + 0.1f - (5 - score) * (0.08f + (5 - score) * 0.02f)).coerceAtLeast(1.3f)
}

private fun Backend.newCard(u: User, cn: String, py: String?, en: String?, cat: String) = Card(store.nextId("f"), cn,
    py?.takeIf { it.isNotBlank() } ?: Zh.pinyin(data, cn), en?.takeIf { it.isNotBlank() } ?: Zh.english(data, cn), cat, now()).also { u.cards += it }

/** Words for a topic: the topic list, else dictionary entries whose meaning names it. */
fun Backend.topicWords(topic: String): List<Entry> {
    val t = topic.trim().lowercase()
    return data.topics[t] ?: data.topics.entries.firstOrNull { t in it.key || it.key in t }?.value
        ?: data.dict.filter { e -> t.isNotEmpty() && e.en.lowercase().split(Regex("[^a-z]+")).contains(t) }.distinctBy { it.cn }
}

private fun Backend.allChunks(u: User) = data.chunks + u.ownChunks
private fun chunkJson(c: JsonObject, u: User): JsonObject {
    val s = u.chunkStats[c.str("id")] ?: IntArray(3)
    return c.deepCopy().apply { addProperty("correct_count", s[0]); addProperty("wrong_count", s[1]); addProperty("asked_count", s[2]) }
}

fun Backend.storyDetail(s: JsonObject) = obj("id" to s.str("id"), "title" to s.str("title"), "title_cn" to s.str("title_cn"),
    "level" to s.str("level"), "word_count" to s.str("content_cn").orEmpty().count { Zh.isHan(it) }, "content_cn" to wordTags(s.str("content_cn"), "\\p{IsHan}"),
    "content_pinyin" to wordTags(s.str("content_pinyin"), "\\p{L}+"), "content_en" to s.str("content_en"), "author" to s.str("author"))
/** Marks each character / pinyin syllable as a word (<w>…</w>), the form the app's reader pairs for tone colours. */
private fun wordTags(text: String?, unit: String) = text?.takeIf { "<w>" !in it }?.replace(Regex(unit), "<w>$0</w>") ?: text
private fun Call.story(id: String) = (backend.data.stories + user.stories).firstOrNull { it.str("id") == id } ?: throw HttpError(404, "Story not found")

internal fun Backend.learningRoutes() {
    // ── Lessons ──
    get("api/v1/lessons") {
        data.lessons.filter { q("difficulty") == null || it.str("difficulty") == q("difficulty") }.map { l ->
            obj("id" to l.str("id"), "title" to l.str("title"), "title_cn" to l.str("title_cn"), "emoji" to l.str("emoji"),
                "difficulty" to l.str("difficulty"), "description" to l.str("description"), "phrase_count" to l.arr("phrases").size(),
                "order" to l.int("order"), "topic" to l.str("topic"))
        }
    }
    get("api/v1/lessons/progress/all") { user.lessons.mapValues { it.value.json() } }
    get("api/v1/lessons/image/{n}", open = true) {
        val n = p("n").toIntOrNull()?.takeIf { it > 0 } ?: throw HttpError(404, "No such image")
        Reply(Media.png(n), "image/png")
    }
    get("api/v1/lessons/{lessonId}") {
        lesson(p("lessonId")).deepCopy().apply {
            addProperty("phrase_count", arr("phrases").size())
            add("grammar_sections", tree(arr("key_grammar").map { it.o().str("point") }))
            remove("order"); remove("topic")
        }
    }
    get("api/v1/lessons/{lessonId}/quiz") {
        val l = lesson(p("lessonId")); val ph = l.phrases()
        val others = data.lessons.flatMap { it.phrases() }.map { it.str("english")!! }.distinct()
        obj("lesson_id" to l.str("id"), "questions" to ph.mapIndexed { i, x ->
            obj("phrase_index" to i, "phrase_chinese" to x.str("chinese"), "phrase_pinyin" to x.str("pinyin"), "correct_english" to x.str("english"),
                "distractors" to (ph.map { it.str("english")!! } + others).distinct().filter { it != x.str("english") }.shuffled().take(3))
        })
    }
    post("api/v1/lessons/{lessonId}/quiz/submit") {
        val l = lesson(p("lessonId")); val ph = l.phrases()
        val results = body.arr("answers").map { a ->
            val i = a.o().int("phrase_index", -1); val right = ph.getOrNull(i)?.str("english")
            obj("phrase_index" to i, "correct" to (right != null && right.equals(a.o().str("selected_english")?.trim(), true)), "correct_answer" to right)
        }
        val correct = results.count { it.bool("correct") }; val total = ph.size
        val pct = if (total == 0) 0f else 100f * correct / total
        user.lesson(l.str("id")!!).apply { attempts++; if (correct >= quizCorrect) { quizCorrect = correct; quizTotal = total }; quizBest = maxOf(quizBest, pct) }
        obj("lesson_id" to l.str("id"), "correct" to correct, "total" to total, "pct" to pct, "passed" to (pct >= 70f), "results" to results)
    }
    post("api/v1/lessons/progress") {
        val id = body.str("lesson_id").orEmpty(); lesson(id)
        val correct = body.int("correct"); val total = body.int("total")
        val pct = if (total > 0) 100f * correct / total else 0f
        val perfect = total > 0 && correct == total && body.bool("perfect_run") // only the save that ends a run says whether it was perfect
        user.lesson(id).apply {
            attempts++
            if (body.str("mode") == "quiz") { if (correct >= quizCorrect || total != quizTotal) { quizCorrect = correct; quizTotal = total }; quizBest = maxOf(quizBest, pct); perfectListen = perfectListen || perfect }
            else if (body.str("mode") != "phrases") { if (correct >= testCorrect || total != testTotal) { testCorrect = correct; testTotal = total }; testBest = maxOf(testBest, pct); perfectSpeak = perfectSpeak || perfect }
            completedPhrases += indices(body.str("completed_phrases"))
        }.json()
    }

    // ── Flashcards ──
    get("api/v1/flashcards") { user.cards.filter { q("category") == null || it.category == q("category") }.map { it.json() } }
    post("api/v1/flashcards") {
        val cn = body.str("chinese")?.trim().orEmpty().ifEmpty { throw HttpError(400, "chinese is required") }
        user.checkFlashcardLimit(1)
        newCard(user, cn, body.str("pinyin"), body.str("english"), body.str("category") ?: "general").json()
    }
    get("api/v1/flashcards/deck") { obj("deck" to user.cards.map { it.json() }, "total" to user.cards.size) }
    get("api/v1/flashcards/next") { obj("card" to user.cards.filter { it.due }.minByOrNull { it.nextReview }?.json()) }
    post("api/v1/flashcards/review") {
        val score = body.int("score", -1).takeIf { it in 0..5 } ?: throw HttpError(400, "score must be 0-5")
        val c = card(body.str("card_id").orEmpty()); c.review(score)
        status("Review saved", "card" to c.json())
    }
    delete("api/v1/flashcards/{cardId}") { user.cards.remove(card(p("cardId"))); status("Flashcard deleted") }
    get("api/v1/flashcards/stats/summary") {
        obj("total" to user.cards.size, "reviewed" to user.cards.count { it.asked > 0 }, "due" to user.cards.count { it.due },
            "vault_count" to user.cards.count { it.mastered })
    }
    post("api/v1/flashcards/stats/batch") {
        var n = 0
        body.arr("updates").forEach { e ->
            val x = e.o()
            user.cards.filter { it.chinese == x.str("chinese") }.forEach { c -> c.correct += x.int("correct"); c.wrong += x.int("wrong"); c.asked += x.int("asked"); n++ }
        }
        status("Updated $n cards")
    }
    get("api/v1/flashcards/quiz/generate") {
        val cards = user.cards
        if (cards.size < 2) throw HttpError(400, "Add at least 2 flashcards to take a quiz")
        user.useDaily("quizzes")
        val picked = (cards.filter { it.due }.shuffled() + cards.filter { !it.due }.shuffled()).take(10)
        obj("questions" to picked.map { c ->
            val options = (cards.filter { it.english != c.english }.shuffled().distinctBy { it.english }.take(3) + c).shuffled()
            obj("id" to c.id, "chinese" to c.chinese, "pinyin" to c.pinyin, "correct_english" to c.english,
                "options" to options.map { obj("chinese" to it.chinese, "pinyin" to it.pinyin, "english" to it.english) })
        }, "total" to picked.size)
    }
    get("api/v1/hsk/weak-words") {
        user.cards.filter { it.wrong > 0 }.sortedByDescending { it.wrong.toFloat() / maxOf(1, it.asked) }.take(20).map { it.json() }
    }
    post("api/v1/flashcards/bulk-generate") {
        val u = user; val have = u.cards.map { it.chinese }.toSet()
        val topic = body.str("topic").orEmpty()
        val words = topicWords(topic).filter { it.cn !in have }.take(body.int("count", 10).coerceIn(1, 50))
        if (words.isEmpty()) throw HttpError(404, "No new words found for \"$topic\"")
        u.checkFlashcardLimit(words.size)
        val made = words.map { newCard(u, it.cn, it.py, it.en, topic.lowercase()) }
        obj("cards" to made.map { it.json() }, "generated" to made.size)
    }
    get("api/v1/hsk/words") {
        val level = q("level")?.toIntOrNull() ?: 1
        val version = q("version")?.toIntOrNull() ?: 2
        val words = data.hsk.filter { it.int("hsk_level") == level && it.arr("versions").any { v -> v.asInt == version } }
        obj("level" to level, "level_name" to "HSK $level", "total_words" to words.size, "words" to words)
    }

    // ── Chunks ──
    get("api/chunks") {
        val list = allChunks(user).filter { q("category") == null || it.str("category") == q("category") }.map { chunkJson(it, user) }
        when (q("order")) {
            "random" -> list.shuffled()
            "weakest" -> list.sortedByDescending { it.int("wrong_count") - it.int("correct_count") }
            "new", "least_practiced" -> list.sortedBy { it.int("asked_count") }
            else -> list
        }
    }
    get("api/chunks/categories") {
        allChunks(user).groupingBy { it.str("category").orEmpty() }.eachCount().map { (k, v) -> obj("category" to k, "count" to v) }
    }
    get("api/chunks/next") {
        obj("chunk" to allChunks(user).map { chunkJson(it, user) }
            .minWithOrNull(compareBy<JsonObject> { it.int("asked_count") }.thenByDescending { it.int("wrong_count") }))
    }
    get("api/chunks/stats/summary") {
        val all = allChunks(user); val studied = all.count { (user.chunkStats[it.str("id")]?.get(2) ?: 0) > 0 }
        obj("total" to all.size, "studied" to studied, "pct" to if (all.isEmpty()) 0f else 100f * studied / all.size,
            "categories" to all.groupingBy { it.str("category").orEmpty() }.eachCount().map { (k, v) -> obj("category" to k, "count" to v) })
    }
    post("api/chunks/stats/batch") {
        val ids = allChunks(user).mapNotNull { it.str("id") }.toSet()
        val known = array.map { it.o() }.filter { it.str("id") in ids }
        known.forEach { x ->
            val s = user.chunkStats.getOrPut(x.str("id")!!) { IntArray(3) }
            s[0] += x.int("correct_count"); s[1] += x.int("wrong_count"); s[2] += x.int("asked_count")
        }
        status("Updated ${known.size} chunks")
    }
    post("api/chunks/bulk-generate") {
        val topic = body.str("topic").orEmpty(); val have = allChunks(user).map { it.str("chinese") }.toSet()
        val made = topicWords(topic).filter { it.cn !in have }.take(body.int("count", 10).coerceIn(1, 50)).map { e ->
            obj("id" to store.nextId("uc"), "chinese" to e.cn, "pinyin" to e.py, "english" to e.en, "category" to topic.lowercase(),
                "breakdown" to null, "usage_note" to null, "difficulty" to "beginner").also { user.ownChunks += it }
        }
        obj("created" to made.size, "message_en" to "Added ${made.size} chunks about $topic", "message_cn" to "添加了${made.size}个词块",
            "chunks" to made.map { chunkJson(it, user) })
    }

    // ── Stories ──
    get("api/stories") {
        val list = (data.stories + user.stories).filter { q("level") == null || it.str("level") == q("level") }
        obj("stories" to list.map { s ->
            obj("id" to s.str("id"), "title" to s.str("title"), "title_cn" to s.str("title_cn"), "level" to s.str("level"),
                "hsk_level" to s.get("hsk_level")?.asInt, "word_count" to s.str("content_cn").orEmpty().count { Zh.isHan(it) },
                "tags" to s.get("tags"), "image_url" to null, "opened" to (s.str("id") in user.opened), "completed" to (s.str("id") in user.finished))
        })
    }
    get("api/stories/{storyId}") {
        val s = story(p("storyId"))
        obj("story" to storyDetail(s), "vocab" to s.arr("vocab"),
            "segments" to s.str("content_cn").orEmpty().split('\n').filter { it.isNotBlank() }.map { obj("type" to "sentence", "text" to it) })
    }
    post("api/stories/{storyId}/open") { user.opened += story(p("storyId")).str("id")!!; status("Story opened") }
    post("api/stories/{storyId}/complete") { user.finished += story(p("storyId")).str("id")!!; status("Story completed") }
    post("api/stories/save") {
        val cn = body.str("content_cn").orEmpty().replace(Regex("</?w>"), "").ifBlank { throw HttpError(400, "Story has no content") }
        val id = body.str("id")?.takeIf { id -> id.isNotBlank() && data.stories.none { it.str("id") == id } } ?: store.nextId("us")
        user.stories.removeIf { it.str("id") == id }
        user.stories += body.deepCopy().apply {
            addProperty("id", id); addProperty("content_cn", cn)
            if (!has("vocab")) add("vocab", tree(cn.split(Regex("[，。！？\\s]+")).flatMap { line -> data.dict.filter { it.cn.length > 1 && it.cn in line } }
                .distinctBy { it.cn }.take(8).map { it.json() }))
        }
        status("Story saved", "id" to id)
    }

    // ── Listening ──
    post("api/v1/listening/generate") {
        val type = body.str("type") ?: "comprehension"
        val level = body.str("level").takeIf { it != null && it != "my_level" } ?: user.onboarding.str("proficiency")?.lowercase()?.takeIf { it in listOf("beginner", "intermediate", "advanced") } ?: "beginner"
        val pool = data.content.getAsJsonObject("listening").arr(type).map { it.o() }.ifEmpty { throw HttpError(400, "Unknown exercise type: $type") }
        val n = user.listeningTurn++; val speed = body.get("speed")?.takeIf { !it.isJsonNull }?.asFloat ?: 1f
        val base = obj("exercise_id" to store.nextId("lx"), "type" to type, "level" to level)
        if (type == "dictation") {
            val sentences = List(3) { pool[(n * 3 + it) % pool.size] }.map { s -> s.deepCopy().apply { addProperty("pinyin", Zh.pinyin(data, s.str("chinese")!!)) } }
            base.apply { addProperty("title", "Dictation"); add("sentences", tree(sentences))
                add("audios", tree(sentences.map { Media.speech(data, it.str("chinese")!!, speed) })) }
        } else {
            val ex = pool.filter { it.str("level") == level }.ifEmpty { pool }.let { it[n % it.size] }.deepCopy()
            ex.entrySet().forEach { (k, v) -> if (k != "level") base.add(k, v) }
            ex.str("passage_cn")?.let { base.addProperty("passage_pinyin", Zh.pinyin(data, it)); base.addProperty("audio", Media.speech(data, it, speed)) }
            if (ex.has("lines")) base.add("lines", tree(ex.arr("lines").map { l -> l.o().deepCopy().apply { addProperty("pinyin", Zh.pinyin(data, str("chinese")!!)) } }))
            if (ex.has("lines")) ex.arr("lines").map { it.o().str("chinese")!! }.let { l ->
                base.addProperty("audio_full", Media.speech(data, l.joinToString(""), speed)); base.add("line_audios", tree(l.map { Media.speech(data, it, speed) })) }
            base.add("questions", tree(ex.arr("questions").map { q -> q.o().deepCopy().apply {
                addProperty("question_pinyin", Zh.pinyin(data, str("question_cn").orEmpty()))
                add("options", tree(arr("options").map { o -> o.o().deepCopy().apply { addProperty("pinyin", Zh.pinyin(data, str("text").orEmpty())) } }))
            } }))
            base
        }
    }
    post("api/v1/listening/check") {
        val answers = body.arr("answers")
        val results = if (body.str("type") == "dictation") body.arr("sentences").mapIndexed { i, s ->
            val said = answers.at(i)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
            val exp = s.o().str("chinese").orEmpty()
            obj("correct" to (Zh.clean(said) == Zh.clean(exp) && said.isNotBlank()), "user_answer" to said, "expected" to exp,
                "pinyin" to s.o().str("pinyin"), "english" to s.o().str("english"))
        } else body.arr("questions").mapIndexed { i, qn ->
            val a = answers.at(i)?.takeIf { it.isJsonPrimitive }?.asString?.toDoubleOrNull()?.toInt() ?: -1
            obj("correct" to (a == qn.o().int("correct")), "user_answer" to a, "correct_answer" to qn.o().int("correct"), "explanation" to qn.o().str("explanation"))
        }
        obj("score" to if (results.isEmpty()) 0 else 100 * results.count { it.bool("correct") } / results.size, "results" to results, "xp_awarded" to 0)
    }

    // ── Pinyin ──
    get("api/pinyin/chart") { data.content.getAsJsonObject("pinyin").let { obj("initials" to it.arr("initials"), "finals" to it.arr("finals"), "tones" to it.arr("tones")) } }
    get("api/pinyin/syllable-grid") {
        val py = data.content.getAsJsonObject("pinyin")
        obj("columns" to py.arr("grid_columns"), "rows" to py.getAsJsonObject("grid_rows").entrySet().map { (label, bases) ->
            obj("label" to label, "cells" to bases.asJsonArray.map { b -> b.asString.let { obj("base" to it, "variants" to if (it.isEmpty()) emptyList() else (1..4).map { t -> "$it$t" }) } })
        })
    }
    get("api/v1/pinyin/audio/{syllable}", open = true) {
        val s = p("syllable"); val tone = s.lastOrNull()?.digitToIntOrNull() ?: Zh.tone(s)
        if (Zh.plain(s).isEmpty()) throw HttpError(404, "Unknown syllable")
        Reply(Media.wav(listOf(tone), 0.6), "audio/wav")
    }

    // ── Speak test ──
    get("api/v1/speaktest/categories") {
        data.content.arr("speaktest").map { c -> c.o().let { obj("id" to it.str("id"), "name" to it.str("name"), "type" to "words", "label" to it.str("label"), "count" to it.arr("words").size()) } } +
            obj("id" to "numbers", "name" to "Numbers", "type" to "range", "label" to "🔢 Numbers", "count" to 0)
    }
    get("api/v1/speaktest/words/{categoryId}") {
        val c = data.content.arr("speaktest").map { it.o() }.firstOrNull { it.str("id") == p("categoryId") } ?: throw HttpError(404, "Unknown category")
        val words = c.arr("words").map { w -> w.asJsonArray.let { obj("chinese" to it[0].asString, "pinyin" to it[1].asString, "english" to it[2].asString, "number" to null) } }
        obj("items" to words, "words" to words)
    }
    get("api/v1/speaktest/numbers") {
        val lo = q("min_val")?.toIntOrNull() ?: 1; val hi = q("max_val")?.toIntOrNull() ?: 10
        if (lo < 0 || hi < lo || hi > 99_999_999) throw HttpError(400, "min_val and max_val must give a range within 0-99999999")
        val nums = if (hi - lo < 20) (lo..hi).toList() else generateSequence { (lo..hi).random() }.distinct().take(20).toList()
        val items = nums.map { n -> Zh.number(n).let { obj("chinese" to it, "pinyin" to Zh.pinyin(data, it), "english" to "", "number" to n) } }
        obj("items" to items, "words" to items)
    }
    post("api/v1/speaktest/submit") {
        user.useDaily("speak_tests")
        val results = body.arr("items").map { it.o() }.map { x ->
            val exp = x.str("expected").orEmpty(); val said = x.str("student_said").orEmpty()
            obj("expected" to exp, "student_said" to said, "correct" to (said.isNotBlank() && Zh.clean(Zh.digitsToHan(said)) == Zh.clean(Zh.digitsToHan(exp))))
        }
        val correct = results.count { it.bool("correct") }; val pct = if (results.isEmpty()) 0f else 100f * correct / results.size
        obj("correct" to correct, "total" to results.size, "pct" to pct, "passed" to (pct >= 70f), "results" to results)
    }

    get("api/v1/writing/practice-words") { obj("words" to data.words.getAsJsonObject("strokes").keySet().toList()) }
}
