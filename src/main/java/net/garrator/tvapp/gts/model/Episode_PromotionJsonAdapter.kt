/*
 * Converts Episode.Promotion values to and from JSON objects through Moshi, and all four
 * properties must be present and non-null. Reading matches keys against a four-entry options
 * table, decodes each value with a shared Int or String delegate and builds the promotion after
 * the object closes. Writing emits the four keys in a fixed order.
 */
package net.garrator.tvapp.gts.model

import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

class Episode_PromotionJsonAdapter(moshi: Moshi) : JsonAdapter<Episode.Promotion>() {
    /**
     * The index order here drives the when branches in fromJson: id is 0 and discounted_price is
     * 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "promotion_type",
            "discounted_price")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
            "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "name")

    /**
     * A JSON null for any key throws immediately, a missing key throws after the loop, and a
     * duplicate key keeps its last value.
     */
    override fun fromJson(reader: JsonReader): Episode.Promotion {
        reader.beginObject()
        var id: Int? = null
        var name: String? = null
        var promotionType: String? = null
        var discountedPrice: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> name = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("name", "name", reader)
                2 -> promotionType = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("promotion_type", "promotion_type", reader)
                // Unlike in Episode.Product, discounted_price here goes through the int delegate,
                // so a value such as 990 is accepted but 990.5 or an object fails.
                3 -> discountedPrice = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("discounted_price", "discounted_price", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and the value keeps the reader aligned on the next
                    // key, so unknown fields are ignored.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Episode.Promotion(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                promotionType = promotionType
                        ?: throw Util.missingProperty("promotion_type", "promotion_type", reader),
                discountedPrice = discountedPrice
                        ?: throw Util.missingProperty("discounted_price", "discounted_price",
                                reader)
        )
    }

    /**
     * Output keys follow the same order as the options table, so a round trip keeps the key order.
     */
    override fun toJson(writer: JsonWriter, value: Episode.Promotion?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("promotion_type")
        stringAdapter.toJson(writer, value.promotionType)
        writer.name("discounted_price")
        intAdapter.toJson(writer, value.discountedPrice)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Episode.Promotion)"
}
