/*
 * Stand-in for the school's REST server and its Pusher service (neither can be had here). Its data
 * starts from stubs/server/seed.json; sign-in issues tokens that later calls must carry. Start it
 * in-process with SchoolServer.start(), or alone with main().
 */
package schoolserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

/** Who a token belongs to: the account record (parent, student or teacher). */
class Principal(val account: JsonObject) {
    val id: Long get() = account["id"].asLong
    val type: Int get() = account["type"].asInt
    val isTeacher: Boolean get() = type == TEACHER
    /** The teacher record's id (teacher accounts only). */
    val teacherId: Long? get() = account.long("teacher_id")
    /** The students a parent or student account may see. */
    val students: List<Long> get() = account.longs("students")

    /** Throws 403 unless this parent or student account may see the student. */
    fun requireStudent(id: Long?): Long {
        if (id == null || id !in students) throw HttpError(403, "This student is not yours.")
        return id
    }
}

const val PARENT = 1
const val STUDENT = 2
const val TEACHER = 3

class SchoolServer private constructor(seed: JsonObject) {
    val store = Store(seed)
    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val routes = mutableListOf<Route>()
    val pusher = PusherEndpoint(store.app("pusher_key"), store.app("pusher_secret"))

    val port: Int get() = http.address.port
    val origin: String get() = "http://127.0.0.1:$port"
    val baseUrl: String get() = "$origin/api/v1/"
    val authUrl: String get() = "$origin/broadcasting/auth"

    private class Route(val method: String, val regex: Regex, val open: Boolean, val handler: (Request) -> Reply)

    /** Registers a handler; `{x}` in the path matches one segment, handed over in Request.args. */
    fun route(method: String, path: String, open: Boolean = false, handler: (Request) -> Reply) {
        val pattern = path.split('/').joinToString("/") { if (it.startsWith("{")) "([^/]+)" else Regex.escape(it) }
        routes.add(Route(method, Regex(pattern), open, handler))
    }

    init {
        http.createContext("/") { ex -> synchronized(store) { serve(ex) } }
        Auth.register(this)
        Storage.register(this)
        Notifications.register(this)
        Studies.register(this)
        Resources.register(this)
        Messenger.register(this)
        TeacherDirectory.register(this)
        TeacherDay.register(this)
        TeacherWork.register(this)
        TeacherPlans.register(this)
    }

    private fun serve(ex: HttpExchange) {
        val reply = try {
            dispatch(ex)
        } catch (e: HttpError) {
            Reply(e.code, obj("status" to e.code, "message" to e.message).apply { e.errors?.let { add("errors", it) } })
        } catch (e: Exception) {
            e.printStackTrace()
            Reply(500, obj("status" to 500, "message" to (e.message ?: e.toString())))
        }
        val bytes = reply.bytes ?: gson.toJson(reply.body).toByteArray()
        ex.responseHeaders.add("Content-Type", reply.contentType)
        ex.sendResponseHeaders(reply.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun dispatch(ex: HttpExchange): Reply {
        val full = ex.requestURI.rawPath
        val path = when {
            full.startsWith("/api/v1/") -> full.removePrefix("/api/v1/")
            else -> full.removePrefix("/")
        }
        var methodMatched = false
        val body = ex.requestBody.readBytes()
        for (r in routes) {
            val m = r.regex.matchEntire(path) ?: continue
            val request = readRequest(ex, body, m.groupValues.drop(1), path)
            if (request.method != r.method) { methodMatched = true; continue }
            request.user = ex.requestHeaders.getFirst("Authorization")?.let { store.tokenOwner(it.removePrefix("Bearer ").takeIf { _ -> it.startsWith("Bearer ") }) }
            if (!r.open) request.principal
            return r.handler(request)
        }
        throw HttpError(if (methodMatched) 405 else 404, if (methodMatched) "Method not allowed" else "Not found: $path")
    }

    fun start(): SchoolServer {
        http.start()
        pusher.start()
        pusher.awaitStart()
        return this
    }

    fun stop() {
        http.stop(0)
        pusher.stop(1000)
    }

    companion object {
        /** The seed file beside this source, or the one named by the system property school.seed. */
        fun seedFile(): File = File(System.getProperty("school.seed") ?: "stubs/server/seed.json")

        fun start(seed: File = seedFile()): SchoolServer =
            SchoolServer(parseJson(seed.readText()).asJsonObject).start()

        @JvmStatic
        fun main(args: Array<String>) {
            val server = start()
            println("API ${server.baseUrl}  auth ${server.authUrl}  pusher ws://127.0.0.1:${server.pusher.port}")
        }
    }
}
