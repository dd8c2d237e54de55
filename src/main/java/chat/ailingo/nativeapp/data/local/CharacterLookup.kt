/*
 * Copies a SQLite database bundled in the app assets into the app's database folder on first use,
 * then reads and writes Chinese character records in it. All public calls go through getDb, which
 * keeps one open handle in the object and copies the asset again only when the stored version is
 * behind. lookup and searchByEnglish run queries and turn each row into a CharacterInfo through
 * readInfo, while updateStory writes back into the copied file.
 */
package chat.ailingo.nativeapp.data.local

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.io.File
import java.io.FileOutputStream
import org.json.JSONArray

/**
 * Lightweight local lookup for Chinese character metadata + stroke data.
 * Backed by a pre-built SQLite database shipped as an asset.
 *
 * All methods are synchronous.
 */
object CharacterLookup {

    /**
     * Compared with the "version" value in the "chardb" preferences; raising it makes the next
     * open overwrite the local file with the asset, which discards stories saved by updateStory.
     */
    private const val DB_VERSION = 2
    /**
     * Shared handle, reused only while it is still open.
     */
    private var db: SQLiteDatabase? = null

    private fun getDb(context: Context): SQLiteDatabase {
        db?.let { if (it.isOpen) return it }

        val dbFile = File(context.applicationContext.getDatabasePath("characters.db").path)
        val prefs = context.applicationContext.getSharedPreferences("chardb", Context.MODE_PRIVATE)
        val savedVersion = prefs.getInt("version", 0)

        // Copy the bundled database out of the assets when missing or outdated
        if (!dbFile.exists() || savedVersion < DB_VERSION) {
            dbFile.parentFile?.mkdirs()
            if (dbFile.exists()) dbFile.delete()
            context.assets.open("characters.db").use { input ->
                FileOutputStream(dbFile).use { output -> input.copyTo(output) }
            }
            // The version is saved only after the copy succeeds, so a copy that throws is retried
            // on the next call.
            prefs.edit().putInt("version", DB_VERSION).apply()
        }

        // Opened read-write so that updateStory can run its UPDATE statement.
        return SQLiteDatabase.openDatabase(
            dbFile.path, null, SQLiteDatabase.OPEN_READWRITE
        ).also { db = it }
    }

    /**
     * Look up character metadata + stroke data from local database.
     * Returns null if not found.
     */
    fun lookup(context: Context, char: String): CharacterInfo? {
        val cursor = getDb(context).rawQuery(
            "SELECT * FROM characters WHERE char = ? LIMIT 1", arrayOf(char)
        )
        cursor.use {
            // Returning inside use still closes the cursor.
            if (it.moveToFirst()) return readInfo(it)
        }
        return null
    }

    /**
     * Update the story field for an existing character in the local DB.
     */
    fun updateStory(context: Context, char: String, story: String) {
        // If no row has this char, nothing changes and no error is raised.
        getDb(context).execSQL(
            "UPDATE characters SET story = ? WHERE char = ?",
            arrayOf(story, char)
        )
    }

    /**
     * Search local by English meaning / pinyin / exact char.
     * Only characters with stroke data are returned.
     */
    fun searchByEnglish(context: Context, query: String, limit: Int = 30): List<CharacterInfo> {
        val database = getDb(context)
        val trimmed = query.trim()
        // For example, " water " is trimmed to "water" and becomes "%water%", so a meaning such as
        // "river water" matches, while the char column must equal "water" exactly.
        val like = "%$trimmed%"

        val cursor = database.rawQuery(
            """SELECT * FROM characters
               WHERE (meaning LIKE ? OR pinyin LIKE ? OR char = ?)
                 AND stroke_paths IS NOT NULL AND stroke_medians IS NOT NULL
               LIMIT ?""",
            arrayOf(like, like, trimmed, limit.toString())
        )

        val results = mutableListOf<CharacterInfo>()
        cursor.use {
            while (it.moveToNext()) {
                results.add(readInfo(it))
            }
        }
        return results
    }

    private fun readInfo(c: Cursor): CharacterInfo {
        // Parsed as plain text: ["a", "b"] gives [a, b], and null or "[]" splits to a single empty
        // entry that the filter drops, leaving an empty list.
        val componentsRaw = c.getString(c.getColumnIndexOrThrow("components")) ?: "[]"
        val components = componentsRaw
            .removeSurrounding("[", "]")
            .split(",")
            .map { it.trim().removeSurrounding("\"") }
            .filter { it.isNotEmpty() }

        // Parse stroke data from SQLite (JSON arrays, may be null)
        val pathsRaw = try { c.getString(c.getColumnIndexOrThrow("stroke_paths")) } catch (_: Exception) { null }
        // A missing column makes getColumnIndexOrThrow throw, which becomes null here and an empty
        // list below.
        val mediansRaw = try { c.getString(c.getColumnIndexOrThrow("stroke_medians")) } catch (_: Exception) { null }

        // Malformed JSON yields an empty list rather than failing the whole row.
        val strokePaths = try {
            val arr = JSONArray(pathsRaw ?: "[]")
            (0 until arr.length()).map { arr.getString(it) }
        } catch (_: Exception) { emptyList() }

        val strokeMedians = try {
            val arr = JSONArray(mediansRaw ?: "[]")
            (0 until arr.length()).map { i ->
                val stroke = arr.getJSONArray(i)
                (0 until stroke.length()).map { j ->
                    val pt = stroke.getJSONArray(j)
                    // Each point is an [x, y] pair, so [[[1,2],[3,4]]] becomes one stroke with two
                    // points.
                    listOf(pt.getInt(0), pt.getInt(1))
                }
            }
        } catch (_: Exception) { emptyList() }

        return CharacterInfo(
            char = c.getString(c.getColumnIndexOrThrow("char")),
            pinyin = c.getString(c.getColumnIndexOrThrow("pinyin")),
            meaning = c.getString(c.getColumnIndexOrThrow("meaning")),
            radical = c.getString(c.getColumnIndexOrThrow("radical")),
            radicalNum = c.getInt(c.getColumnIndexOrThrow("radical_num")),
            strokes = c.getInt(c.getColumnIndexOrThrow("strokes")),
            components = components,
            ids = c.getString(c.getColumnIndexOrThrow("ids")),
            story = c.getString(c.getColumnIndexOrThrow("story")),
            strokePaths = strokePaths,
            strokeMedians = strokeMedians,
        )
    }
}
