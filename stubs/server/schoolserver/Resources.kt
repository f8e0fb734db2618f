/*
 * School server stand-in: lesson plans, extra resources, merits, disciplines and school announcements of a student.
 */
package schoolserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object Resources {
    fun register(s: SchoolServer) {
        val store = s.store

        s.route("POST", "lesson-plans") { r ->
            val rows = filtered(store, r, "lesson_plans").sortedByDescending { it.str("date") }
            ok(paged(rows.map { row ->
                out(store, row, "title", "date", "objective", "note", "hyper_link", "attachments", "videos")
            }, r.page))
        }

        s.route("POST", "extra-resource") { r ->
            val rows = filtered(store, r, "extra_resources").sortedByDescending { it.str("date") }
            ok(paged(rows.map { row -> out(store, row, "date", "note", "hyper_link", "attachments", "videos") }, r.page))
        }

        s.route("POST", "merits") { r ->
            Auth.require(r, "ref", "refId")
            val studentId = r.principal.requireStudent(r.long("refId"))
            val rows = store.rows("merits").filter {
                it.str("ref") == r.str("ref") && it.long("ref_id") == studentId && (r.str("merit").isNullOrBlank() || it.str("merit") == r.str("merit"))
            }.sortedByDescending { it.str("date_at") }
            ok(paged(rows.map { row ->
                obj("id" to row.long("id"), "merit" to row.str("merit"), "type" to row.str("type"), "date_at" to row.str("date_at"),
                    "student_name" to store.get("students", studentId).str("full_name"), "reason" to reason(store, row),
                    "note" to row.str("note"), "class" to Auth.idName(store, "classes", row.long("class_id")))
            }, r.page))
        }

        s.route("GET", "merits/{id}/new-count") { r ->
            val studentId = r.principal.requireStudent(r.argLong(0))
            val merits = store.rows("merits").filter { it.str("ref") == "Student" && it.long("ref_id") == studentId }
            val certificates = store.rows("certificates").filter { it.long("student_id") == studentId }.sortedByDescending { it.str("date") }
            val plus = merits.count { it.str("merit") == "+1" }
            dataReply(obj("merit" to plus, "demerit" to merits.count { it.str("merit") == "-1" },
                "number_of_certificates" to certificates.size, "number_of_medals" to plus,
                "appreciation_certificate" to certificates.map { it.without("student_id") }))
        }

        s.route("POST", "discipline") { r ->
            Auth.require(r, "student")
            val studentId = r.principal.requireStudent(r.long("student"))
            val rows = store.rows("disciplines").filter { it.long("student_id") == studentId }.sortedByDescending { it.str("date_at") }
            ok(paged(rows.map { row ->
                obj("id" to row.long("id"), "date_at" to row.str("date_at"), "reason" to reason(store, row), "note" to row.str("note"))
            }, r.page))
        }

        s.route("GET", "school-ads") { r ->
            Auth.require(r, "school")
            val school = r.long("school")
            val mine = (r.principal.students.map { store.get("students", it).long("school_id") } + r.principal.account.long("school_id")).toSet()
            if (school !in mine) throw HttpError(403, "This school is not yours.")
            val rows = store.rows("announcements").filter { it.long("school_id") == school }.sortedByDescending { it.long("id") }
            ok(paged(rows.map { row ->
                obj("id" to row.long("id"), "content" to row.str("content"), "created_at" to row.str("created_at"),
                    "student" to row.long("student_id")?.let { Auth.student(store, it) }, "attachments" to (row["attachments"] ?: JsonArray()))
            }, r.page))
        }
    }

    /** The class and the groups of a student. */
    private fun classAndGroups(store: Store, studentId: Long): Pair<Long?, List<Long>> =
        store.get("students", studentId).long("class_id") to
            store.rows("students_groups").filter { studentId in it.longs("students") }.mapNotNull { it.long("id") }

    /**
     * Rows of a table that reach the student (field student_id) through their class or group and, when a row
     * names students, only those; narrowed by the optional fields subject and date.
     */
    private fun filtered(store: Store, r: Request, table: String): List<JsonObject> {
        Auth.require(r, "student_id")
        val studentId = r.principal.requireStudent(r.long("student_id"))
        val (classId, groups) = classAndGroups(store, studentId)
        val subject = r.long("subject")
        val date = r.str("date")?.takeIf { it.isNotBlank() }
        return store.rows(table).filter { row ->
            (row.long("class_id")?.let { it == classId } ?: (row.long("group_id") in groups)) &&
                row.longs("students").let { it.isEmpty() || studentId in it } &&
                (subject == null || row.long("subject_id") == subject) && (date == null || row.str("date") == date)
        }
    }

    /** A row in the app's shape: id, its subject as {id, name} and the given fields. */
    private fun out(store: Store, row: JsonObject, vararg fields: String): JsonObject =
        obj("id" to row.long("id"), "subject" to Auth.idName(store, "subjects", row.long("subject_id"))).apply {
            fields.forEach { add(it, row[it] ?: if (it == "attachments" || it == "videos") JsonArray() else null) }
        }

    private fun reason(store: Store, row: JsonObject): JsonObject? =
        store.find("merit_reasons", row.long("reason_id"))?.let { obj("id" to it.long("id"), "title" to it.str("title")) }
}
