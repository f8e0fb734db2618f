/*
 * School server stand-in: the teacher's timetable, attendance taking and grade book.
 */
package schoolserver

object TeacherDay {
    fun register(s: SchoolServer) {
    }
}
