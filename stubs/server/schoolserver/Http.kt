/*
 * Stand-in for the school's REST server (it cannot be had here): a small HTTP framework on the
 * JDK's HttpServer. Requests are parsed the way the app's Retrofit interface sends them (query,
 * form fields with name[] lists, multipart uploads, JSON bodies, Laravel-style _method spoofing);
 * replies are JSON in the shapes of the app's model classes.
 */
package schoolserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder

class Upload(val fileName: String, val contentType: String, val bytes: ByteArray)

class Request(
    val method: String,
    val path: String,
    val params: Map<String, List<String>>,
    val files: Map<String, List<Upload>>,
    val json: JsonObject?,
    private val headers: Map<String, String>,
    val args: List<String>
) {
    var user: Principal? = null

    fun header(name: String) = headers[name.lowercase()]
    /**
     * Repeated keys such as a=1&a=2 give the first value here, unlike PHP, which keeps the last
     * one.
     */
    fun str(name: String): String? = params[name]?.firstOrNull() ?: json?.get(name)?.takeIf { !it.isJsonNull }?.asString
    fun long(name: String): Long? = str(name)?.toLongOrNull()
    fun int(name: String): Int? = str(name)?.toIntOrNull()
    fun longs(name: String): List<Long> = (params[name] ?: params["$name[]"] ?: emptyList()).mapNotNull { it.toLongOrNull() }
    fun arg(i: Int) = args[i]
    fun argLong(i: Int) = args[i].toLongOrNull() ?: throw HttpError(404, "Not found")
    val page: Int get() = int("page")?.takeIf { it > 0 } ?: 1
    val principal: Principal get() = user ?: throw HttpError(401, "Unauthenticated.")
}

class Reply(val code: Int, val body: JsonElement?, val bytes: ByteArray? = null, val contentType: String = "application/json")

class HttpError(val code: Int, message: String, val errors: JsonObject? = null) : Exception(message)

val gson: Gson = GsonBuilder().serializeNulls().create()

fun ok(body: JsonObject = JsonObject(), message: String? = null): Reply {
    if (!body.has("status")) body.addProperty("status", 200)
    if (message != null) body.addProperty("message", message)
    return Reply(200, body)
}

fun dataReply(data: JsonElement?, message: String? = null) = ok(JsonObject().apply { add("data", data) }, message)

fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
    for ((k, v) in pairs) add(k, if (v is JsonElement) v else gson.toJsonTree(v))
}

internal fun parseQuery(s: String?, into: MutableMap<String, MutableList<String>>) {
    if (s.isNullOrEmpty()) return
    for (pair in s.split('&')) {
        if (pair.isEmpty()) continue
        val i = pair.indexOf('=')
        val k = URLDecoder.decode(if (i < 0) pair else pair.substring(0, i), "UTF-8")
        val v = if (i < 0) "" else URLDecoder.decode(pair.substring(i + 1), "UTF-8")
        into.getOrPut(k) { mutableListOf() }.add(v)
    }
}

internal fun readRequest(ex: HttpExchange, body: ByteArray, args: List<String>, path: String): Request {
    val params = mutableMapOf<String, MutableList<String>>()
    parseQuery(ex.requestURI.rawQuery, params)
    val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
    val files = mutableMapOf<String, MutableList<Upload>>()
    var json: JsonObject? = null
    when {
        type.startsWith("application/x-www-form-urlencoded") -> parseQuery(String(body, Charsets.UTF_8), params)
        type.startsWith("multipart/form-data") -> parseMultipart(body, type.substringAfter("boundary=").trim('"'), params, files)
        type.startsWith("application/json") && body.isNotEmpty() ->
            json = parseJson(String(body, Charsets.UTF_8)).takeIf { it.isJsonObject }?.asJsonObject
    }
    var method = ex.requestMethod
    // Unlike Laravel, a JSON field named method also overrides the verb here, and the
    // X-HTTP-Method-Override header is never read.
    val spoofed = params["_method"]?.firstOrNull() ?: json?.get("_method")?.takeIf { !it.isJsonNull }?.asString ?: json?.get("method")?.takeIf { !it.isJsonNull }?.asString
    if (method == "POST" && spoofed != null) method = spoofed.uppercase()
    val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to (it.value.firstOrNull() ?: "") }
    return Request(method, path, params, files, json, headers, args)
}

private fun parseMultipart(body: ByteArray, boundary: String, params: MutableMap<String, MutableList<String>>, files: MutableMap<String, MutableList<Upload>>) {
    val delimiter = "--$boundary".toByteArray()
    var pos = indexOf(body, delimiter, 0)
    while (pos >= 0) {
        val start = pos + delimiter.size
        if (start + 2 <= body.size && body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte()) break
        val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), start)
        if (headerEnd < 0) break
        val next = indexOf(body, delimiter, headerEnd)
        if (next < 0) break
        val head = String(body, start, headerEnd - start, Charsets.UTF_8)
        val content = body.copyOfRange(headerEnd + 4, next - 2)
        val disposition = head.lines().firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
        val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: ""
        val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
        if (fileName != null) {
            val ct = head.lines().firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim() ?: "application/octet-stream"
            files.getOrPut(name) { mutableListOf() }.add(Upload(fileName, ct, content))
        } else params.getOrPut(name) { mutableListOf() }.add(String(content, Charsets.UTF_8))
        pos = next
    }
}

private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
    outer@ for (i in from..data.size - pattern.size) {
        for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
        return i
    }
    return -1
}

@Suppress("DEPRECATION")
fun parseJson(text: String): JsonElement = JsonParser().parse(text)
