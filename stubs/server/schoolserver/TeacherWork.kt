/*
 * School server stand-in: the teacher's assessments, merits and extra resources, with their add and edit calls.
 *
 * They are rows of the tables the parent side reads (Studies.kt, Resources.kt): assessments and
 * extra_resources name teacher_id, subject_id, period_id and a class_id or a group_id; merits name
 * the account that gave them (user_id) and their target (ref "Student" or "ColorGroup", ref_id).
 * color_groups are the coloured teams of a class. A teacher may change only the rows they made.
 */
package schoolserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

object TeacherWork {
    private val assessmentTypes = mapOf(1 to "Assessment", 2 to "Quiz", 3 to "Exam")
    private val sendToNames = mapOf(1 to "All students", 2 to "Several students", 3 to "One student")
    private val shownDate = DateTimeFormatter.ofPattern("dd MMMM yyyy", Locale.ENGLISH)
    private val refTables = mapOf("Student" to "students", "ColorGroup" to "color_groups")

    fun register(s: SchoolServer) {
        val store = s.store

        // Assessments: dates are taken as yyyy-MM-dd and listed as "dd MMMM yyyy", as the edit screen reads them.
        s.route("GET", "teacher/assessment") { r ->
            val rows = scoped(r, store.rows("assessments").filter { it.long("teacher_id") == r.principal.teacherId })
            ok(paged(newestFirst(rows, "date").map { a ->
                obj("id" to a.long("id"), "title" to a.str("title"), "date" to a.str("date")?.let { LocalDate.parse(it).format(shownDate) },
                    "period_id" to a.long("period_id"), "subject" to Auth.idName(store, "subjects", a.long("subject_id")),
                    "type" to obj("id" to a.int("type"), "name" to assessmentTypes[a.int("type")]),
                    "class" to Auth.idName(store, "classes", a.long("class_id")),
                    "studentsGroup" to Auth.idName(store, "students_groups", a.long("group_id")))
            }, r.page))
        }
        s.route("POST", "teacher/assessment") { r ->
            store.insert("assessments", assessment(r, newRow(r).apply { add("attachments", JsonArray()) }))
            ok(message = "The assessment was added.")
        }
        s.route("PUT", "teacher/assessment/{id}") { r ->
            assessment(r, mine(store, r, "assessments"))
            ok(message = "The assessment was saved.")
        }
        s.route("DELETE", "teacher/assessment/{id}") { r ->
            store.delete("assessments", mine(store, r, "assessments").long("id")!!)
            ok(message = "The assessment was deleted.")
        }

        // Extra resources, with the files uploaded for them.
        s.route("GET", "teacher/extra-resources") { r ->
            val rows = scoped(r, store.rows("extra_resources").filter { it.long("teacher_id") == r.principal.teacherId })
            ok(paged(newestFirst(rows, "date").map { e ->
                obj("id" to e.long("id"), "send_to" to obj("id" to e.int("send_to"), "name" to sendToNames[e.int("send_to")]),
                    "students" to e.longs("students").mapNotNull { Auth.idName(store, "students", it) }.toJsonArray(),
                    "note" to e.str("note"), "date" to e.str("date"), "hyper_link" to e.str("hyper_link"),
                    "subject" to Auth.idName(store, "subjects", e.long("subject_id")), "class" to Auth.idName(store, "classes", e.long("class_id")),
                    "attachments" to (e["attachments"] ?: JsonArray()), "videos" to (e["videos"] ?: JsonArray()))
            }, r.page))
        }
        s.route("POST", "teacher/extra-resources") { r ->
            store.insert("extra_resources", extraResource(s, r, newRow(r).apply { addProperty("date", LocalDate.now().toString()) }))
            ok(message = "The extra resource was added.")
        }
        s.route("PUT", "teacher/extra-resources/{id}") { r ->
            extraResource(s, r, mine(store, r, "extra_resources"))
            ok(message = "The extra resource was saved.")
        }
        s.route("DELETE", "teacher/extra-resources/{id}") { r ->
            store.delete("extra_resources", mine(store, r, "extra_resources").long("id")!!)
            ok(message = "The extra resource was deleted.")
        }
        for ((path, part) in listOf("extra-resources/upload-attachments" to "attachments", "extra-resources/upload-attachments-videos" to "videos"))
            s.route("POST", path) { r ->
                val file = r.files[part]?.firstOrNull() ?: invalid(part, "The $part field is required.")
                ok(Storage.keep(s, file))
            }

        // Merits: anyone teaching the class sees its merits; only the giver may change one.
        s.route("GET", "teacher/merits") { r ->
            r.principal
            val keyword = r.str("keyword")?.trim()?.lowercase().orEmpty()
            val rows = scoped(r, store.rows("merits")).map { m ->
                obj("id" to m.long("id"), "merit" to m.str("merit"), "date_at" to m.str("date_at"), "user_id" to m.long("user_id"),
                    "student_group" to target(store, m.str("ref"), m.long("ref_id")), "class" to Auth.idName(store, "classes", m.long("class_id")),
                    "ref" to m.str("ref"), "ref_id" to m.long("ref_id"),
                    "reason" to store.find("merit_reasons", m.long("reason_id"))?.let { obj("id" to it.long("id"), "title" to it.str("title")) })
            }.filter { m ->
                keyword.isEmpty() || listOf(m.getAsJsonObject("student_group")?.str("name"), m.getAsJsonObject("reason")?.str("title"), m.str("merit"))
                    .any { it?.lowercase()?.contains(keyword) == true }
            }
            val sorted = rows.sortedWith(compareBy<JsonObject> { it.str(r.str("order") ?: "date_at") }.thenBy { it.long("id") })
            ok(paged(if (r.str("orderDir").equals("ASC", true)) sorted else sorted.reversed(), r.page))
        }
        s.route("GET", "merit-reason") { r ->
            r.principal
            dataReply(store.rows("merit_reasons").filter { r.int("type") == null || it.int("type") == r.int("type") }
                .map { obj("id" to it.long("id"), "title" to it.str("title")) }.toJsonArray())
        }
        s.route("GET", "color-group") { r ->
            r.principal
            ok(paged(store.rows("color_groups").filter { r.long("class") == null || it.long("class_id") == r.long("class") }
                .map { obj("id" to it.long("id"), "name" to it.str("name")) }, r.page, 50))
        }
        s.route("POST", "teacher/new-store-merit") { r ->
            val ids = r.longs("ref_ids")
            if (ids.isEmpty()) invalid("ref_ids", "Choose at least one student or group.")
            ids.map { id -> merit(store, r, id, newRow(r).apply { addProperty("user_id", r.principal.id) }) }.forEach { store.insert("merits", it) }
            ok(message = "The merit was added.")
        }
        s.route("PUT", "teacher/merits/{id}") { r ->
            val row = givenBy(store, r)
            merit(store, r, r.long("ref_id") ?: invalid("ref_id", "The ref id field is required."), row)
            ok(message = "The merit was saved.")
        }
        s.route("DELETE", "teacher/merits/{id}") { r ->
            store.delete("merits", givenBy(store, r).long("id")!!)
            ok(message = "The merit was deleted.")
        }
    }

    private fun invalid(field: String, message: String): Nothing =
        throw HttpError(422, "The given data was invalid.", obj(field to listOf(message)))

    /** Rows of the asked class and/or students group (fields class, studentsGroup) and subject. */
    private fun scoped(r: Request, rows: List<JsonObject>): List<JsonObject> = rows.filter {
        (r.long("class") == null || it.long("class_id") == r.long("class")) &&
            (r.long("studentsGroup") == null || it.long("group_id") == r.long("studentsGroup")) &&
            (r.long("subject") == null || it.long("subject_id") == r.long("subject"))
    }

    private fun newestFirst(rows: List<JsonObject>, field: String) =
        rows.sortedWith(compareByDescending<JsonObject> { it.str(field) }.thenByDescending { it.long("id") })

    private fun newRow(r: Request): JsonObject = obj("teacher_id" to r.principal.teacherId)

    /** The row named in the path, which the signed-in teacher made. */
    private fun mine(store: Store, r: Request, table: String): JsonObject =
        store.get(table, r.argLong(0)).also { if (it.long("teacher_id") != r.principal.teacherId) throw HttpError(403, "This record is not yours.") }

    private fun givenBy(store: Store, r: Request): JsonObject =
        store.get("merits", r.argLong(0)).also { if (it.long("user_id") != r.principal.id) throw HttpError(403, "You can only change merits that you gave.") }

    /** Binds the row to the class or the students group that the request names. */
    private fun scope(r: Request, row: JsonObject) {
        if (r.long("class") == null && r.long("studentsGroup") == null) invalid("class", "The class or the students group is required.")
        row.addProperty("class_id", r.long("class"))
        row.addProperty("group_id", r.long("studentsGroup"))
    }

    private fun assessment(r: Request, row: JsonObject): JsonObject {
        Auth.require(r, "subject", "title", "type", "date")
        if (r.int("type") !in assessmentTypes) invalid("type", "The selected type is invalid.")
        runCatching { LocalDate.parse(r.str("date")) }.getOrNull() ?: invalid("date", "The date is not a valid date.")
        scope(r, row)
        for (f in listOf("subject_id" to "subject", "period_id" to "period_id", "type" to "type")) row.addProperty(f.first, r.long(f.second))
        row.addProperty("title", r.str("title"))
        row.addProperty("date", r.str("date"))
        return row
    }

    private fun extraResource(s: SchoolServer, r: Request, row: JsonObject): JsonObject {
        Auth.require(r, "subject", "send_to")
        val sendTo = r.int("send_to")
        if (sendTo !in sendToNames) invalid("send_to", "The selected send to is invalid.")
        val students = if (sendTo == 1) emptyList() else r.longs("students")
        if (sendTo != 1 && students.isEmpty()) invalid("students", "Choose the students.")
        if (sendTo == 3 && students.size > 1) invalid("students", "Choose one student.")
        val files = { key: String -> Storage.attachments(s, r.longs(key), row.getAsJsonArray(key), key) }
        val attachments = files("attachments")
        val videos = files("videos")
        scope(r, row)
        row.addProperty("subject_id", r.long("subject"))
        row.addProperty("period_id", r.long("period_id"))
        row.addProperty("send_to", sendTo)
        row.add("students", students.map { JsonPrimitive(it) }.toJsonArray())
        row.addProperty("note", r.str("note").orEmpty())
        row.addProperty("hyper_link", r.str("hyper_link")?.takeIf { it.isNotBlank() })
        row.add("attachments", attachments)
        row.add("videos", videos)
        return row
    }

    /** The target of a merit as {id, name}: a student or a coloured group. */
    private fun target(store: Store, ref: String?, id: Long?): JsonObject? =
        refTables[ref]?.let { store.find(it, id) }?.let { obj("id" to it.long("id"), "name" to it.str("name")) }

    private fun merit(store: Store, r: Request, refId: Long, row: JsonObject): JsonObject {
        Auth.require(r, "ref", "merit", "reason", "date_at")
        val table = refTables[r.str("ref")] ?: invalid("ref", "The selected ref is invalid.")
        val kind = when (r.str("merit")) { "+1" -> 1; "-1" -> 2; else -> invalid("merit", "The merit must be +1 or -1.") }
        val reason = store.find("merit_reasons", r.long("reason"))?.takeIf { it.int("type") == kind }
            ?: invalid("reason", "The selected reason is invalid.")
        val target = store.find(table, refId) ?: invalid("ref_ids", "The selected ${r.str("ref")} is invalid.")
        runCatching { LocalDate.parse(r.str("date_at")) }.getOrNull() ?: invalid("date_at", "The date is not a valid date.")
        row.addProperty("ref", r.str("ref"))
        row.addProperty("ref_id", refId)
        row.addProperty("class_id", r.long("class") ?: target.long("class_id"))
        row.addProperty("group_id", r.long("studentsGroup"))
        row.addProperty("merit", r.str("merit"))
        row.addProperty("reason_id", reason.long("id"))
        row.addProperty("date_at", r.str("date_at"))
        if (!row.has("note")) row.addProperty("note", "")
        return row
    }
}
