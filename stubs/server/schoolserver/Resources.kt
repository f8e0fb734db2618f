/*
 * School server stand-in: lesson plans, extra resources, merits, disciplines and school announcements of a student.
 */
package schoolserver

object Resources {
    fun register(s: SchoolServer) {
    }
}
