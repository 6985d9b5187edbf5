package net.garrator.tvapp.gts.model

import h.d.a.Json
import h.d.a.JsonClass

/**
 * Both values are kept as strings, and the generated adapter requires both keys.
 */
@JsonClass(generateAdapter = true)
data class PlayLog(
    @Json(name = "total_play_time")
    val totalPlayTime: String,
    @Json(name = "play_end_offset")
    val playEndOffset: String
)
