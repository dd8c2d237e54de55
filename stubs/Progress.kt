// Stands in for the backend's XP and progress services: XP awards by action type, streaks, today's quests and
// bonus, activity, leaderboards from the users' XP, dashboard, profile, progress overview, achievements, the
// coach summary and the daily content, all computed from each user's in-memory state.
package stubs.backend

import java.time.LocalDate

val XP_BY_ACTION = mapOf("daily_login" to 10, "lesson" to 50, "flashcard" to 5, "flashcard_mastered" to 10, "listening" to 20,
    "conversation" to 10, "reading" to 30, "chunk_quiz" to 10, "chunk_speak" to 10, "quest_bonus" to 50, "writing" to 15,
    "speaktest" to 20, "tone_practice" to 10)

/** Today's quests: id, title, action counted, target. */
private val QUESTS = listOf(
    listOf("q_lesson", "Finish a lesson", "lesson", 1),
    listOf("q_cards", "Review 10 flashcards", "flashcard", 10),
    listOf("q_talk", "Send 3 messages to your tutor", "conversation", 3))

fun User.xpOn(d: LocalDate) = xp.filter { it.at.day() == d }.sumOf { it.xp }
fun User.totalXp() = xp.sumOf { it.xp }
private fun User.activeDays() = xp.map { it.at.day() }.toSortedSet()
fun User.streak(): Int {
    val days = activeDays()
    var d = if (today() in days) today() else today().minusDays(1)
    var n = 0
    while (d in days) { n++; d = d.minusDays(1) }
    return n
}
private fun User.longestStreak(): Int {
    var best = 0; var run = 0; var prev: LocalDate? = null
    for (d in activeDays()) { run = if (prev != null && prev.plusDays(1) == d) run + 1 else 1; best = maxOf(best, run); prev = d }
    return best
}
private fun User.xpSince(days: Long) = xp.filter { it.at.day() > today().minusDays(days) }.sumOf { it.xp }

private fun User.quests() = QUESTS.map { (id, title, action, target) ->
    val done = xp.count { it.action == action && it.at.day() == today() }
    obj("id" to id, "title" to title, "description" to title, "desc" to title, "action" to action,
        "progress" to minOf(done, target as Int), "target" to target, "reward" to 20, "xp" to 20, "completed" to (done >= target))
}

private fun Backend.award(u: User, action: String): Int {
    val base = XP_BY_ACTION[action] ?: throw HttpError(400, "Unknown action type: $action")
    val once = action == "daily_login" || action == "quest_bonus"
    val earned = when {
        once && u.xp.any { it.action == action && it.at.day() == today() } -> 0
        action == "quest_bonus" && !u.quests().all { it.bool("completed") } -> 0
        else -> base
    }
    if (earned > 0) u.xp += XpEvent(store.nextId("x"), action, earned, now())
    return earned
}

fun User.lessonsCompleted() = lessons.values.count { it.completed }

private class Ach(val id: String, val title: String, val desc: String, val emoji: String, val value: Int, val target: Int)

/** The achievements, computed; the time one is first seen unlocked is kept. */
private fun Backend.achievements(u: User) = listOf(
    Ach("first_lesson", "First Steps", "Complete your first lesson", "🎓", u.lessonsCompleted(), 1),
    Ach("all_lessons", "Path Finder", "Complete every lesson", "🗺️", u.lessonsCompleted(), data.lessons.size),
    Ach("cards_10", "Card Collector", "Add 10 flashcards", "🃏", u.cards.size, 10),
    Ach("streak_3", "On Fire", "Keep a 3-day streak", "🔥", u.streak(), 3),
    Ach("xp_500", "Rising Star", "Earn 500 XP", "⭐", u.totalXp(), 500),
    Ach("first_talk", "Conversationalist", "Talk with your tutor", "💬", u.sessions.size, 1),
).map { a ->
    val unlocked = a.value >= a.target
    if (unlocked) u.unlocked.putIfAbsent(a.id, now())
    obj("id" to a.id, "title" to a.title, "description" to a.desc, "emoji" to a.emoji, "unlocked" to unlocked,
        "unlocked_at" to u.unlocked[a.id]?.toString(), "progress" to minOf(1f, a.value.toFloat() / a.target))
}

private fun Backend.dashboard(u: User) = obj("flashcard_total" to u.cards.size, "flashcard_mastered" to u.cards.count { it.mastered },
    "flashcard_due" to u.cards.count { it.due }, "lesson_total" to data.lessons.size, "lesson_completed" to u.lessonsCompleted(),
    "total_xp" to u.totalXp(), "streak_count" to u.streak(), "xp_today" to u.xpOn(today()))

/** Users ranked by XP over the last [days]; my_rank is the caller's place. */
private fun Backend.board(caller: User, days: Long): Any {
    val ranked = store.users.values.map { it to it.xpSince(days) }
        .sortedWith(compareByDescending<Pair<User, Int>> { it.second }.thenBy { it.first.createdAt })
    return obj("entries" to ranked.take(50).mapIndexed { i, (u, xp) ->
        obj("rank" to i + 1, "display_name" to u.displayName, "chinese_name" to u.chineseName?.get(0), "total_xp" to xp, "streak" to u.streak(), "is_me" to (u == caller))
    }, "my_rank" to ranked.indexOfFirst { it.first == caller } + 1)
}

internal fun Backend.progressRoutes() {
    post("api/v1/xp/award") {
        val earned = award(user, q("action_type").orEmpty())
        obj("xp_earned" to earned, "total_xp" to user.totalXp(), "streak_count" to user.streak(), "xp_today" to user.xpOn(today()), "freeze_used" to false)
    }
    get("api/v1/xp/stats") {
        val u = user
        obj("total_xp" to u.totalXp(), "streak_count" to u.streak(), "longest_streak" to u.longestStreak(), "xp_today" to u.xpOn(today()),
            "xp_this_week" to u.xpSince(7), "total_days_active" to u.xp.map { it.at.day() }.distinct().size,
            "highest_xp_day" to (u.xp.groupBy { it.at.day() }.values.maxOfOrNull { d -> d.sumOf { it.xp } } ?: 0))
    }
    get("api/v1/xp/quests") { obj("quests" to user.quests()) }
    get("api/leaderboard/weekly") { board(user, 7) }
    get("api/leaderboard/monthly") { board(user, 30) }

    get("api/v1/dashboard") { dashboard(user) }
    get("api/v1/profile") { obj("user" to user.me(), "total_xp" to user.totalXp(), "streak_count" to user.streak(), "achievements" to achievements(user)) }
    get("api/v1/progress/overview") {
        val u = user
        obj("lessons_completed" to u.lessonsCompleted(), "lessons_total" to data.lessons.size, "flashcards_reviewed" to u.cards.sumOf { it.asked },
            "flashcards_mastered" to u.cards.count { it.mastered }, "conversation_turns" to u.sessions.sumOf { s -> s.messages.count { it.role == "user" } },
            "total_xp" to u.totalXp(), "streak_count" to u.streak())
    }
    get("api/v1/progress/achievements") { achievements(user) }
    get("api/v1/progress/recent-achievements") {
        obj("achievements" to achievements(user).filter { it.bool("unlocked") }.sortedByDescending { it.str("unlocked_at") }.take(5))
    }
    get("api/v1/coach/summary") { coach(user) }
    get("api/v1/daily-content/today") {
        val level = q("level")?.toIntOrNull() ?: 1
        val day = today().dayOfYear
        val words = data.hsk.filter { it.int("hsk_level") == level }.ifEmpty { data.hsk }
        val w = words[day % words.size]
        val beginner = data.stories.filter { it.str("level") == "beginner" }
        val s = beginner[day % beginner.size]
        val ch = data.content.arr("speaking_challenges").let { it[day % it.size()].asJsonArray }
        val syl = data.content.arr("tone_syllables").let { it[day % it.size()].asString }
        obj("word_of_day" to obj("chinese" to w.str("word"), "pinyin" to w.str("pinyin"), "english" to w.str("definition"),
                "cultural_story" to "HSK ${w.int("hsk_level")} word of the day."),
            "short_story" to obj("id" to s.str("id"), "title" to s.str("title"), "title_cn" to s.str("title_cn"), "content_cn" to s.str("content_cn"),
                "content_pinyin" to s.str("content_pinyin"), "content_en" to s.str("content_en")),
            "speaking_challenge" to obj("phrase_cn" to ch[0].asString, "phrase_pinyin" to ch[1].asString, "phrase_en" to ch[2].asString),
            "tone_drill" to obj("syllable" to syl, "tones" to (1..4).map { Zh.mark(syl, it) }),
            "streak" to user.streak(), "xp_today" to user.xpOn(today()))
    }
}

private fun Backend.coach(u: User): Any {
    val due = u.cards.count { it.due }
    val nextLesson = data.lessons.firstOrNull { u.lessons[it.str("id")]?.completed != true }
    val scores = u.practice.map { it.second }
    val recent = scores.takeLast(5).average(); val before = scores.dropLast(5).takeLast(5).average()
    val weak = u.practice.groupBy { it.first }.map { (w, l) -> obj("word" to w, "avg_score" to l.map { it.second }.average().toFloat(), "attempts" to l.size) }
        .ifEmpty { u.cards.filter { it.asked > 0 }.map { c -> obj("word" to c.chinese, "avg_score" to 100f * c.correct / c.asked, "attempts" to c.asked) } }
        .sortedBy { it.get("avg_score").asFloat }.take(5)
    val streak = u.streak()
    val insights = buildList {
        add(obj("type" to "streak", "message" to if (streak > 0) "You're on a $streak-day streak." else "Start a streak today: any practice counts."))
        if (due > 0) add(obj("type" to "flashcards", "message" to "$due flashcards are due for review."))
        add(obj("type" to "lessons", "message" to "You've completed ${u.lessonsCompleted()} of ${data.lessons.size} lessons."))
        if (scores.isNotEmpty()) add(obj("type" to "pronunciation", "message" to "Your average pronunciation score is ${scores.average().toInt()}."))
    }
    val steps = buildList {
        if (due > 0) add(obj("action" to "Review $due flashcards", "link" to "flashcards", "reason" to "Reviewing due cards keeps them in memory."))
        nextLesson?.let { add(obj("action" to "Continue: ${it.str("title")}", "link" to "lesson/${it.str("id")}", "reason" to "It's the next lesson on your path.")) }
        add(obj("action" to "Talk with your tutor", "link" to "talk", "reason" to "Speaking practice builds fluency."))
    }
    return obj("greeting" to "Hi ${u.displayName}!", "headline" to if (streak >= 3) "Great momentum!" else "Let's keep learning today.",
        "insights" to insights,
        "stats" to obj("total_xp" to u.totalXp(), "xp_this_week" to u.xpSince(7), "streak_count" to streak, "longest_streak" to u.longestStreak(),
            "words_mastered" to u.cards.count { it.mastered }, "conversations_this_week" to u.sessions.count { it.updatedAt.day() > today().minusDays(7) },
            "lessons_completed" to u.lessonsCompleted(), "pronunciation_avg" to scores.takeIf { it.isNotEmpty() }?.average()?.toFloat(),
            "pronunciation_trend" to when { scores.size < 6 -> "steady"; recent > before + 5 -> "up"; recent < before - 5 -> "down"; else -> "steady" },
            "last_active" to u.xp.lastOrNull()?.at?.toString()),
        "coach_message" to (nextLesson?.let { "Next up: ${it.str("title")} (${it.str("title_cn")})." } ?: "You've finished every lesson. Keep reviewing!"),
        "weakest_words" to weak, "next_steps" to steps)
}
