/*
 * Converts an Episode.EpisodeProduct to and from JSON with Moshi, mapping list_price to listPrice.
 * fromJson collects id, name, list_price and period as required values and promotion as optional,
 * skipping any other key, then builds the product once the object closes. toJson writes the five
 * keys back in a fixed order.
 */
package net.garrator.tvapp.gts.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class Episode_EpisodeProductJsonAdapter(moshi: Moshi) : JsonAdapter<Episode.EpisodeProduct>() {
  /**
   * Indexes 0 to 4 returned by selectName match the when branches in fromJson, so the two must
   * change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "list_price",
      "period", "promotion")

  /**
   * Serves both id and list_price.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  /**
   * Serves both name and period, each of which rejects a JSON null.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val promotionListAdapter: JsonAdapter<List<Episode.Promotion>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Episode.Promotion::class.java),
      emptySet(), "promotion")

  override fun toString(): String = "GeneratedJsonAdapter(Episode.EpisodeProduct)"

  override fun fromJson(reader: JsonReader): Episode.EpisodeProduct {
    var id: Int? = null
    var name: String? = null
    var listPrice: Int? = null
    var period: String? = null
    var promotion: List<Episode.Promotion>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        2 -> listPrice = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("list_price",
            "list_price", reader)
        3 -> period = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("period",
            "period", reader)
        // promotion alone accepts null; a null value or an absent key both leave it null.
        4 -> promotion = promotionListAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For {"id":1,"name":"N","list_price":300} reading succeeds, but construction throws
    // missingProperty for period because it never appeared.
    return Episode.EpisodeProduct(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        listPrice = listPrice ?: throw Util.missingProperty("list_price", "list_price", reader),
        period = period ?: throw Util.missingProperty("period", "period", reader),
        promotion = promotion
    )
  }

  /**
   * Rejects a null product unless wrapped with nullSafe, then writes id, name, list_price, period
   * and promotion in that order.
   */
  override fun toJson(writer: JsonWriter, value: Episode.EpisodeProduct?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("list_price")
    intAdapter.toJson(writer, value.listPrice)
    writer.name("period")
    stringAdapter.toJson(writer, value.period)
    writer.name("promotion")
    promotionListAdapter.toJson(writer, value.promotion)
    writer.endObject()
  }
}
