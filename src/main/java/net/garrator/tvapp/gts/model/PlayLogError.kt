/*
 * Holds two required strings, code and detail, keyed in JSON as total_play_time and
 * play_end_offset.
 */
package net.garrator.tvapp.gts.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlayLogError(
    @Json(name = "total_play_time")
    val code: String,
    @Json(name = "play_end_offset")
    val detail: String
)
