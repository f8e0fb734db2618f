/*
 * School server stand-in: the teacher's assessments, merits and extra resources, with their add and edit calls.
 */
package schoolserver

object TeacherWork {
    fun register(s: SchoolServer) {
    }
}
