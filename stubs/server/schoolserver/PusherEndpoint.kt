/*
 * Stand-in for the Pusher service: a WebSocket endpoint speaking the Pusher protocol that the
 * pusher-java-client uses (connection established, ping/pong, private-channel subscribe checked
 * against the signature that the server's /broadcasting/auth issued, events pushed to channels).
 */
package schoolserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class PusherEndpoint(private val key: String, private val secret: String) : WebSocketServer(InetSocketAddress("127.0.0.1", 0)) {
    private val started = CountDownLatch(1)
    private val ids = AtomicLong(1000)
    private val sockets = ConcurrentHashMap<WebSocket, String>()
    private val subscribers = ConcurrentHashMap<String, MutableSet<WebSocket>>()

    init {
        isReuseAddr = true
    }

    fun awaitStart() = started.await()

    /** The signature /broadcasting/auth hands out for a socket and a channel. */
    fun sign(socketId: String, channel: String): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret.toByteArray(), "HmacSHA256")) }
        return key + ":" + mac.doFinal("$socketId:$channel".toByteArray()).joinToString("") { "%02x".format(it) }
    }

    /** Sends an event to every socket subscribed to the channel. */
    fun trigger(channel: String, event: String, data: JsonObject) {
        val frame = gson.toJson(obj("event" to event, "channel" to channel, "data" to gson.toJson(data)))
        subscribers[channel]?.forEach { if (it.isOpen) it.send(frame) }
    }

    fun subscriberCount(channel: String) = subscribers[channel]?.count { it.isOpen } ?: 0

    override fun onStart() = started.countDown()

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
        if (!handshake.resourceDescriptor.startsWith("/app/$key")) {
            conn.send(gson.toJson(obj("event" to "pusher:error", "data" to obj("code" to 4001, "message" to "App key not in this app"))))
            conn.close(4001)
            return
        }
        val socketId = "${ids.incrementAndGet()}.${ids.incrementAndGet()}"
        sockets[conn] = socketId
        conn.send(gson.toJson(obj("event" to "pusher:connection_established",
            "data" to gson.toJson(obj("socket_id" to socketId, "activity_timeout" to 120)))))
    }

    override fun onMessage(conn: WebSocket, message: String) {
        val frame = parseJson(message).asJsonObject
        val data = frame["data"]?.let { if (it.isJsonPrimitive) parseJson(it.asString) else it }?.takeIf { it.isJsonObject }?.asJsonObject
        when (frame["event"]?.asString) {
            "pusher:ping" -> conn.send(gson.toJson(obj("event" to "pusher:pong", "data" to "{}")))
            "pusher:subscribe" -> {
                val channel = data?.str("channel") ?: return
                // Only private- channels are checked here, so presence- channels are joined with
                // no signature and no channel_data, unlike Pusher, which requires both.
                if (channel.startsWith("private-") && data.str("auth") != sign(sockets[conn] ?: "", channel)) {
                    conn.send(gson.toJson(obj("event" to "pusher:error", "channel" to channel,
                        "data" to obj("code" to 4009, "message" to "Invalid signature for $channel"))))
                    return
                }
                subscribers.getOrPut(channel) { ConcurrentHashMap.newKeySet() }.add(conn)
                conn.send(gson.toJson(obj("event" to "pusher_internal:subscription_succeeded", "channel" to channel, "data" to "{}")))
            }
            "pusher:unsubscribe" -> data?.str("channel")?.let { subscribers[it]?.remove(conn) }
        }
    }

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
        sockets.remove(conn)
        subscribers.values.forEach { it.remove(conn) }
    }

    override fun onError(conn: WebSocket?, ex: Exception) {
        ex.printStackTrace()
    }
}
