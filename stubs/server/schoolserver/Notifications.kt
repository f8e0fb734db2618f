/*
 * School server stand-in: notifications of parents and students (issue: account screens).
 */
package schoolserver

object Notifications {
    fun register(s: SchoolServer) {
    }
}
