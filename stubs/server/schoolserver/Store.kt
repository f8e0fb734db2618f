/*
 * Data of the school server stand-in: the tables of seed.json, kept in memory, plus the clients,
 * tokens and uploaded files made while it runs.
 */
package schoolserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.time.LocalDate
import java.util.UUID

class Store(private val db: JsonObject) {
    private val tokens = mutableMapOf<String, Long>()

    init {
        resolveDates(db)
    }

    /** Seed strings "@today", "@today+N" and "@today-N" become dates (yyyy-MM-dd) relative to the day the server starts. */
    private fun resolveDates(e: JsonElement): JsonElement {
        when {
            e.isJsonObject -> e.asJsonObject.entrySet().forEach { it.setValue(resolveDates(it.value)) }
            e.isJsonArray -> e.asJsonArray.let { a -> for (i in 0 until a.size()) a.set(i, resolveDates(a[i])) }
            e.isJsonPrimitive && e.asJsonPrimitive.isString -> Regex("@today([+-]\\d+)?").matchEntire(e.asString)?.let { m ->
                return JsonPrimitive(LocalDate.now().plusDays(m.groupValues[1].toLongOrNull() ?: 0).toString())
            }
        }
        return e
    }
    val clients = mutableMapOf<String, String>()
    val files = mutableMapOf<Long, Upload>()

    fun app(key: String): String = db.getAsJsonObject("app")[key].asString

    fun table(name: String): JsonArray = db.getAsJsonArray(name) ?: JsonArray().also { db.add(name, it) }

    fun rows(name: String): List<JsonObject> = table(name).map { it.asJsonObject }

    fun find(name: String, id: Long?): JsonObject? = rows(name).firstOrNull { id != null && it.long("id") == id }

    fun get(name: String, id: Long?): JsonObject = find(name, id) ?: throw HttpError(404, "No such record in $name: $id")

    fun insert(name: String, row: JsonObject): JsonObject {
        row.addProperty("id", (rows(name).maxOfOrNull { it.long("id") ?: 0 } ?: 0) + 1)
        table(name).add(row)
        return row
    }

    fun delete(name: String, id: Long): Boolean = table(name).let { t -> t.firstOrNull { it.asJsonObject.long("id") == id }?.let { t.remove(it) } ?: false }

    fun issueToken(accountId: Long): String = UUID.randomUUID().toString().also { tokens[it] = accountId }

    fun revoke(token: String) = tokens.remove(token)

    fun tokenOwner(token: String?): Principal? = tokens[token]?.let { find("accounts", it) }?.let { Principal(it) }
}

fun JsonObject.long(key: String): Long? = get(key)?.takeIf { !it.isJsonNull }?.asLong
fun JsonObject.int(key: String): Int? = get(key)?.takeIf { !it.isJsonNull }?.asInt
fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString
fun JsonObject.longs(key: String): List<Long> = getAsJsonArray(key)?.map { it.asLong } ?: emptyList()
fun JsonObject.copy(): JsonObject = deepCopy()
fun JsonObject.without(vararg keys: String): JsonObject = deepCopy().apply { keys.forEach { remove(it) } }
fun List<JsonElement>.toJsonArray(): JsonArray = JsonArray().also { a -> forEach { a.add(it) } }

/** One page of rows in the app's shape: data plus meta.last_page. */
fun paged(rows: List<JsonObject>, page: Int, perPage: Int = 10): JsonObject {
    // meta holds only current_page, last_page, per_page and total, with no links, unlike Laravel's
    // paginated resources, which also give from, to, path and links.
    val last = maxOf(1, (rows.size + perPage - 1) / perPage)
    val slice = rows.drop((page - 1) * perPage).take(perPage)
    return obj("status" to 200, "data" to slice.toJsonArray(),
        "meta" to obj("current_page" to page, "last_page" to last, "per_page" to perPage, "total" to rows.size))
}
