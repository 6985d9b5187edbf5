/*
 * Models the episode video response: playback metadata, purchasable products, protected stream
 * data and public preview data, each a nested class with its own generated adapter. A non-null
 * property is a required key, so a missing key or a null value fails the read with
 * JsonDataException. A nullable property may be absent or null and reads as null, and NetworkTest
 * checks both cases. VideoStateCollector plays the protected DASH URL when protectedStreamingInfo
 * is present and the public preview otherwise.
 */
package net.garrator.tvapp.gts.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * An episode's video. Moshi finds VideoJsonAdapter and the Video_*JsonAdapter classes by name;
 * protectedStreamingInfo is null when only the public preview may be played. The fields that
 * PlaybackProgressUpdater reads from Java are plain fields.
 */
@JsonClass(generateAdapter = true)
data class Video(
    @Json(name = "is_cartoon_network")
    val needDrm: Boolean,
    @Json(name = "play_log_id")
    val playLogId: Int,
    @Json(name = "playback_info")
    @JvmField val playbackInfo: PlaybackInfo,
    @Json(name = "products_info")
    val productsInfo: ProductsInfo,
    @Json(name = "protected_streaming_info")
    val protectedStreamingInfo: ProtectedStreamingInfo?,
    @Json(name = "public_streaming_info")
    val publicStreamingInfo: PublicStreamingInfo
) {
    /**
     * The opening (op) and ending (ed) bounds are in seconds.
     */
    @JsonClass(generateAdapter = true)
    data class PlaybackInfo(
        @Json(name = "op_start")
        @JvmField val opStart: Int?,
        @Json(name = "op_end")
        @JvmField val opEnd: Int?,
        @Json(name = "ed_start")
        @JvmField val edStart: Int?,
        @Json(name = "ed_end")
        @JvmField val edEnd: Int?,
        @Json(name = "episode_id")
        val episodeId: Int,
        @Json(name = "episode_num")
        val episodeNum: String,
        @Json(name = "action_time")
        val actionTime: Double,
        @Json(name = "progressbar")
        val progressbar: Double?
    )

    /**
     * products may be an empty array; NetworkTest reads a video whose products list is empty.
     */
    @JsonClass(generateAdapter = true)
    data class ProductsInfo(
        @Json(name = "point")
        val point: Int,
        @Json(name = "products")
        val products: List<ProductX>
    )

    /**
     * All four keys are required, and a null isRental or price fails the read because both are
     * non-null primitives.
     */
    @JsonClass(generateAdapter = true)
    data class ProductX(
        @Json(name = "product_no")
        val productNo: String,
        @Json(name = "name")
        val name: String,
        @Json(name = "is_rental")
        val isRental: Boolean,
        @Json(name = "price")
        val price: Int
    )

    /**
     * VideoStateCollector plays dashUrl and sends widevineToken as the licence request header.
     * Every other token and URL field except subtitleUrl is required too, so a partial object
     * fails the whole video.
     */
    @JsonClass(generateAdapter = true)
    data class ProtectedStreamingInfo(
        @Json(name = "content_id")
        val contentId: String,
        @Json(name = "access_type")
        val accessType: String?,
        @Json(name = "widevine_token")
        val widevineToken: String,
        @Json(name = "playready_token")
        val playreadyToken: String,
        @Json(name = "fairplay_token")
        val fairplayToken: String,
        @Json(name = "dash_url")
        val dashUrl: String,
        @Json(name = "hls_url")
        val hlsUrl: String,
        @Json(name = "subtitle_url")
        val subtitleUrl: String?
    )

    /**
     * thumbnail is the only required key. NetworkTest shows that a null thumbnail is rejected,
     * while absent preview URLs read as null.
     */
    @JsonClass(generateAdapter = true)
    data class PublicStreamingInfo(
        @Json(name = "dash_preview_url")
        val dashPreviewUrl: String?,
        @Json(name = "hls_preview_url")
        val hlsPreviewUrl: String?,
        @Json(name = "thumbnail")
        val thumbnail: String,
        @Json(name = "subtitle_preview_url")
        val subtitlePreviewUrl: String?
    )
}
