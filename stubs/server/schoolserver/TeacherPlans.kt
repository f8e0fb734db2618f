/*
 * School server stand-in: the teacher's lesson plans and homework (with details and corrections) and the parents inbox.
 *
 * A lesson plan is stored as one lesson_plans row per class (class_id, date, period_id) or per
 * students group (group_id), as the parent side reads them; the rows of one plan share plan_id,
 * the id of its first row (a seed row without plan_id is a plan of its own). Homework rows and
 * their homework_submissions are those of Studies.kt; a homework's files are its "materials".
 */
package schoolserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.time.LocalDate

/**
 * Registers the teacher's lesson plan, homework, correction, roster and chat-channel routes on the
 * shared store, with teacherOf, ownPlan and ownHomework guarding the plan and homework changes. A
 * lesson plan is handled as a group of rows keyed by planId: planRows builds one row per class
 * entry and one per group, checking that the teacher teaches the subject there. Creating inserts
 * those rows with the first inserted row's id as plan_id, while updating deletes the old rows and
 * adds the first new one back under the kept id. Adding homework inserts one row per class through
 * homeworkRow, editing rewrites the same row, and deleting also removes its submissions.
 * homework-details makes the missing submissions of every reached student, and homework-correction
 * marks one evaluated and copies the degree, grade and note into it.
 */
object TeacherPlans {
    private val sendToNames = mapOf(1 to "All students", 2 to "Several students", 3 to "One student")

    fun register(s: SchoolServer) {
        val store = s.store

        // A plan is listed for a date when one of its rows has that date.
        s.route("GET", "teacher/lesson-plans") { r ->
            val me = teacherOf(r)
            val plans = store.rows("lesson_plans").filter { it.long("teacher_id") == me && (r.long("subject") == null || it.long("subject_id") == r.long("subject")) }
                .groupBy { planId(it) }.values
                .filter { rows -> listOf("classes" to "class_id", "studentsGroup" to "group_id").all { (q, f) -> r.long(q) == null || rows.any { it.long(f) == r.long(q) } } }
                .filter { rows -> r.str("date").isNullOrBlank() || rows.any { it.str("date") == r.str("date") } }
                .sortedWith(compareByDescending<List<JsonObject>> { it[0].str("date") }.thenByDescending { planId(it[0]) })
            dataReply(plans.map { plan(store, it) }.toJsonArray())
        }

        s.route("POST", "teacher/lesson-plans") { r ->
            val rows = planRows(s, r, teacherOf(r), null)
            val first = store.insert("lesson_plans", rows[0]).long("id")
            rows.forEachIndexed { i, row -> row.addProperty("plan_id", first); if (i > 0) store.insert("lesson_plans", row) }
            ok(message = "The lesson plan was added.")
        }

        // The plan keeps its id: its first new row takes it.
        s.route("PUT", "teacher/lesson-plans/{id}") { r ->
            val id = r.argLong(0)
            val old = ownPlan(store, r, id)
            val rows = planRows(s, r, teacherOf(r), old)
            old.forEach { store.delete("lesson_plans", it.long("id")!!) }
            rows.forEachIndexed { i, row ->
                row.addProperty("plan_id", id)
                if (i == 0) store.table("lesson_plans").add(row.apply { addProperty("id", id) }) else store.insert("lesson_plans", row)
            }
            ok(message = "The lesson plan was updated.")
        }

        s.route("DELETE", "teacher/lesson-plans/{id}") { r ->
            ownPlan(store, r, r.argLong(0)).forEach { store.delete("lesson_plans", it.long("id")!!) }
            ok(message = "The lesson plan was deleted.")
        }

        s.route("POST", "lesson-plans/upload-attachments") { r -> ok(Storage.keep(s, upload(r, "attachments"))) }
        s.route("POST", "lesson-plans/upload-attachments-videos") { r -> ok(Storage.keep(s, upload(r, "videos"))) }
        s.route("POST", "homework/upload-attachments") { r -> ok(Storage.keep(s, upload(r, "attachments"))) }

        // The periods in which the teacher teaches the subject to the class on the date's weekday.
        s.route("POST", "teacher/subject/periods") { r ->
            val me = teacherOf(r)
            Auth.require(r, "class", "periodDate", "subject")
            val day = dayId(r.str("periodDate"), "periodDate")
            val ids = store.rows("timetable").filter {
                it.long("teacher_id") == me && it.long("class_id") == r.long("class") && it.long("subject_id") == r.long("subject") && it.int("day_id") == day
            }.mapNotNull { it.long("period_id") }.distinct().sorted()
            dataReply(ids.mapNotNull { Auth.idName(store, "periods", it) }.toJsonArray())
        }

        s.route("GET", "teacher/homework") { r ->
            val me = teacherOf(r)
            val keyword = r.str("keyword")?.takeIf { it.isNotBlank() }
            val rows = store.rows("homework").filter { h ->
                h.long("teacher_id") == me && listOf("subject" to "subject_id", "class" to "class_id", "studentsGroup" to "group_id").all { (q, f) -> r.long(q) == null || h.long(f) == r.long(q) } &&
                    (r.str("date").isNullOrBlank() || h.str("publish_date") == r.str("date")) &&
                    (keyword == null || listOf("title", "note").any { h.str(it)?.contains(keyword, true) == true })
            }.sortedWith(compareBy<JsonObject> { it.str(r.str("order") ?: "publish_date") }.thenBy { it.long("id") })
            ok(paged((if (r.str("orderDir").equals("asc", true)) rows else rows.reversed()).map { homework(store, it) }, r.page))
        }

        s.route("POST", "teacher/new-store-homework") { r ->
            val me = teacherOf(r)
            val classes = r.longs("classes")
            if (classes.isEmpty()) throw invalid("classes", "The classes field is required.")
            classes.map { c -> homeworkRow(s, r, me, c, JsonObject()) }.forEach { store.insert("homework", it) }
            ok(message = "The homework was added.")
        }

        s.route("PUT", "teacher/homework/{id}") { r ->
            val row = ownHomework(store, r, r.argLong(0))
            homeworkRow(s, r, teacherOf(r), r.long("class") ?: row.long("class_id"), row)
            ok(message = "The homework was updated.")
        }

        s.route("DELETE", "teacher/homework/{id}") { r ->
            val row = ownHomework(store, r, r.argLong(0))
            store.delete("homework", row.long("id")!!)
            store.rows("homework_submissions").filter { it.long("homework_id") == row.long("id") }.forEach { store.delete("homework_submissions", it.long("id")!!) }
            ok(message = "The homework was deleted.")
        }

        // The homework with one submission per student it reaches (made when missing, as the parent side does).
        s.route("GET", "homework-details/{id}") { r ->
            val h = ownHomework(store, r, r.argLong(0))
            val subs = reached(store, h).map { st ->
                val sub = store.rows("homework_submissions").firstOrNull { it.long("homework_id") == h.long("id") && it.long("student_id") == st }
                    ?: store.insert("homework_submissions", obj("homework_id" to h.long("id"), "student_id" to st, "attachment" to null,
                        "has_evaluate" to false, "degree" to null, "grade" to null, "grade_name" to null, "teacher_note" to null))
                sub.without("homework_id", "student_id").apply { add("student", Auth.student(store, st)) }
            }
            dataReply(homework(store, h).apply { add("students_homework", subs.toJsonArray()) })
        }

        // A homework corrected by degree (correction 1) needs a degree up to its total; one by grade needs a grade.
        s.route("POST", "homework-correction/{id}") { r ->
            val sub = store.get("homework_submissions", r.argLong(0))
            val h = ownHomework(store, r, sub.long("homework_id")!!)
            if (h.int("correction") == 1) {
                Auth.require(r, "degree")
                val degree = r.str("degree")!!.toDoubleOrNull()?.takeIf { it >= 0 } ?: throw invalid("degree", "The degree must be a number.")
                h.str("total_degree")?.toDoubleOrNull()?.let { if (degree > it) throw invalid("degree", "The degree may not be greater than ${h.str("total_degree")}.") }
            } else Auth.require(r, "grade")
            sub.addProperty("has_evaluate", true)
            listOf("degree" to "degree", "grade" to "grade", "grade_name" to "grade", "teacher_note" to "note").forEach { (f, q) -> sub.addProperty(f, r.str(q)?.takeIf { it.isNotBlank() }) }
            ok(message = "The correction was saved.")
        }

        s.route("GET", "classes/{id}") { r ->
            r.principal
            val c = store.get("classes", r.argLong(0))
            ok(obj("id" to c.long("id"), "name" to c.str("name"), "students" to parentsOf(store, store.rows("students").filter { it.long("class_id") == c.long("id") }.mapNotNull { it.long("id") })))
        }

        s.route("GET", "students-group/{id}") { r ->
            r.principal
            val g = store.get("students_groups", r.argLong(0))
            ok(obj("id" to g.long("id"), "name" to g.str("name"), "students" to parentsOf(store, g.longs("students"))))
        }

        // The accounts the signed-in one has a chat channel with, latest conversation first.
        s.route("GET", "messenger/channel-users") { r ->
            val me = r.principal.id
            val users = store.rows("channels").filter { me in listOf(it.long("from_user"), it.long("to_user")) }
                .sortedByDescending { c -> store.rows("messages").filter { it.long("channel_id") == c.long("id") }.maxOfOrNull { it.str("created_at") ?: "" } ?: "" }
                .map { c -> store.get("accounts", if (c.long("from_user") == me) c.long("to_user") else c.long("from_user")) }
            ok(paged(users.map { obj("id" to it.long("id"), "name" to it.str("name")) }, r.page))
        }
    }

    private fun teacherOf(r: Request): Long = r.principal.teacherId ?: throw HttpError(403, "Only teachers may do this.")

    private fun invalid(field: String, message: String) = HttpError(422, "The given data was invalid.", obj(field to listOf(message)))

    private fun planId(row: JsonObject): Long = row.long("plan_id") ?: row.long("id")!!

    private fun ownPlan(store: Store, r: Request, id: Long): List<JsonObject> {
        val rows = store.rows("lesson_plans").filter { planId(it) == id }.sortedBy { it.long("id") }
        if (rows.isEmpty()) throw HttpError(404, "No such lesson plan.")
        if (rows[0].long("teacher_id") != teacherOf(r)) throw HttpError(403, "This lesson plan is not yours.")
        return rows
    }

    private fun ownHomework(store: Store, r: Request, id: Long): JsonObject {
        val row = store.find("homework", id) ?: throw HttpError(404, "No such homework.")
        if (row.long("teacher_id") != teacherOf(r)) throw HttpError(403, "This homework is not yours.")
        return row
    }

    /** Day id of a date as the timetable counts them: 0 = Saturday, 1 = Sunday ... 6 = Friday. */
    private fun dayId(text: String?, field: String): Int {
        val date = runCatching { LocalDate.parse(text) }.getOrNull() ?: throw invalid(field, "The $field is not a valid date.")
        return (date.dayOfWeek.value % 7 + 1) % 7
    }

    private fun upload(r: Request, part: String): Upload = r.files[part]?.firstOrNull() ?: throw invalid(part, "The $part field is required.")

    private fun jsonIds(r: Request, key: String): List<Long> = r.json?.get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asLong } ?: emptyList()

    /** The rows of a plan from an AddPlanRequest body: one per class row, or one per group. */
    private fun planRows(s: SchoolServer, r: Request, me: Long, old: List<JsonObject>?): List<JsonObject> {
        val store = s.store
        Auth.require(r, "subject", "title", "objective")
        val classes = r.json?.get("classes")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject } ?: emptyList()
        val groups = jsonIds(r, "studentsGroups")
        if (classes.isEmpty() && groups.isEmpty()) throw invalid("classes", "Add at least one class or group.")
        val taught = TeacherDirectory.taught(store, me).filter { it.long("subject_id") == r.long("subject") }
        val common = obj("teacher_id" to me, "subject_id" to r.long("subject"), "title" to r.str("title"), "objective" to r.str("objective"),
            "note" to r.str("note"), "hyper_link" to r.str("hyper_link")?.takeIf { it.isNotBlank() },
            "attachments" to Storage.attachments(s, jsonIds(r, "attachments"), old?.get(0)?.getAsJsonArray("attachments"), "attachments"),
            "videos" to Storage.attachments(s, jsonIds(r, "videos"), old?.get(0)?.getAsJsonArray("videos"), "videos"))
        return classes.map { c ->
            val classId = c.long("lessonClass")
            if (c.long("lesson_period_id") == null) throw invalid("classes", "Each class needs a date and a period.")
            if (taught.none { it.long("class_id") == classId }) throw invalid("classes", "You do not teach this subject in class $classId.")
            dayId(c.str("lesson_date"), "lesson_date")
            common.deepCopy().apply { addProperty("class_id", classId); addProperty("period_id", c.long("lesson_period_id")); addProperty("date", c.str("lesson_date")) }
        } + groups.map { g ->
            if (taught.none { it.long("group_id") == g }) throw invalid("studentsGroups", "You do not teach this subject to group $g.")
            common.deepCopy().apply { addProperty("group_id", g); addProperty("period_id", r.long("period_id")); addProperty("date", r.str("date")) }
        }
    }

    private fun plan(store: Store, rows: List<JsonObject>): JsonObject {
        val first = rows.minByOrNull { it.long("id")!! }!!
        return obj("id" to planId(first), "title" to first.str("title"), "date" to first.str("date"), "objective" to first.str("objective"),
            "period_id" to first.long("period_id"), "note" to first.str("note"), "hyper_link" to first.str("hyper_link"),
            "subject" to Auth.idName(store, "subjects", first.long("subject_id")),
            "classes" to rows.filter { it.long("class_id") != null }.map {
                obj("id" to it.long("id"), "lessonClass" to Auth.idName(store, "classes", it.long("class_id")), "date" to it.str("date"),
                    "lesson_date" to it.str("date"), "lesson_period_id" to Auth.idName(store, "periods", it.long("period_id")))
            },
            "studentsGroups" to rows.mapNotNull { it.long("group_id") }.map { g ->
                store.get("students_groups", g).let { obj("id" to g, "name" to it.str("name"), "students_count" to it.longs("students").size) }
            },
            "attachments" to (first["attachments"] ?: JsonArray()), "videos" to (first["videos"] ?: JsonArray()))
    }

    /** "HH:mm" as the time pickers give it, stored as "HH:mm:ss" like the seed rows. */
    private fun time(r: Request, key: String): String? = r.str(key)?.takeIf { it.isNotBlank() }?.let { if (it.length == 5) "$it:00" else it }

    /** Fills a homework row from the add or edit form (class given apart). */
    private fun homeworkRow(s: SchoolServer, r: Request, me: Long, classId: Long?, row: JsonObject): JsonObject {
        Auth.require(r, "title", "subject", "publish_date", "submission_date")
        if (TeacherDirectory.taught(s.store, me).none { it.long("class_id") == classId && it.long("subject_id") == r.long("subject") })
            throw invalid("classes", "You do not teach this subject in class $classId.")
        listOf("publish_date", "submission_date", "closing_date").forEach { f -> r.str(f)?.takeIf { it.isNotBlank() }?.let { dayId(it, f) } }
        val correction = r.int("correction") ?: 1
        if (correction == 1) Auth.require(r, "degree")
        val sendTo = r.int("send_to") ?: 1
        val students = if (sendTo == 1) emptyList() else r.longs("students")
        if (sendTo != 1 && students.isEmpty()) throw invalid("students", "Choose the students.")
        val fields: List<Pair<String, Any?>> = listOf("teacher_id" to me, "subject_id" to r.long("subject"), "class_id" to classId, "title" to r.str("title"),
            "date" to r.str("publish_date"), "publish_date" to r.str("publish_date"), "publish_time" to time(r, "publish_time"),
            "due_date" to r.str("submission_date"), "due_time" to time(r, "submission_time"),
            "closing_date" to r.str("closing_date")?.takeIf { it.isNotBlank() }, "closing_time" to time(r, "closing_time"),
            "hyper_link" to r.str("hyper_link")?.takeIf { it.isNotBlank() }, "note" to r.str("note"), "correction" to correction,
            "total_degree" to r.str("degree")?.takeIf { correction == 1 }, "send_to" to sendTo, "students" to students,
            "materials" to Storage.attachments(s, r.longs("attachments"), row.getAsJsonArray("materials"), "attachments"))
        fields.forEach { (k, v) -> row.add(k, if (v is JsonElement) v else gson.toJsonTree(v)) }
        return row
    }

    /** A homework row in the shape of the teacher's list (HomeworkTeacherResponse.Data). */
    private fun homework(store: Store, h: JsonObject): JsonObject {
        val students = h.longs("students")
        val sendTo = h.int("send_to") ?: if (students.isEmpty()) 1 else 2
        return obj("id" to h.long("id"), "title" to h.str("title"), "send_to" to obj("id" to sendTo, "name" to sendToNames[sendTo]),
            "students" to students.map { Auth.idName(store, "students", it) }, "subject" to Auth.idName(store, "subjects", h.long("subject_id")),
            "class" to Auth.idName(store, "classes", h.long("class_id")), "studentsGroup" to Auth.idName(store, "students_groups", h.long("group_id"))
        ).apply {
            listOf("publish_date", "publish_time", "closing_date", "closing_time", "due_date", "due_time", "hyper_link", "note", "correction", "total_degree")
                .forEach { add(it, h[it] ?: JsonNull.INSTANCE) }
            add("attachments", h["materials"] ?: JsonArray())
        }
    }

    /** The students a homework reaches: its own list, else its class or group. */
    private fun reached(store: Store, h: JsonObject): List<Long> = h.longs("students").ifEmpty {
        h.long("group_id")?.let { store.get("students_groups", it).longs("students") }
            ?: store.rows("students").filter { it.long("class_id") == h.long("class_id") }.mapNotNull { it.long("id") }
    }

    /** Students with their parent's account (ParentsListResponse.Student). */
    private fun parentsOf(store: Store, studentIds: List<Long>): JsonArray = studentIds.map { id ->
        val st = store.get("students", id)
        val account = store.rows("accounts").firstOrNull { it.int("type") == PARENT && it.long("parent_id") == st.long("parent_id") }
        obj("id" to id, "name" to st.str("name"), "parent" to account?.let { obj("id" to st.long("parent_id"), "user_id" to it.long("id"), "name" to it.str("name")) })
    }.toJsonArray()
}
