/*
 * School server stand-in: what teacher screens look up — the teacher's year levels, classes,
 * groups and subjects, and the students of a class or group (with their attendance mark for a
 * date and period when those are asked for).
 */
package schoolserver

import com.google.gson.JsonObject

/**
 * Registers the lookup routes behind the teacher screens, answering 50 rows per page. Most of them
 * filter by the teacher named in the query, else the principal's teacher id, through taught();
 * yearLevelOf() finds a teaching row's year level through its class, else its group. The students
 * route attaches each student's attendance code when a date is asked for.
 */
object TeacherDirectory {
    fun register(s: SchoolServer) {
        val store = s.store

        // Asked without a token (the app sends none), so the teacher comes from the query.
        s.route("GET", "year-levels", open = true) { r ->
            val teacherId = r.long("teacher") ?: r.principal.teacherId
            val ids = taught(store, teacherId).mapNotNull { yearLevelOf(store, it) }.toSet()
            ok(paged(store.rows("year_levels").filter { it.long("id") in ids }.map { idName(it) }, r.page, 50))
        }

        s.route("GET", "classes") { r ->
            val teacherId = r.long("teacher") ?: r.principal.teacherId
            val ids = taught(store, teacherId).mapNotNull { it.long("class_id") }.toSet()
            val rows = store.rows("classes").filter { it.long("id") in ids && (r.long("yearLevel") == null || it.long("year_level_id") == r.long("yearLevel")) }
            ok(paged(rows.map { idName(it) }, r.page, 50))
        }

        s.route("GET", "subjects") { r ->
            val teacherId = r.long("teacher") ?: r.principal.teacherId
            val ids = taught(store, teacherId).filter { r.long("classes") == null || it.long("class_id") == r.long("classes") }
                .mapNotNull { it.long("subject_id") }.toSet()
            ok(paged(store.rows("subjects").filter { it.long("id") in ids }.map { idName(it) }, r.page, 50))
        }

        s.route("GET", "students-group") { r ->
            val teacherId = r.long("teacher") ?: r.principal.teacherId
            val rows = store.rows("students_groups").filter {
                it.long("teacher_id") == teacherId && (r.long("subject") == null || it.long("subject_id") == r.long("subject")) &&
                    (r.long("yearLevel") == null || it.long("year_level_id") == r.long("yearLevel"))
            }
            ok(paged(rows.map { idName(it) }, r.page, 50))
        }

        s.route("GET", "students") { r ->
            r.principal
            val groupIds = r.long("studentsGroup")?.let { store.get("students_groups", it).longs("students") }
            val yearLevels = r.longs("yearLevel")
            val rows = store.rows("students").filter { st ->
                (r.long("class") == null || st.long("class_id") == r.long("class")) &&
                    (groupIds == null || st.long("id") in groupIds) &&
                    (yearLevels.isEmpty() || st.long("year_level_id") in yearLevels)
            }
            val date = r.str("attendanceDate")
            val period = r.long("attendancePeriod")
            ok(paged(rows.map { st ->
                idName(st).apply {
                    if (date != null) add("attendance", store.rows("attendance").firstOrNull {
                        it.long("student_id") == st.long("id") && it.str("date") == date && it.long("period_id") == period &&
                            (r.long("subject") == null || it.long("subject_id") == r.long("subject"))
                    }?.let { a -> obj("attendanceCode" to Auth.idName(store, "attendance_codes", a.long("attendance_code_id"))) })
                }
            }, r.page, 50))
        }
    }

    /** The `teaching` rows of a teacher. */
    fun taught(store: Store, teacherId: Long?): List<JsonObject> = store.rows("teaching").filter { it.long("teacher_id") == teacherId }

    fun yearLevelOf(store: Store, teaching: JsonObject): Long? =
        teaching.long("class_id")?.let { store.find("classes", it)?.long("year_level_id") }
            ?: teaching.long("group_id")?.let { store.find("students_groups", it)?.long("year_level_id") }

    fun idName(row: JsonObject) = obj("id" to row.long("id"), "name" to row.str("name"))
}
