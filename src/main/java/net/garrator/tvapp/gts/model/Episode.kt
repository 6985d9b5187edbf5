/*
 * Moshi models for an episode JSON record, with its products, per-episode products and their
 * promotions. Generated adapters map the snake_case keys named in @Json to camelCase properties.
 * The nested Product, EpisodeProduct and Promotion classes decode the arrays inside an episode.
 * Dates, running time and episode number stay as raw strings.
 */
package net.garrator.tvapp.gts.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Generated adapters throw if a non-null property such as id, title, products or isAvailable is
 * missing or null, while nullable properties decode as null when their key is absent.
 */
@JsonClass(generateAdapter = true)
data class Episode(
    @Json(name = "id")
    val id: Int,
    @Json(name = "title")
    val title: String,
    @Json(name = "subject")
    val subject: String?,
    @Json(name = "description")
    val description: String?,
    @Json(name = "episode_num")
    val episodeNum: String?,
    @Json(name = "episode_order")
    val episodeOrder: Int,
    @Json(name = "thumbnail_path")
    val thumbnailPath: String?,
    @Json(name = "has_preview")
    val hasPreview: Boolean,
    @field:Json(name = "access_info_list")
    val accessInfoList: List<Any>?,
    @Json(name = "running_time")
    val runningTime: String?,
    @Json(name = "progressbar")
    val progressbar: Double?,
    @Json(name = "item_expire_datetime")
    val itemExpireDatetime: String?,
    @Json(name = "in_app_download")
    val inAppDownload: Boolean,
    @Json(name = "is_avod")
    val isAvod: Boolean,
    @Json(name = "is_free")
    val isFree: Boolean,
    @Json(name = "is_viewing")
    val isViewing: Boolean,
    @field:Json(name = "products")
    val products: List<Product>,
    @field:Json(name = "episode_products")
    val episodeProducts: List<EpisodeProduct>?,
    @Json(name = "published_datetime")
    val publishedDatetime: String?,
    @Json(name = "access_type")
    val accessType: String?,
    @Json(name = "is_available")
    val isAvailable: Boolean
) {
    @JsonClass(generateAdapter = true)
    data class Product(
        val description: String,
        @Json(name = "discount_expire_date")
        val discountExpireDate: Any,
        @Json(name = "discounted_price")
        val discountedPrice: Any,
        val id: Int,
        @Json(name = "is_adult")
        val isAdult: Boolean,
        @Json(name = "is_rental")
        val isRental: Boolean,
        val name: String,
        val price: Int,
        @Json(name = "product_no")
        val productNo: String,
        @Json(name = "product_type")
        val productType: String,
        @Json(name = "purchase_info")
        val purchaseInfo: Any,
        @Json(name = "rental_period")
        val rentalPeriod: String,
        @Json(name = "sales_progress")
        val salesProgress: String
    )

    /**
     * The promotion list is nullable, so an episode product without promotions decodes with null
     * instead of failing.
     */
    @JsonClass(generateAdapter = true)
    data class EpisodeProduct(
        val id: Int,
        val name: String,
        @Json(name = "list_price")
        val listPrice: Int,
        val period: String,
        val promotion: List<Promotion>?
    )

    /**
     * Here discountedPrice is an Int, unlike the untyped Product.discountedPrice, so a fractional
     * value such as 9.5 fails to decode.
     */
    @JsonClass(generateAdapter = true)
    data class Promotion(
        val id: Int,
        val name: String,
        @Json(name = "promotion_type")
        val promotionType: String,
        @Json(name = "discounted_price")
        val discountedPrice: Int
    )
}
