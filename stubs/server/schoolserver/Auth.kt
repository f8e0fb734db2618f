/*
 * School server stand-in: client registration, sign-in (password and provider), sign-out,
 * password and profile changes, and the Pusher channel authorisation.
 */
package schoolserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID

object Auth {
    fun register(s: SchoolServer) {
        val store = s.store

        s.route("POST", "clients", open = true) { r ->
            require(r, "device_id")
            val id = "client-${store.clients.size + 1}"
            val secret = UUID.randomUUID().toString().replace("-", "")
            store.clients[id] = secret
            dataReply(obj("id" to id, "secret" to secret), "Client registered")
        }

        s.route("POST", "login", open = true) { r -> ok(userData(store, signIn(store, r, setOf(PARENT, STUDENT)))) }

        s.route("POST", "teacher/login", open = true) { r -> ok(teacherData(store, signIn(store, r, setOf(TEACHER)))) }

        s.route("POST", "social/login", open = true) { r ->
            require(r, "provider", "provider_id")
            val account = store.rows("accounts").firstOrNull { it.str("${r.str("provider")}_id") == r.str("provider_id") }
                ?: throw HttpError(404, "No account is linked to this ${r.str("provider")} account.")
            val data = if (account.int("type") == TEACHER) teacherData(store, account) else userData(store, account)
            ok(data)
        }

        s.route("POST", "logout") { r ->
            checkClient(store, r)
            store.revoke(r.header("Authorization")!!.removePrefix("Bearer "))
            ok(message = "Signed out")
        }

        s.route("GET", "forget-password/{mobile}/{type}", open = true) { r ->
            val type = when (r.arg(1)) { "0" -> PARENT; "1" -> STUDENT; "2" -> TEACHER; else -> throw HttpError(422, "Unknown user type") }
            val account = store.rows("accounts").firstOrNull { it.str("mobile") == r.arg(0) && it.int("type") == type }
                ?: throw HttpError(404, "No account has this phone number.")
            account.addProperty("reset_code", (100000..999999).random().toString())
            ok(message = "A reset code was sent to ${r.arg(0)}.")
        }

        s.route("POST", "users/change-password") { r ->
            require(r, "old_password", "password", "password_confirmation")
            val account = r.principal.account
            if (account.str("password") != r.str("old_password"))
                throw HttpError(422, "The given data was invalid.", obj("old_password" to listOf("The current password is incorrect.")))
            if (r.str("password") != r.str("password_confirmation"))
                throw HttpError(422, "The given data was invalid.", obj("password" to listOf("The password confirmation does not match.")))
            account.addProperty("password", r.str("password"))
            ok(message = "Password changed")
        }

        s.route("PUT", "users/{id}") { r ->
            val account = r.principal.account
            if (r.argLong(0) != account.long("id")) throw HttpError(403, "This is not your account.")
            val email = r.str("email")
            if (email.isNullOrBlank() || !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email))
                throw HttpError(422, "The given data was invalid.", obj("email" to listOf("The email must be a valid email address.")))
            if (store.rows("accounts").any { it.str("email").equals(email, true) && it !== account })
                throw HttpError(422, "The given data was invalid.", obj("email" to listOf("The email has already been taken.")))
            account.addProperty("email", email)
            ok(message = "Profile updated")
        }

        s.route("POST", "broadcasting/auth") { r ->
            require(r, "socket_id", "channel_name")
            val channel = r.str("channel_name")!!
            val me = r.principal.id
            val allowed = channel == "private-notification.user.$me" ||
                store.rows("channels").any { "private-${it.str("name")}" == channel && me in listOf(it.long("from_user"), it.long("to_user")) }
            if (!allowed) throw HttpError(403, "This channel is not yours.")
            Reply(200, obj("auth" to s.pusher.sign(r.str("socket_id")!!, channel)))
        }
    }

    fun require(r: Request, vararg fields: String) {
        val missing = fields.filter { r.str(it).isNullOrBlank() }
        if (missing.isNotEmpty())
            throw HttpError(422, "The given data was invalid.", JsonObject().apply { missing.forEach { add(it, gson.toJsonTree(listOf("The $it field is required."))) } })
    }

    private fun checkClient(store: Store, r: Request) {
        require(r, "client_id", "client_secret")
        if (store.clients[r.str("client_id")] != r.str("client_secret")) throw HttpError(401, "Client authentication failed")
    }

    private fun signIn(store: Store, r: Request, types: Set<Int>): JsonObject {
        require(r, "username", "password")
        checkClient(store, r)
        return store.rows("accounts").firstOrNull {
            it.int("type") in types && (it.str("username") == r.str("username") || it.str("email") == r.str("username")) && it.str("password") == r.str("password")
        } ?: throw HttpError(401, "The user credentials were incorrect.")
    }

    private fun tokens(store: Store, account: JsonObject, data: JsonObject) = data.apply {
        addProperty("token_type", "Bearer")
        addProperty("access_token", store.issueToken(account.long("id")!!))
        addProperty("refresh_token", UUID.randomUUID().toString())
    }

    fun idName(store: Store, table: String, id: Long?): JsonObject? = store.find(table, id)?.let { obj("id" to it.long("id"), "name" to it.str("name")) }

    fun student(store: Store, id: Long): JsonObject {
        val st = store.get("students", id)
        return st.without("school_id", "year_level_id", "class_id").apply {
            add("school", idName(store, "schools", st.long("school_id")))
            add("yearLevel", idName(store, "year_levels", st.long("year_level_id")))
            add("class", idName(store, "classes", st.long("class_id")))
        }
    }

    private fun userData(store: Store, account: JsonObject): JsonObject {
        val user = obj("id" to account.long("id"), "name" to account.str("name"), "email" to account.str("email"),
            "mobile" to account.str("mobile"), "type" to account.int("type"),
            "parent" to idName(store, "parents", account.long("parent_id")), "school" to idName(store, "schools", account.long("school_id")))
        val students = account.longs("students").map { student(store, it) }
        return obj("data" to tokens(store, account, obj("user" to user, "students" to students.toJsonArray())))
    }

    private fun teacherData(store: Store, account: JsonObject): JsonObject {
        val teacher = store.get("teachers", account.long("teacher_id"))
        return obj("data" to tokens(store, account, obj("teacher" to obj("id" to teacher.long("id"), "user_id" to account.long("id"),
            "name" to account.str("name"), "email" to account.str("email"), "phone" to account.str("mobile")))))
    }
}

/** Uploaded files, served back at the URL their Attachment record names. */
object Storage {
    fun register(s: SchoolServer) {
        s.route("GET", "storage/{id}/{name}", open = true) { r ->
            val file = s.store.files[r.argLong(0)] ?: throw HttpError(404, "No such file")
            Reply(200, null, file.bytes, file.contentType)
        }
        s.route("DELETE", "files/{id}") { r ->
            if (s.store.files.remove(r.argLong(0)) == null) throw HttpError(404, "No such file")
            ok(message = "File deleted")
        }
    }

    /** Keeps an upload and answers the Attachment record that points at it. */
    fun keep(s: SchoolServer, upload: Upload): JsonObject {
        val id = (s.store.files.keys.maxOrNull() ?: 0) + 1
        s.store.files[id] = upload
        return record(s, id, upload)
    }

    private fun record(s: SchoolServer, id: Long, upload: Upload) = obj("id" to id, "name" to upload.fileName,
        "url" to "${s.origin}/storage/$id/${upload.fileName}", "mime" to upload.contentType, "size" to upload.bytes.size)

    /** Attachment records for the ids a form sends: kept ones from the record's old list, else files uploaded here. */
    fun attachments(s: SchoolServer, ids: List<Long>, old: JsonArray?, field: String): JsonArray = ids.map { id ->
        old?.map { it.asJsonObject }?.firstOrNull { it.long("id") == id }
            ?: s.store.files[id]?.let { record(s, id, it) }
            ?: throw HttpError(422, "The given data was invalid.", obj(field to listOf("The selected $field is invalid.")))
    }.toJsonArray()
}
