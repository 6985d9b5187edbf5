/*
 * Converts an Episode to and from a JSON object with Moshi, mapping snake_case keys such as
 * episode_order to the Episode properties. Adapters for each value type are fetched once from the
 * Moshi instance when this adapter is built, and every field of that type shares them, so one Int
 * adapter serves both id and episode_order. fromJson reads keys into nullable locals and skips
 * unknown keys. Only after the object closes does it build the Episode, throwing for any required
 * field that never appeared. toJson writes the same keys back in a fixed order.
 */
package net.garrator.tvapp.gts.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class EpisodeJsonAdapter(moshi: Moshi) : JsonAdapter<Episode>() {
  /**
   * selectName returns a key's position in this list, so the order must stay in step with the
   * numbered branches in fromJson; adding or moving a key means renumbering those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "subject",
      "description", "episode_num", "episode_order", "thumbnail_path", "has_preview",
      "access_info_list", "running_time", "progressbar", "item_expire_datetime",
      "in_app_download", "is_avod", "is_free", "is_viewing", "products", "episode_products",
      "published_datetime", "access_type", "is_available")

  /**
   * Shared by id and episode_order; the null check after each read turns a JSON null into an
   * unexpectedNull error.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val titleAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  /**
   * Shared by every optional String field; a JSON null for those simply leaves the property null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "subject")

  /**
   * Shared by all six required flags: has_preview, in_app_download, is_avod, is_free, is_viewing
   * and is_available.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "hasPreview")

  /**
   * Elements are read as untyped values, so nested objects come back as generic maps and lists
   * rather than typed classes.
   */
  private val accessInfoListAdapter: JsonAdapter<List<Any>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Any::class.java), emptySet(),
      "accessInfoList")

  /**
   * The boxed Double type lets a JSON null or a missing key both leave progressbar null.
   */
  private val progressbarAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "progressbar")

  /**
   * products is required, while episodeProducts below may be null or absent.
   */
  private val productsAdapter: JsonAdapter<List<Episode.Product>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Episode.Product::class.java),
      emptySet(), "products")

  private val episodeProductsAdapter: JsonAdapter<List<Episode.EpisodeProduct>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Episode.EpisodeProduct::class.java),
      emptySet(), "episodeProducts")

  override fun toString(): String = "GeneratedJsonAdapter(Episode)"

  /**
   * Fails with unexpectedNull as soon as a required key holds null, and with missingProperty only
   * after the whole object is read if a required key never appeared.
   */
  override fun fromJson(reader: JsonReader): Episode {
    // Null in these locals means the key has not been seen yet; a duplicate key overwrites the
    // earlier value.
    var id: Int? = null
    var title: String? = null
    var subject: String? = null
    var description: String? = null
    var episodeNum: String? = null
    var episodeOrder: Int? = null
    var thumbnailPath: String? = null
    var hasPreview: Boolean? = null
    var accessInfoList: List<Any>? = null
    var runningTime: String? = null
    var progressbar: Double? = null
    var itemExpireDatetime: String? = null
    var inAppDownload: Boolean? = null
    var isAvod: Boolean? = null
    var isFree: Boolean? = null
    var isViewing: Boolean? = null
    var products: List<Episode.Product>? = null
    var episodeProducts: List<Episode.EpisodeProduct>? = null
    var publishedDatetime: String? = null
    var accessType: String? = null
    var isAvailable: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> title = titleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        2 -> subject = nullableStringAdapter.fromJson(reader)
        3 -> description = nullableStringAdapter.fromJson(reader)
        4 -> episodeNum = nullableStringAdapter.fromJson(reader)
        5 -> episodeOrder = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("episodeOrder", "episode_order", reader)
        6 -> thumbnailPath = nullableStringAdapter.fromJson(reader)
        7 -> hasPreview = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("hasPreview", "has_preview", reader)
        8 -> accessInfoList = accessInfoListAdapter.fromJson(reader)
        9 -> runningTime = nullableStringAdapter.fromJson(reader)
        10 -> progressbar = progressbarAdapter.fromJson(reader)
        11 -> itemExpireDatetime = nullableStringAdapter.fromJson(reader)
        12 -> inAppDownload = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("inAppDownload", "in_app_download", reader)
        13 -> isAvod = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("isAvod", "is_avod", reader)
        14 -> isFree = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("isFree", "is_free", reader)
        15 -> isViewing = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("isViewing", "is_viewing", reader)
        16 -> products = productsAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("products", "products", reader)
        17 -> episodeProducts = episodeProductsAdapter.fromJson(reader)
        18 -> publishedDatetime = nullableStringAdapter.fromJson(reader)
        19 -> accessType = nullableStringAdapter.fromJson(reader)
        20 -> isAvailable = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("isAvailable", "is_available", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName has already consumed the key, so this discards its value, including a whole
          // nested array or object.
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace so the reader is positioned after this object when an enclosing
    // adapter continues.
    reader.endObject()
    // Required fields are checked here in property order. For {"id":5,"title":"A","foo":1} the foo
    // key is skipped and subject and the other optional fields stay null, so construction stops at
    // episodeOrder with a missingProperty error naming episode_order.
    return Episode(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader),
        subject = subject,
        description = description,
        episodeNum = episodeNum,
        episodeOrder = episodeOrder ?: throw Util.missingProperty("episodeOrder", "episode_order",
            reader),
        thumbnailPath = thumbnailPath,
        hasPreview = hasPreview ?: throw Util.missingProperty("hasPreview", "has_preview", reader),
        accessInfoList = accessInfoList,
        runningTime = runningTime,
        progressbar = progressbar,
        itemExpireDatetime = itemExpireDatetime,
        inAppDownload = inAppDownload ?: throw Util.missingProperty("inAppDownload",
            "in_app_download", reader),
        isAvod = isAvod ?: throw Util.missingProperty("isAvod", "is_avod", reader),
        isFree = isFree ?: throw Util.missingProperty("isFree", "is_free", reader),
        isViewing = isViewing ?: throw Util.missingProperty("isViewing", "is_viewing", reader),
        products = products ?: throw Util.missingProperty("products", "products", reader),
        episodeProducts = episodeProducts,
        publishedDatetime = publishedDatetime,
        accessType = accessType,
        isAvailable = isAvailable ?: throw Util.missingProperty("isAvailable", "is_available",
            reader)
    )
  }

  /**
   * A null Episode is rejected outright; callers that may pass null need this adapter wrapped with
   * nullSafe.
   */
  override fun toJson(writer: JsonWriter, value: Episode?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All 21 keys are written in the same order as options, including optional ones holding null;
    // whether those appear as null or are dropped depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("title")
    titleAdapter.toJson(writer, value.title)
    writer.name("subject")
    nullableStringAdapter.toJson(writer, value.subject)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value.description)
    writer.name("episode_num")
    nullableStringAdapter.toJson(writer, value.episodeNum)
    writer.name("episode_order")
    intAdapter.toJson(writer, value.episodeOrder)
    writer.name("thumbnail_path")
    nullableStringAdapter.toJson(writer, value.thumbnailPath)
    writer.name("has_preview")
    booleanAdapter.toJson(writer, value.hasPreview)
    writer.name("access_info_list")
    accessInfoListAdapter.toJson(writer, value.accessInfoList)
    writer.name("running_time")
    nullableStringAdapter.toJson(writer, value.runningTime)
    writer.name("progressbar")
    progressbarAdapter.toJson(writer, value.progressbar)
    writer.name("item_expire_datetime")
    nullableStringAdapter.toJson(writer, value.itemExpireDatetime)
    writer.name("in_app_download")
    booleanAdapter.toJson(writer, value.inAppDownload)
    writer.name("is_avod")
    booleanAdapter.toJson(writer, value.isAvod)
    writer.name("is_free")
    booleanAdapter.toJson(writer, value.isFree)
    writer.name("is_viewing")
    booleanAdapter.toJson(writer, value.isViewing)
    writer.name("products")
    productsAdapter.toJson(writer, value.products)
    writer.name("episode_products")
    episodeProductsAdapter.toJson(writer, value.episodeProducts)
    writer.name("published_datetime")
    nullableStringAdapter.toJson(writer, value.publishedDatetime)
    writer.name("access_type")
    nullableStringAdapter.toJson(writer, value.accessType)
    writer.name("is_available")
    booleanAdapter.toJson(writer, value.isAvailable)
    writer.endObject()
  }
}
