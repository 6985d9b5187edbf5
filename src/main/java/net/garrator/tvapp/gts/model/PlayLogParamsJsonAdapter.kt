/*
 * Reads and writes PlayLogParams as a JSON object with three keys, in Moshi's generated-adapter
 * style. fromJson walks the object once, matches names against a prebuilt Options table, and
 * builds the data class only after the whole object is read. toJson writes the keys in a fixed
 * order, and the two string fields share one String adapter.
 */
package net.garrator.tvapp.gts.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PlayLogParamsJsonAdapter(moshi: Moshi) : JsonAdapter<PlayLogParams>() {
    /**
     * The order of these names sets the indexes 0, 1 and 2 used by the when branches in fromJson.
     * Reordering them here would swap fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("total_play_time",
            "play_end_offset", "is_end")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "totalPlayTime")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "isEnd")

    override fun fromJson(reader: JsonReader): PlayLogParams {
        reader.beginObject()
        var totalPlayTime: String? = null
        var playEndOffset: String? = null
        var isEnd: Boolean? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key that is present with JSON null fails here with a JsonDataException, not as
                // an absent key. For example, {"total_play_time":null} is rejected before any
                // missingProperty check runs.
                0 -> totalPlayTime = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("totalPlayTime", "total_play_time", reader)
                1 -> playEndOffset = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("playEndOffset", "play_end_offset", reader)
                2 -> isEnd = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("isEnd", "is_end", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absent keys are caught only here, after the object is closed, and in argument order. For
        // example, {"is_end":true} fails on totalPlayTime first.
        return PlayLogParams(
                totalPlayTime = totalPlayTime
                        ?: throw Util.missingProperty("totalPlayTime", "total_play_time", reader),
                playEndOffset = playEndOffset
                        ?: throw Util.missingProperty("playEndOffset", "play_end_offset", reader),
                isEnd = isEnd ?: throw Util.missingProperty("isEnd", "is_end", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: PlayLogParams?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, in the same order the Options table reads.
        // PlayLogParams("00:01:00","00:00:30",false) becomes
        // {"total_play_time":"00:01:00","play_end_offset":"00:00:30","is_end":false}, which
        // NetworkTest expects exactly.
        writer.beginObject()
        writer.name("total_play_time")
        stringAdapter.toJson(writer, value.totalPlayTime)
        writer.name("play_end_offset")
        stringAdapter.toJson(writer, value.playEndOffset)
        writer.name("is_end")
        booleanAdapter.toJson(writer, value.isEnd)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PlayLogParams)"
}
