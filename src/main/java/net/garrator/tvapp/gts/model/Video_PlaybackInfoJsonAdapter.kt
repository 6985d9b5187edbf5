/*
 * Converts the playback_info JSON object to and from Video.PlaybackInfo. The four op/ed keys and
 * progressbar are optional and may be null. episode_id, episode_num and action_time are required
 * and may not be null. fromJson gathers values in a single pass over the keys and validates the
 * required ones only when it builds the object. toJson always writes all eight keys.
 */
package net.garrator.tvapp.gts.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class Video_PlaybackInfoJsonAdapter(moshi: Moshi) : JsonAdapter<Video.PlaybackInfo>() {

    private val options: JsonReader.Options =
            JsonReader.Options.of("op_start","op_end","ed_start","ed_end","episode_id","episode_num","action_time","progressbar")
    /**
     * Asking for the boxed Int type gives an adapter that reads a JSON null as null. One instance
     * serves op_start, op_end, ed_start and ed_end.
     */
    private val integerAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaObjectType, setOf(), "op_start")
    /**
     * The primitive Int type is used here because episode_id is required.
     */
    private val episodeIdAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, setOf(), "episode_id")
    private val episodeNumAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, setOf(), "episode_num")
    private val actionTimeAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType, setOf(), "action_time")
    /**
     * progressbar uses the boxed Double type, so it may be null, while action_time above uses the
     * primitive type and is required.
     */
    private val progressbarAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaObjectType, setOf(), "progressbar")

    override fun toString() = "GeneratedJsonAdapter(Video.PlaybackInfo)"

    override fun fromJson(reader: JsonReader): Video.PlaybackInfo {
        var opStart: Int? = null
        var opEnd: Int? = null
        var edStart: Int? = null
        var edEnd: Int? = null
        var episodeId: Int? = null
        var episodeNum: String? = null
        var actionTime: Double? = null
        var progressbar: Double? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // None of the four op/ed branches checks for null, so a JSON null or an absent key
                // each gives null.
                0 -> opStart = integerAdapter.fromJson(reader)
                1 -> opEnd = integerAdapter.fromJson(reader)
                2 -> edStart = integerAdapter.fromJson(reader)
                3 -> edEnd = integerAdapter.fromJson(reader)
                // Both the property name and the JSON key in the error are "episode_id".
                4 -> episodeId = episodeIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("episode_id", "episode_id", reader)
                5 -> episodeNum = episodeNumAdapter.fromJson(reader) ?: throw Util.unexpectedNull("episode_num", "episode_num", reader)
                6 -> actionTime = actionTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action_time", "action_time", reader)
                7 -> progressbar = progressbarAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // For example, {"episode_id":3,"episode_num":"3","action_time":12.5} builds an object in
        // which opStart, opEnd, edStart, edEnd and progressbar are null. Dropping action_time from
        // that input throws missingProperty.
        return Video.PlaybackInfo(opStart,
                opEnd,
                edStart,
                edEnd,
                episodeId ?: throw Util.missingProperty("episode_id", "episode_id", reader),
                episodeNum ?: throw Util.missingProperty("episode_num", "episode_num", reader),
                actionTime ?: throw Util.missingProperty("action_time", "action_time", reader),
                progressbar)
    }

    override fun toJson(writer: JsonWriter, value_: Video.PlaybackInfo?) {
        value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("op_start")
        // The same shared adapter writes all four op/ed values, including nulls.
        integerAdapter.toJson(writer, value_.opStart)
        writer.name("op_end")
        integerAdapter.toJson(writer, value_.opEnd)
        writer.name("ed_start")
        integerAdapter.toJson(writer, value_.edStart)
        writer.name("ed_end")
        integerAdapter.toJson(writer, value_.edEnd)
        writer.name("episode_id")
        episodeIdAdapter.toJson(writer, value_.episodeId)
        writer.name("episode_num")
        episodeNumAdapter.toJson(writer, value_.episodeNum)
        writer.name("action_time")
        actionTimeAdapter.toJson(writer, value_.actionTime)
        writer.name("progressbar")
        progressbarAdapter.toJson(writer, value_.progressbar)
        writer.endObject()
    }
}
