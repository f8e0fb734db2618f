/*
 * School server stand-in: the teacher's lesson plans and homework (with details and corrections) and the parents inbox.
 */
package schoolserver

object TeacherPlans {
    fun register(s: SchoolServer) {
    }
}
