/*
 * School server stand-in: subjects, attendance, assessments, homework and weekly plans of a student.
 *
 * Rows of assessments, homework and weekly_plans name a teacher_id, a subject_id and either a
 * class_id or a group_id (students_groups); a non-empty "students" list narrows a row to those
 * students. attendance rows are one student's code for one date and period. homework_submissions
 * rows are one student's copy of one homework (answer attachment, evaluation); the homework list
 * makes the missing ones, and their ids are what the app uploads answers to.
 */
package schoolserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime

/**
 * Registers the student-side routes on a SchoolServer, each reading rows of its shared store and
 * answering a single object or a paged list. Most routes first resolve the asked-for student
 * through student(); targets() then decides whether a row reaches that student through its own
 * students list, class or group, and listed() adds the optional subject and date filters. Replies
 * copy rows without their key fields and add named subjects, types or periods through Auth.idName.
 * Listing homework inserts the student's missing homework_submissions rows, whose ids
 * upload-student-attachments later takes as plan_id, refusing evaluated or closed homework before
 * storing the file.
 */
object Studies {
    private val absentCodes = setOf(2L, 4L)
    private val assessmentTypes = mapOf(1 to "Assessment", 2 to "Quiz", 3 to "Exam")

    fun register(s: SchoolServer) {
        val store = s.store

        s.route("POST", "student-subjects") { r ->
            val st = student(store, r)
            val ids = store.rows("teaching").filter { targets(store, it, st) }.mapNotNull { it.long("subject_id") }.distinct().sorted()
            dataReply(ids.map { Auth.idName(store, "subjects", it) ?: throw HttpError(404, "No such subject: $it") }.toJsonArray())
        }

        s.route("POST", "scheduling-calendar") { r ->
            student(store, r)
            dataReply(listOf(obj("working_days_names" to store.table("working_days"))).toJsonArray())
        }

        s.route("GET", "attendance/{id}/absent-count") { r ->
            val id = r.principal.requireStudent(r.argLong(0))
            val days = store.rows("attendance").filter { it.long("student_id") == id && it.long("attendance_code_id") in absentCodes }.map { it.str("date") }
            dataReply(obj("count" to days.toSet().size))
        }

        // The periods of one day: the student's timetable for that weekday (day id 0 = Saturday,
        // 1 = Sunday ... 6 = Friday), each with the student's mark, then marks of periods outside it.
        s.route("POST", "attendance") { r ->
            val st = student(store, r)
            Auth.require(r, "date")
            val date = runCatching { LocalDate.parse(r.str("date")) }.getOrNull()
                ?: throw HttpError(422, "The given data was invalid.", obj("date" to listOf("The date is not a valid date.")))
            val dayId = (date.dayOfWeek.value % 7 + 1) % 7
            val marks = store.rows("attendance").filter { it.long("student_id") == st.long("id") && it.str("date") == date.toString() }
            val lessons = store.rows("timetable").filter { it.int("day_id") == dayId && targets(store, it, st) }
            val rows = lessons.map { it to marks.firstOrNull { m -> m.long("period_id") == it.long("period_id") } } +
                marks.filter { m -> lessons.none { it.long("period_id") == m.long("period_id") } }.map { it to it }
            val subject = r.long("subject")
            ok(paged(rows.filter { subject == null || it.first.long("subject_id") == subject }.map { (l, m) -> lesson(store, l, m) }, r.page))
        }

        s.route("POST", "assessment") { r ->
            val st = student(store, r)
            val rows = listed(store, r, "assessments", st).sortedByDescending { it.str("date") }.map { a ->
                a.without("teacher_id", "subject_id", "class_id", "group_id", "students").apply {
                    add("type", obj("id" to a.int("type"), "name" to assessmentTypes[a.int("type")]))
                    add("subject", Auth.idName(store, "subjects", a.long("subject_id")))
                    if (!has("attachments")) add("attachments", JsonArray())
                }
            }
            ok(paged(rows, r.page))
        }

        s.route("POST", "homework") { r ->
            val st = student(store, r)
            val rows = listed(store, r, "homework", st).sortedWith(compareByDescending<JsonObject> { it.str("publish_date") }.thenByDescending { it.long("id") })
                .map { h ->
                    val sub = store.rows("homework_submissions").firstOrNull { it.long("homework_id") == h.long("id") && it.long("student_id") == st.long("id") }
                        ?: store.insert("homework_submissions", obj("homework_id" to h.long("id"), "student_id" to st.long("id"), "attachment" to null,
                            "has_evaluate" to false, "degree" to null, "grade" to null, "grade_name" to null, "teacher_note" to null))
                    sub.without("homework_id", "student_id").apply {
                        add("homework", h.without("teacher_id", "subject_id", "class_id", "group_id", "students").apply {
                            addProperty("instructions", h.str("note"))
                            addProperty("correction_name", if (h.int("correction") == 1) "Degree" else "Grade")
                            add("subject", Auth.idName(store, "subjects", h.long("subject_id")))
                            if (!has("materials")) add("materials", JsonArray())
                        })
                    }
                }
            ok(paged(rows, r.page))
        }

        // plan_id is the id of the student's homework_submissions row (HomeWorkResponse.Data.id).
        s.route("POST", "upload-student-attachments") { r ->
            Auth.require(r, "plan_id")
            val file = r.files["attachments"]?.firstOrNull()
                ?: throw HttpError(422, "The given data was invalid.", obj("attachments" to listOf("The attachments field is required.")))
            val sub = store.get("homework_submissions", r.long("plan_id"))
            r.principal.requireStudent(sub.long("student_id"))
            val hw = store.get("homework", sub.long("homework_id"))
            if (sub.get("has_evaluate")?.takeIf { !it.isJsonNull }?.asBoolean == true) throw HttpError(422, "This homework has already been evaluated.")
            val closing = hw.str("closing_date")?.let { d -> hw.str("closing_time")?.let { LocalDateTime.parse("${d}T$it") } }
            if (closing != null && LocalDateTime.now().isAfter(closing)) throw HttpError(422, "This homework is closed.")
            val attachment = Storage.keep(s, file)
            sub.add("attachment", attachment)
            ok(attachment.deepCopy(), "Your answer was uploaded.")
        }

        // A date picks the plans whose from..to range holds it.
        s.route("GET", "weekly-plans") { r ->
            val st = student(store, r)
            val rows = listed(store, r, "weekly_plans", st) { w, d -> w.str("from")!! <= d && d <= w.str("to")!! }
                .sortedByDescending { it.str("from") }
                .map { w -> w.without("teacher_id", "subject_id", "class_id", "group_id", "students").apply {
                    add("subject", Auth.idName(store, "subjects", w.long("subject_id")))
                    if (!has("attachments")) add("attachments", JsonArray())
                } }
            ok(paged(rows, r.page))
        }
    }

    /** The student named by student_id, who must be one of the caller's. */
    private fun student(store: Store, r: Request): JsonObject {
        Auth.require(r, "student_id")
        return store.get("students", r.principal.requireStudent(r.long("student_id")))
    }

    /** Whether a class- or group-bound row reaches the student. */
    private fun targets(store: Store, row: JsonObject, st: JsonObject): Boolean {
        val only = row.getAsJsonArray("students")?.map { it.asLong }
        if (!only.isNullOrEmpty()) return st.long("id") in only
        return (row.long("class_id") != null && row.long("class_id") == st.long("class_id")) ||
            store.find("students_groups", row.long("group_id"))?.longs("students")?.contains(st.long("id")) == true
    }

    /** Rows of a table that reach the student, filtered by the subject and date fields of the request. */
    private fun listed(store: Store, r: Request, table: String, st: JsonObject,
                       onDate: (JsonObject, String) -> Boolean = { row, d -> row.str("date") == d }): List<JsonObject> {
        val subject = r.long("subject")
        val date = r.str("date")?.takeIf { it.isNotBlank() }
        return store.rows(table).filter { targets(store, it, st) && (subject == null || it.long("subject_id") == subject) && (date == null || onDate(it, date)) }
    }

    private fun lesson(store: Store, l: JsonObject, mark: JsonObject?): JsonObject {
        val period = store.find("periods", l.long("period_id"))
        val teacher = store.find("teachers", l.long("teacher_id"))
        return obj("id" to l.long("id"), "period" to Auth.idName(store, "periods", l.long("period_id")),
            "subject" to Auth.idName(store, "subjects", l.long("subject_id")),
            "teacher" to teacher?.let { obj("id" to it.long("id"), "name" to store.find("accounts", it.long("account_id"))?.str("name")) },
            "classRome" to l.str("room")?.let { obj("id" to null, "name" to it) },
            "from" to period?.str("from"), "to" to period?.str("to"), "meeting" to l.str("event_url"),
            "attendance" to mark?.let { m ->
                obj("id" to m.long("id"), "attendanceCode" to Auth.idName(store, "attendance_codes", m.long("attendance_code_id")),
                    "attendanceCodeType" to m.str("code_type")?.let { obj("id" to null, "name" to it) },
                    "added_note" to if (listOf("description", "recommendations", "actions").any { m.str(it) != null }) 1 else 0,
                    "description" to m.str("description"), "recomdations" to m.str("recommendations"), "actions" to m.str("actions"))
            })
    }
}
