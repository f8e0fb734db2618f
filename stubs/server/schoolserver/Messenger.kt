/*
 * School server stand-in: the child's teachers, chat channels and messages, and complaints.
 */
package schoolserver

import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

object Messenger {
    private val stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    fun register(s: SchoolServer) {
        val store = s.store

        // One row per teacher of the student's class and groups, with the subjects they teach there.
        s.route("GET", "students/{id}/teachers") { r ->
            val student = store.get("students", r.principal.requireStudent(r.argLong(0)))
            val groups = store.rows("students_groups").filter { student.long("id") in it.longs("students") }.mapNotNull { it.long("id") }
            val rows = store.rows("teaching").filter { (it.has("class_id") && it.long("class_id") == student.long("class_id")) || it.long("group_id") in groups }
                .groupBy { it.long("teacher_id") }.map { (teacherId, teaching) ->
                    val account = store.get("accounts", store.get("teachers", teacherId).long("account_id"))
                    val subjects = teaching.map { store.get("subjects", it.long("subject_id")) }.distinct()
                    obj("id" to teacherId, "user_id" to account.long("id"), "name" to account.str("name"), "email" to account.str("email"),
                        "phone" to account.str("mobile"),
                        "subject" to obj("id" to subjects[0].long("id"), "name" to subjects.joinToString(", ") { it.str("name")!! }))
                }
            dataReply(rows.toJsonArray())
        }

        // Opens the channel of two accounts (made on first request) and tells the other one.
        s.route("POST", "messenger/request-chat") { r ->
            Auth.require(r, "from_user", "to_user")
            val me = r.principal.id
            if (r.long("from_user") != me) throw HttpError(403, "You can only open your own chats.")
            val other = store.find("accounts", r.long("to_user"))?.long("id")?.takeIf { it != me }
                ?: throw HttpError(422, "The given data was invalid.", obj("to_user" to listOf("The selected user is invalid.")))
            val channel = store.rows("channels").firstOrNull { setOf(it.long("from_user"), it.long("to_user")) == setOf(me, other) }
                ?: store.insert("channels", obj("from_user" to me, "to_user" to other)).apply { addProperty("name", "chat.${long("id")}") }
            s.pusher.trigger("private-notification.user.$other", "new.chat", obj("data" to event(channel, me, other)))
            ok(obj("data" to event(channel, me, other)))
        }

        // A channel's messages, ordered by `order` (created_at) in `orderDir`, paged.
        s.route("GET", "messenger/messages") { r ->
            val channel = channelOf(store, r, r.long("channel"))
            val field = r.str("order") ?: "created_at"
            val rows = store.rows("messages").filter { it.long("channel_id") == channel.long("id") }
                .sortedWith(compareBy({ it.str(field) }, { it.long("id") }))
            ok(paged(if (r.str("orderDir") == "asc") rows else rows.reversed(), r.page))
        }

        // Stores a text (type 1) or file (type 2) message, pushes it on the channel and tells the receiver.
        s.route("POST", "messenger/send-message") { r ->
            val channel = channelOf(store, r, r.long("channel_id"))
            val me = r.principal.id
            val type = r.int("type") ?: 1
            val file = r.json?.get("file")?.takeIf { it.isJsonObject }
            if (type == 2 && file == null) throw HttpError(422, "The given data was invalid.", obj("file" to listOf("The file field is required.")))
            if (type != 2 && r.str("message").isNullOrBlank()) throw HttpError(422, "The given data was invalid.", obj("message" to listOf("The message field is required.")))
            val to = if (channel.long("from_user") == me) channel.long("to_user")!! else channel.long("from_user")!!
            val now = LocalDateTime.now().format(stamp)
            val message = store.insert("messages", obj("channel_id" to channel.long("id"), "from_user" to me, "to_user" to to, "type" to type,
                "message" to r.str("message"), "file" to file, "created_at" to now, "updated_at" to now, "deleted_at" to null))
            s.pusher.trigger("private-${channel.str("name")}", "new.message", obj("data" to event(channel, me, to).apply {
                add("message", message["message"]); addProperty("type", type); add("file", message["file"]); addProperty("created_at", now)
            }))
            s.pusher.trigger("private-notification.user.$to", "new.chat", obj("data" to event(channel, me, to)))
            ok(obj("data" to message), "Message sent")
        }

        s.route("POST", "messenger/upload") { r ->
            val upload = r.files["file"]?.firstOrNull()
                ?: throw HttpError(422, "The given data was invalid.", obj("file" to listOf("The file field is required.")))
            ok(obj("file" to Storage.keep(s, upload).apply { addProperty("filename", upload.fileName) }), "File uploaded")
        }

        s.route("GET", "complaint-types", open = true) { r ->
            dataReply(store.rows("complaint_types").filter { it.long("school_id") == r.long("school") }
                .map { obj("id" to it.long("id"), "name" to it.str("name")) }.toJsonArray())
        }

        s.route("POST", "complaints") { r ->
            Auth.require(r, "complaint_type_id", "description", "parent_id", "school_id")
            val account = r.principal.account
            if (account.int("type") != PARENT || r.long("parent_id") != account.long("parent_id"))
                throw HttpError(403, "Only the parent may send this complaint.")
            store.find("complaint_types", r.long("complaint_type_id"))?.takeIf { it.long("school_id") == r.long("school_id") }
                ?: throw HttpError(422, "The given data was invalid.", obj("complaint_type_id" to listOf("The selected complaint type is invalid.")))
            store.insert("complaints", obj("complaint_type_id" to r.long("complaint_type_id"), "description" to r.str("description"),
                "parent_id" to r.long("parent_id"), "school_id" to r.long("school_id"), "created_at" to LocalDateTime.now().format(stamp)))
            ok(message = "Your complaint has been sent.")
        }
    }

    /** The channel, if the signed-in account is one of its two users. */
    private fun channelOf(store: Store, r: Request, id: Long?): JsonObject {
        val channel = store.find("channels", id) ?: throw HttpError(404, "No such channel.")
        if (r.principal.id !in listOf(channel.long("from_user"), channel.long("to_user"))) throw HttpError(403, "This channel is not yours.")
        return channel
    }

    /** The payload of request-chat and of the new.chat and new.message events. */
    private fun event(channel: JsonObject, from: Long, to: Long) =
        obj("channel" to obj("id" to channel.long("id"), "name" to channel.str("name")), "from_user" to from, "to_user" to to)
}
