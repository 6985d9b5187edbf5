/*
 * Converts a JSON object with six snake_case keys to and from a Video. fromJson reads each
 * recognised key into its own nullable local, skips any other key, and then builds the Video,
 * throwing for required values that are null or absent. toJson writes all six keys in a fixed
 * order. Each nested object is handed to an adapter that the Moshi instance supplies at
 * construction, so this class only handles the top-level fields.
 */
package net.garrator.tvapp.gts.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VideoJsonAdapter(moshi: Moshi) : JsonAdapter<Video>() {

    /**
     * The index of each name here is the branch number in fromJson, so reordering this list
     * without changing the when branches sends values into the wrong locals.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("is_cartoon_network","play_log_id","playback_info","products_info","protected_streaming_info","public_streaming_info")
    /**
     * The JSON key "is_cartoon_network" is read into and written from needDrm.
     */
    private val needDrmAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, setOf(), "needDrm")
    private val playLogIdAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, setOf(), "playLogId")
    private val playbackInfoAdapter: JsonAdapter<Video.PlaybackInfo> = moshi.adapter(Video.PlaybackInfo::class.java, setOf(), "playbackInfo")
    private val productsInfoAdapter: JsonAdapter<Video.ProductsInfo> = moshi.adapter(Video.ProductsInfo::class.java, setOf(), "productsInfo")
    private val protectedStreamingInfoAdapter: JsonAdapter<Video.ProtectedStreamingInfo> = moshi.adapter(Video.ProtectedStreamingInfo::class.java, setOf(), "protectedStreamingInfo")
    private val publicStreamingInfoAdapter: JsonAdapter<Video.PublicStreamingInfo> = moshi.adapter(Video.PublicStreamingInfo::class.java, setOf(), "publicStreamingInfo")

    override fun toString() = "GeneratedJsonAdapter(Video)"

    override fun fromJson(reader: JsonReader): Video {
        // Every local starts as null so that, after the loop, a key that never appeared can be
        // told apart from one that was read.
        var needDrm: Boolean? = null
        var playLogId: Int? = null
        var playbackInfo: Video.PlaybackInfo? = null
        var productsInfo: Video.ProductsInfo? = null
        var protectedStreamingInfo: Video.ProtectedStreamingInfo? = null
        var publicStreamingInfo: Video.PublicStreamingInfo? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the position of the current name in options, or -1 when the name
            // is not in the list.
            when (reader.selectName(options)) {
                // An explicit JSON null on a required key fails here, naming both the property and
                // the key. A key that never appears fails later, in missingProperty.
                0 -> needDrm = needDrmAdapter.fromJson(reader) ?: throw Util.unexpectedNull("needDrm", "is_cartoon_network", reader)
                1 -> playLogId = playLogIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("playLogId", "play_log_id", reader)
                2 -> playbackInfo = playbackInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("playbackInfo", "playback_info", reader)
                3 -> productsInfo = productsInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("productsInfo", "products_info", reader)
                // protected_streaming_info is the one key with no null check, so an explicit null
                // and an absent key both leave the field null.
                4 -> protectedStreamingInfo = protectedStreamingInfoAdapter.fromJson(reader)
                5 -> publicStreamingInfo = publicStreamingInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("publicStreamingInfo", "public_streaming_info", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be skipped along with the name, otherwise the next hasNext
                    // and selectName would land on the unread value instead of the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // If a key appears twice, the later value overwrites the local, so the last occurrence is
        // the one used.
        return Video(needDrm ?: throw Util.missingProperty("needDrm", "is_cartoon_network", reader),
                playLogId ?: throw Util.missingProperty("playLogId", "play_log_id", reader),
                playbackInfo ?: throw Util.missingProperty("playbackInfo", "playback_info", reader),
                productsInfo ?: throw Util.missingProperty("productsInfo", "products_info", reader),
                protectedStreamingInfo,
                publicStreamingInfo ?: throw Util.missingProperty("publicStreamingInfo", "public_streaming_info", reader))
    }

    override fun toJson(writer: JsonWriter, value_: Video?) {
        value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("is_cartoon_network")
        needDrmAdapter.toJson(writer, value_.needDrm)
        writer.name("play_log_id")
        playLogIdAdapter.toJson(writer, value_.playLogId)
        writer.name("playback_info")
        playbackInfoAdapter.toJson(writer, value_.playbackInfo)
        writer.name("products_info")
        productsInfoAdapter.toJson(writer, value_.productsInfo)
        // This key is written even when protectedStreamingInfo is null, and the nested adapter
        // decides what is emitted for it.
        writer.name("protected_streaming_info")
        protectedStreamingInfoAdapter.toJson(writer, value_.protectedStreamingInfo)
        writer.name("public_streaming_info")
        publicStreamingInfoAdapter.toJson(writer, value_.publicStreamingInfo)
        writer.endObject()
    }
}
