/*
 * School server stand-in: the teacher's timetable, attendance taking and grade book.
 *
 * Attendance saved here goes to the rows the parent side reads (Studies.kt): one student's code for
 * one date and period, period_id being the periods id that keys the timetable days. grade_books rows
 * are one teacher's book for a subject and a class or group: its marking period, its columns and
 * its students (a grade_book_student id per student, made with the student's first grade); grades
 * rows are one grade of one student in one column.
 */
package schoolserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate

object TeacherDay {
    fun register(s: SchoolServer) {
        val store = s.store

        // The signed-in teacher's lessons on the working days from three days before today to three
        // after (each weekday once): {date: {period id: [lesson]}}; days without lessons are left out.
        s.route("GET", "time-tables") { r ->
            val teacherId = teacher(r)
            val workingDays = store.rows("working_days").mapNotNull { it.long("id") }.toSet()
            val data = JsonObject()
            for (offset in -3L..3L) {
                val date = LocalDate.now().plusDays(offset)
                val dayId = (date.dayOfWeek.value % 7 + 1) % 7L
                val lessons = store.rows("timetable").filter { it.long("teacher_id") == teacherId && it.long("day_id") == dayId }
                if (dayId !in workingDays || lessons.isEmpty()) continue
                data.add(date.toString(), JsonObject().apply {
                    lessons.groupBy { it.long("period_id")!! }.toSortedMap().forEach { (period, ls) -> add(period.toString(), ls.map { lesson(store, it) }.toJsonArray()) }
                })
            }
            dataReply(data)
        }

        // Body (JSON): subject, class or studentsGroup, date, period, data [{id, attendance {attendanceCode {id}}}].
        // A student sent without a code loses the mark of that date and period.
        s.route("POST", "teacher/attendance") { r ->
            val teacherId = teacher(r)
            Auth.require(r, "subject", "date", "period")
            val date = runCatching { LocalDate.parse(r.str("date")) }.getOrNull()?.toString() ?: invalid("date", "The date is not a valid date.")
            val period = store.find("periods", r.long("period"))?.long("id") ?: invalid("period", "The selected period is invalid.")
            val subject = r.long("subject")
            val roster = roster(store, r, teacherId)
            val marks = (r.json?.get("data") as? JsonArray)?.map { it.asJsonObject } ?: invalid("data", "The data field is required.")
            val codes = marks.map { m ->
                val id = m.long("id")
                if (id !in roster) invalid("data", "Student $id is not in this class or group.")
                val code = ((m.get("attendance") as? JsonObject)?.get("attendanceCode") as? JsonObject)?.long("id")
                if (code != null && store.find("attendance_codes", code) == null) invalid("data", "The attendance code $code is invalid.")
                id!! to code
            }
            for ((student, code) in codes) {
                val row = store.rows("attendance").firstOrNull { it.long("student_id") == student && it.str("date") == date && it.long("period_id") == period }
                when {
                    code == null -> row?.let { store.delete("attendance", it.long("id")!!) }
                    row == null -> store.insert("attendance", obj("student_id" to student, "date" to date, "period_id" to period,
                        "subject_id" to subject, "teacher_id" to teacherId, "attendance_code_id" to code))
                    else -> row.apply {
                        addProperty("subject_id", subject); addProperty("teacher_id", teacherId); addProperty("attendance_code_id", code)
                    }
                }
            }
            ok(message = "Attendance saved.")
        }

        s.route("GET", "teacher/grades") { r ->
            val teacherId = teacher(r)
            val roster = roster(store, r, teacherId)
            val book = store.rows("grade_books").firstOrNull {
                it.long("teacher_id") == teacherId && it.long("subject_id") == r.long("subject") &&
                    it.long("class_id") == r.long("class") && it.long("group_id") == r.long("studentsGroup")
            } ?: throw HttpError(404, "There is no grade book for this subject and class.")
            val columns = book.getAsJsonArray("columns").map { it.asJsonObject }
            // A student the book has no grade for yet (no grade_book_student) comes without column entries.
            val students = store.rows("students").filter { it.long("id") in roster }.sortedBy { it.str("name") }.map { st ->
                val bookStudent = foundBookStudent(book, st.long("id")!!)
                obj("id" to st.long("id"), "name" to st.str("name"), "columns" to (if (bookStudent == null) emptyList() else columns).map { c ->
                    obj("id" to bookStudent, "column_id" to c.long("id"), "grade_book_id" to book.long("id"), "student_id" to st.long("id"),
                        "marking_period_id" to book.long("marking_period_id"),
                        "grades" to store.rows("grades").filter { it.long("grade_book_student_id") == bookStudent && it.long("column_id") == c.long("id") }
                            .map { grade(it) }.toJsonArray())
                }.toJsonArray())
            }
            dataReply(obj("columns" to columns.map { c ->
                c.deepCopy().apply { addProperty("grade_book_id", book.long("id")); addProperty("marking_period_id", book.long("marking_period_id")) }
            }.toJsonArray(), "students" to students.toJsonArray()))
        }

        // Form: student_id, column_id, marking_period_id, grade_book_id, grade. Answers the stored grade.
        s.route("POST", "teacher/grades") { r ->
            val teacherId = teacher(r)
            Auth.require(r, "student_id", "column_id", "marking_period_id", "grade_book_id", "grade")
            val book = ownBook(store, r.long("grade_book_id"), teacherId)
            val column = book.getAsJsonArray("columns").map { it.asJsonObject }.firstOrNull { it.long("id") == r.long("column_id") }
                ?: invalid("column_id", "The selected column is not in this grade book.")
            if (r.long("marking_period_id") != book.long("marking_period_id")) invalid("marking_period_id", "The selected marking period is invalid.")
            val student = r.long("student_id")!!
            if (student !in roster(store, book.long("class_id"), book.long("group_id"))) invalid("student_id", "The student is not in this grade book.")
            val value = number(r.str("grade"), "grade")
            val bookStudent = bookStudent(store, book, student)
            val max = column.int("maximum_records") ?: 0
            if (store.rows("grades").count { it.long("grade_book_student_id") == bookStudent && it.long("column_id") == column.long("id") } >= max)
                invalid("grade", "${column.str("name")} takes at most $max grades.")
            val row = store.insert("grades", obj("grade_book_id" to book.long("id"), "grade_book_student_id" to bookStudent,
                "column_id" to column.long("id"), "student_id" to student, "marking_period_id" to book.long("marking_period_id"), "grade" to value))
            ok(obj("grades" to grade(row)), "Grade added.")
        }

        // Form: grade_book_student_id, column_id, grade_id, value.
        s.route("POST", "teacher/update/grades") { r ->
            val teacherId = teacher(r)
            Auth.require(r, "grade_book_student_id", "column_id", "grade_id", "value")
            val row = store.get("grades", r.long("grade_id"))
            ownBook(store, row.long("grade_book_id"), teacherId)
            if (row.long("grade_book_student_id") != r.long("grade_book_student_id") || row.long("column_id") != r.long("column_id"))
                invalid("grade_id", "The grade is not this student's grade in this column.")
            row.addProperty("grade", number(r.str("value"), "value"))
            ok(message = "Grade updated.")
        }
    }

    private fun invalid(field: String, message: String): Nothing =
        throw HttpError(422, "The given data was invalid.", obj(field to listOf(message)))

    private fun teacher(r: Request): Long = r.principal.teacherId ?: throw HttpError(403, "This is for teachers only.")

    private fun number(value: String?, field: String): Double = value?.toDoubleOrNull() ?: invalid(field, "The $field must be a number.")

    /** The students of the class or group the request names, which the teacher must teach. */
    private fun roster(store: Store, r: Request, teacherId: Long): Set<Long> {
        val cls = r.long("class")
        val group = r.long("studentsGroup")
        if (cls == null && group == null) invalid("class", "The class or students group is required.")
        if (store.rows("teaching").none { it.long("teacher_id") == teacherId && (if (cls != null) it.long("class_id") == cls else it.long("group_id") == group) })
            throw HttpError(403, "You do not teach this class or group.")
        return roster(store, cls, group)
    }

    private fun roster(store: Store, cls: Long?, group: Long?): Set<Long> =
        if (cls != null) store.rows("students").filter { it.long("class_id") == cls }.mapNotNull { it.long("id") }.toSet()
        else store.get("students_groups", group).longs("students").toSet()

    private fun ownBook(store: Store, id: Long?, teacherId: Long): JsonObject =
        store.get("grade_books", id).also { if (it.long("teacher_id") != teacherId) throw HttpError(403, "This grade book is not yours.") }

    /** The student's grade_book_student id in the book, or null before the student's first grade. */
    private fun foundBookStudent(book: JsonObject, student: Long): Long? =
        book.getAsJsonArray("students")?.map { it.asJsonObject }?.firstOrNull { it.long("student_id") == student }?.long("id")

    /** The student's grade_book_student id in the book, made with the student's first grade. */
    private fun bookStudent(store: Store, book: JsonObject, student: Long): Long {
        foundBookStudent(book, student)?.let { return it }
        val list = book.getAsJsonArray("students") ?: JsonArray().also { book.add("students", it) }
        val id = 1 + (store.rows("grade_books").flatMap { b -> b.getAsJsonArray("students")?.map { it.asJsonObject.long("id")!! } ?: emptyList() }.maxOrNull() ?: 0)
        list.add(obj("id" to id, "student_id" to student))
        return id
    }

    private fun grade(row: JsonObject) = obj("id" to row.long("id"), "grade_book_student_id" to row.long("grade_book_student_id"), "grade" to row.get("grade"))

    private fun lesson(store: Store, l: JsonObject): JsonObject {
        val cls = store.find("classes", l.long("class_id"))
        val group = store.find("students_groups", l.long("group_id"))
        val yearLevel = store.find("year_levels", cls?.long("year_level_id") ?: group?.long("year_level_id"))
        val period = store.find("periods", l.long("period_id"))
        return obj("id" to l.long("id"), "subject" to Auth.idName(store, "subjects", l.long("subject_id")),
            "class" to cls?.let { TeacherDirectory.idName(it) }, "student_group" to group?.let { TeacherDirectory.idName(it) },
            "yearLevel" to yearLevel?.let { obj("id" to it.long("id"), "name" to it.str("name"), "full_name" to it.str("full_name")) },
            "timing" to period?.let { obj("id" to it.long("id"), "from" to it.str("from"), "to" to it.str("to"), "year_level_id" to yearLevel?.long("id")) },
            "event_url" to l.str("event_url"))
    }
}
