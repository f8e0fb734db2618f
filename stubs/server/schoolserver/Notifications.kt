/*
 * School server stand-in: notifications of parents and students.
 */
package schoolserver

import com.google.gson.JsonObject

object Notifications {
    fun register(s: SchoolServer) {
        /** The signed-in account's own notifications, newest first, ten a page. */
        s.route("GET", "notifications") { r ->
            val me = r.principal.id
            val rows = s.store.rows("notifications").filter { it.long("user_id") == me }
                .sortedWith(compareByDescending<JsonObject> { it.str("date") }.thenByDescending { it.long("id") })
                .map { it.without("user_id") }
            ok(paged(rows, r.page))
        }
    }
}
