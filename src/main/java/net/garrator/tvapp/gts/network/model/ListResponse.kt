package net.garrator.tvapp.gts.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Generic wrapper holding an integer count, nullable next and previous strings, and a non-null
 * results list of T, each mapped to the same-named JSON key.
 */
@JsonClass(generateAdapter = true)
data class ListResponse<T>(
    @Json(name = "count") val count: Int,
    @Json(name = "next") val next: String?,
    @Json(name = "previous") val previous: String?,
    @Json(name = "results") val results: List<T>
)
