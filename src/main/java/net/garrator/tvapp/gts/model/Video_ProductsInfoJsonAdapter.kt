/*
 * Converts the products_info JSON object to and from Video.ProductsInfo. It holds a required Int
 * point and a required list of Video.ProductX. Each list element is converted by the ProductX
 * adapter that Moshi resolves, so one invalid product makes the whole object fail.
 */
package net.garrator.tvapp.gts.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class Video_ProductsInfoJsonAdapter(moshi: Moshi) : JsonAdapter<Video.ProductsInfo>() {

    private val options: JsonReader.Options =
            JsonReader.Options.of("point","products")
    private val pointAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, setOf(), "point")
    /**
     * Types.newParameterizedType builds the List<ProductX> type, which lets Moshi return a list
     * adapter whose elements are ProductX, instead of a raw List.
     */
    private val productsAdapter: JsonAdapter<List<Video.ProductX>> = moshi.adapter(Types.newParameterizedType(List::class.java, Video.ProductX::class.java), setOf(), "products")

    override fun toString() = "GeneratedJsonAdapter(Video.ProductsInfo)"

    override fun fromJson(reader: JsonReader): Video.ProductsInfo {
        var point: Int? = null
        var products: List<Video.ProductX>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> point = pointAdapter.fromJson(reader) ?: throw Util.unexpectedNull("point", "point", reader)
                // An empty JSON array gives an empty list and is accepted, while a JSON null fails
                // here.
                1 -> products = productsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("products", "products", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Both values are required. A missing point or a missing products key each throws after
        // the whole object has been read.
        return Video.ProductsInfo(point ?: throw Util.missingProperty("point", "point", reader),
                products ?: throw Util.missingProperty("products", "products", reader))
    }

    override fun toJson(writer: JsonWriter, value_: Video.ProductsInfo?) {
        value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("point")
        pointAdapter.toJson(writer, value_.point)
        writer.name("products")
        // The list is written as a JSON array, with each element passed through the same element
        // adapter that is used for reading.
        productsAdapter.toJson(writer, value_.products)
        writer.endObject()
    }
}
