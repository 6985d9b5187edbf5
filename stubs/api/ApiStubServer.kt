/*
 * Stand-in for the app's REST API server, which can't be had here: a small working replacement
 * for the endpoints the app calls (episode list, episode video, play log), on this machine.
 * Items, episodes and videos come from stubs/api/catalog.json; play logs are kept in memory.
 * Purchase state answers unpaid: an episode's access_type is null (or restricted_svod where the
 * data marks it restricted) and its video has no protected stream, unless grant() was called for
 * that user and episode; nothing but a test's own call grants. The user is the token of the
 * "Authorization: Token …" header. The port comes from the setting stub.api.port (8089).
 */
package stubs.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class ApiStubServer(
    val port: Int = System.getProperty("stub.api.port", "8089").toInt(),
    dataFile: File = File(System.getProperty("stub.api.data", "stubs/api/catalog.json")),
) {
    /** One request as the server saw it, with its answer. */
    class Exchange(val method: String, val path: String, val headers: Map<String, String>,
                   val body: String, val status: Int, val answer: String)

    private class PlayLog(val user: String, var totalPlayTime: String? = null,
                          var playEndOffset: String? = null, var ended: Boolean = false)

    private val json: JsonAdapter<Any> = Moshi.Builder().build().adapter(Any::class.java)
    private val base = "http://127.0.0.1:$port"

    @Suppress("UNCHECKED_CAST")
    private val items = (json.fromJson(dataFile.readText()) as Map<String, Any?>)["items"] as List<Map<String, Any?>>
    private val grants = mutableSetOf<Pair<String, Int>>()
    private val playLogs = mutableMapOf<Int, PlayLog>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val exchanges: MutableList<Exchange> = CopyOnWriteArrayList()

    init {
        server.createContext("/") { handle(it) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    /** The one way to pass the entitlement check: a test's own call. */
    @Synchronized
    fun grant(token: String, episodeId: Int) {
        grants += token to episodeId
    }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val user = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Token ").orEmpty()

        val episodeVideo = Regex("/api/episodes/v2/(\\d+)/video/").matchEntire(path)
        val playLog = Regex("/api/play_logs/(\\d+)/").matchEntire(path)
        val (status, answer) = when {
            method == "GET" && path == "/api/episodes/v2/list/" -> listEpisodes(user, query)
            method == "GET" && episodeVideo != null -> video(user, episodeVideo.groupValues[1].toInt())
            method == "PATCH" && playLog != null -> updatePlayLog(playLog.groupValues[1].toInt(), body)
            else -> 404 to null
        }
        val text = answer?.let { json.toJson(it) } ?: """{"detail":"Not found."}"""
        exchanges += Exchange(method, exchange.requestURI.toString(),
            exchange.requestHeaders.mapValues { it.value.joinToString(",") }, body, status, text)
        println("stub: $method ${exchange.requestURI} -> $status $text")

        val bytes = text.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun episodes(itemId: Int?) =
        items.firstOrNull { number(it["id"]) == itemId }?.get("episodes") as List<Map<String, Any?>>?

    private fun findEpisode(episodeId: Int) =
        items.flatMap { episodes(number(it["id"])).orEmpty() }.firstOrNull { number(it["id"]) == episodeId }

    private fun listEpisodes(user: String, query: Map<String, String>): Pair<Int, Any?> {
        val itemId = query["item_id"]?.toIntOrNull()
        val episodes = episodes(itemId) ?: return 404 to null
        val offset = query["offset"]?.toIntOrNull() ?: 0
        val limit = query["limit"]?.toIntOrNull() ?: episodes.size
        fun page(from: Int) = "$base/api/episodes/v2/list/?item_id=$itemId&limit=$limit&offset=$from"
        val results = episodes.drop(offset).take(limit).map { episode ->
            val id = number(episode["id"])!!
            val accessType = when {
                (user to id) in grants -> "purchased"
                episode["restricted"] == true -> "restricted_svod"
                else -> null
            }
            withMedia(episode - "video" - "restricted" + ("access_type" to accessType))
        }
        return 200 to mapOf(
            "count" to episodes.size,
            "next" to if (offset + limit < episodes.size) page(offset + limit) else null,
            "previous" to if (offset > 0) page(maxOf(0, offset - limit)) else null,
            "results" to results,
        )
    }

    /** Each call opens a new play log for the user; unpaid users get no protected stream. */
    @Suppress("UNCHECKED_CAST")
    private fun video(user: String, episodeId: Int): Pair<Int, Any?> {
        val video = findEpisode(episodeId)?.get("video") as Map<String, Any?>? ?: return 404 to null
        val playLogId = (playLogs.keys.maxOrNull() ?: 0) + 1
        playLogs[playLogId] = PlayLog(user)
        val paid = (user to episodeId) in grants
        return 200 to withMedia(video + ("play_log_id" to playLogId) +
            ("protected_streaming_info" to video["protected_streaming_info"]?.takeIf { paid }))
    }

    private fun updatePlayLog(id: Int, body: String): Pair<Int, Any?> {
        val log = playLogs[id] ?: return 404 to null
        @Suppress("UNCHECKED_CAST")
        val params = runCatching { json.fromJson(body) as Map<String, Any?> }.getOrNull().orEmpty()
        val total = params["total_play_time"] as? String
        val offset = params["play_end_offset"] as? String
        fun error(code: String, detail: String) = 400 to mapOf("total_play_time" to code, "play_end_offset" to detail)
        val stored = log.totalPlayTime
        return when {
            log.ended -> error("PLAYBACK_EXPIRED", "This play log has ended.")
            playLogs.any { (otherId, other) -> otherId > id && other.user == log.user } ->
                error("PLAYBACK_DEACTIVATED", "Playback started on another device.")
            total == null || !Regex("\\d{2}:[0-5]\\d:[0-5]\\d").matches(total) ->
                error("TOTAL_PLAY_TIME_INVALID", "total_play_time must be HH:MM:SS.")
            stored != null && total < stored -> error("TOTAL_PLAY_TIME_DECREASED", "Stored: $stored.")
            else -> {
                log.totalPlayTime = total
                log.playEndOffset = offset
                log.ended = params["is_end"] == true
                200 to mapOf("id" to id, "total_play_time" to total, "play_end_offset" to offset, "is_end" to log.ended)
            }
        }
    }

    /** Media paths in the data are served from this machine. */
    private fun withMedia(value: Any?): Any? = when (value) {
        is Map<*, *> -> value.mapValues { withMedia(it.value) }
        is List<*> -> value.map { withMedia(it) }
        is String -> if (value.startsWith("/media/")) base + value else value
        is Double -> if (value % 1.0 == 0.0) value.toLong() else value
        else -> value
    }

    private fun number(value: Any?) = (value as? Double)?.toInt()
}
