/*
 * Converts PlayLogError to and from JSON with Moshi, mapping property code to key total_play_time
 * and detail to play_end_offset. Both strings are required: reading rejects an explicit null at
 * once and a missing key after the object closes. Writing always emits both keys in that order.
 */
package net.garrator.tvapp.gts.model

import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

class PlayLogErrorJsonAdapter(moshi: Moshi) : JsonAdapter<PlayLogError>() {
    /**
     * Index 0 fills code and index 1 fills detail, so these two names must stay in this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("total_play_time",
            "play_end_offset")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "code")

    override fun fromJson(reader: JsonReader): PlayLogError {
        reader.beginObject()
        var code: String? = null
        var detail: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Error messages name both the Kotlin property and its JSON key, since the two
                // differ here.
                0 -> code = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("code", "total_play_time", reader)
                1 -> detail = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("detail", "play_end_offset", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Extra keys in a play log object are dropped without error.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PlayLogError(
                code = code ?: throw Util.missingProperty("code", "total_play_time", reader),
                detail = detail ?: throw Util.missingProperty("detail", "play_end_offset", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: PlayLogError?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("total_play_time")
        stringAdapter.toJson(writer, value.code)
        writer.name("play_end_offset")
        stringAdapter.toJson(writer, value.detail)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PlayLogError)"
}
