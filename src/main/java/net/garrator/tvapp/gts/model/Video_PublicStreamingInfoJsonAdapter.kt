/*
 * Converts Video.PublicStreamingInfo to and from a JSON object with four snake_case keys, using
 * Moshi's streaming reader and writer. fromJson collects values into local variables while walking
 * the object and builds the result after endObject. Only thumbnail is required, and toJson writes
 * the four keys in the options order.
 */
package net.garrator.tvapp.gts.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for Video.PublicStreamingInfo
 */
class Video_PublicStreamingInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Video.PublicStreamingInfo>() {

    /**
     * A key's position in this list is the index selectName returns, and the when branches below
     * match on it.
     */
    private val options = JsonReader.Options.of(
        "dash_preview_url",
        "hls_preview_url",
        "thumbnail",
        "subtitle_preview_url",
    )
    private val stringAdapter =
        moshi.adapter<String>(String::class.java, emptySet(), "dashPreviewUrl")
    private val nullableStringAdapter =
        moshi.adapter<String>(String::class.java, emptySet(), "thumbnail")

    override fun toString() = "GeneratedJsonAdapter(Video.PublicStreamingInfo)"

    override fun fromJson(reader: JsonReader): Video.PublicStreamingInfo {
        var dashPreviewUrl: String? = null
        var hlsPreviewUrl: String? = null
        var thumbnail: String? = null
        var subtitlePreviewUrl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys yield -1 and are skipped with their values; a repeated key keeps the
            // last value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // The three preview URLs are stored without a null check, so a JSON null or a
                // missing key leaves them null in the result.
                0 -> dashPreviewUrl = stringAdapter.fromJson(reader)
                1 -> hlsPreviewUrl = stringAdapter.fromJson(reader)
                // thumbnail is the one required key: an explicit null fails here, and a missing
                // key fails in the constructor call below.
                2 -> thumbnail = nullableStringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("thumbnail", "thumbnail", reader)
                3 -> subtitlePreviewUrl = stringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return Video.PublicStreamingInfo(
            dashPreviewUrl = dashPreviewUrl,
            hlsPreviewUrl = hlsPreviewUrl,
            thumbnail = thumbnail ?: throw Util.missingProperty("thumbnail", "thumbnail", reader),
            subtitlePreviewUrl = subtitlePreviewUrl
        )
    }

    override fun toJson(writer: JsonWriter, value_: Video.PublicStreamingInfo?) {
        if (value_ === null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("dash_preview_url")
        stringAdapter.toJson(writer, value_.dashPreviewUrl)
        writer.name("hls_preview_url")
        stringAdapter.toJson(writer, value_.hlsPreviewUrl)
        writer.name("thumbnail")
        nullableStringAdapter.toJson(writer, value_.thumbnail)
        writer.name("subtitle_preview_url")
        stringAdapter.toJson(writer, value_.subtitlePreviewUrl)
        writer.endObject()
    }
}
