/*
 * School server stand-in: subjects, attendance, assessments, homework and weekly plans of a student.
 */
package schoolserver

object Studies {
    fun register(s: SchoolServer) {
    }
}
