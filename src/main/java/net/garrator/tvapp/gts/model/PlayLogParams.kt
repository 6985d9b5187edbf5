package net.garrator.tvapp.gts.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Both times are kept as strings and, like the end flag, are required keys of the adapter.
 */
@JsonClass(generateAdapter = true)
data class PlayLogParams(
    @Json(name = "total_play_time")
    val totalPlayTime: String,
    @Json(name = "play_end_offset")
    val playEndOffset: String,
    @Json(name = "is_end")
    val isEnd: Boolean
)
