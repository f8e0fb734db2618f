/*
 * School server stand-in: the child's teachers, chat channels and messages, and complaints.
 */
package schoolserver

object Messenger {
    fun register(s: SchoolServer) {
    }
}
