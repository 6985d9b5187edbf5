/*
 * Converts Video.ProtectedStreamingInfo to and from a JSON object with eight snake_case keys,
 * using Moshi's streaming reader and writer. fromJson walks the object once and stores each
 * recognised value in a local variable. It builds the result only after endObject, so missing
 * required keys are caught at the end. access_type and subtitle_url may be null or absent; the
 * other six are required and must be non-null.
 */
package net.garrator.tvapp.gts.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for Video.ProtectedStreamingInfo
 */
class Video_ProtectedStreamingInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Video.ProtectedStreamingInfo>() {

    /**
     * The order here fixes the index selectName returns, so the when branches in fromJson must
     * stay numbered to match.
     */
    private val options = JsonReader.Options.of(
        "content_id",
        "access_type",
        "widevine_token",
        "playready_token",
        "fairplay_token",
        "dash_url",
        "hls_url",
        "subtitle_url",
    )

    /**
     * Both adapters are requested from moshi for plain String. Whether null is allowed is decided
     * in fromJson, which rejects it only for fields read through stringAdapter.
     */
    private val stringAdapter =
        moshi.adapter<String>(String::class.java, emptySet(), "contentId")
    private val nullableStringAdapter =
        moshi.adapter<String>(String::class.java, emptySet(), "accessType")

    override fun toString() = "GeneratedJsonAdapter(Video.ProtectedStreamingInfo)"

    override fun fromJson(reader: JsonReader): Video.ProtectedStreamingInfo {
        var contentId: String? = null
        var accessType: String? = null
        var widevineToken: String? = null
        var playreadyToken: String? = null
        var fairplayToken: String? = null
        var dashUrl: String? = null
        var hlsUrl: String? = null
        var subtitleUrl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1 and are skipped along with their value; a repeated key
            // overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A content_id that is present but null fails here with unexpectedNull, while an
                // absent one is caught only after endObject, as missingProperty.
                0 -> contentId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("contentId", "content_id", reader)
                1 -> accessType = nullableStringAdapter.fromJson(reader)
                2 -> widevineToken = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("widevineToken", "widevine_token", reader)
                3 -> playreadyToken = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("playreadyToken", "playready_token", reader)
                4 -> fairplayToken = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("fairplayToken", "fairplay_token", reader)
                5 -> dashUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dashUrl", "dash_url", reader)
                6 -> hlsUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hlsUrl", "hls_url", reader)
                7 -> subtitleUrl = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Named arguments are evaluated in the order written, so if several required keys are
        // missing, the error names the first of them, e.g. contentId before dashUrl.
        return Video.ProtectedStreamingInfo(
            contentId = contentId ?: throw Util.missingProperty("contentId", "content_id", reader),
            accessType = accessType,
            widevineToken = widevineToken ?: throw Util.missingProperty("widevineToken", "widevine_token", reader),
            playreadyToken = playreadyToken ?: throw Util.missingProperty("playreadyToken", "playready_token", reader),
            fairplayToken = fairplayToken ?: throw Util.missingProperty("fairplayToken", "fairplay_token", reader),
            dashUrl = dashUrl ?: throw Util.missingProperty("dashUrl", "dash_url", reader),
            hlsUrl = hlsUrl ?: throw Util.missingProperty("hlsUrl", "hls_url", reader),
            subtitleUrl = subtitleUrl
        )
    }

    override fun toJson(writer: JsonWriter, value_: Video.ProtectedStreamingInfo?) {
        if (value_ === null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // All eight keys are always written in this order. For access_type and subtitle_url a null
        // goes to the writer, whose serializeNulls setting decides whether the key appears.
        writer.name("content_id")
        stringAdapter.toJson(writer, value_.contentId)
        writer.name("access_type")
        nullableStringAdapter.toJson(writer, value_.accessType)
        writer.name("widevine_token")
        stringAdapter.toJson(writer, value_.widevineToken)
        writer.name("playready_token")
        stringAdapter.toJson(writer, value_.playreadyToken)
        writer.name("fairplay_token")
        stringAdapter.toJson(writer, value_.fairplayToken)
        writer.name("dash_url")
        stringAdapter.toJson(writer, value_.dashUrl)
        writer.name("hls_url")
        stringAdapter.toJson(writer, value_.hlsUrl)
        writer.name("subtitle_url")
        nullableStringAdapter.toJson(writer, value_.subtitleUrl)
        writer.endObject()
    }

}
