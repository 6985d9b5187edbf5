/*
 * Converts a product JSON object with the keys product_no, name, is_rental and price to and from
 * Video.ProductX. All four keys are required and none may be null. A failure on any key stops the
 * whole object from being read. Keys that are not recognised are skipped.
 */
package net.garrator.tvapp.gts.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class Video_ProductXJsonAdapter(moshi: Moshi) : JsonAdapter<Video.ProductX>() {

    private val options: JsonReader.Options =
            JsonReader.Options.of("product_no","name","is_rental","price")
    /**
     * This String adapter is used for both product_no and name, because both keys hold non-null
     * strings.
     */
    private val productNoAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, setOf(), "product_no")
    private val isRentalAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, setOf(), "is_rental")
    private val priceAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, setOf(), "price")

    override fun toString() = "GeneratedJsonAdapter(Video.ProductX)"

    override fun fromJson(reader: JsonReader): Video.ProductX {
        var productNo: String? = null
        var name: String? = null
        var isRental: Boolean? = null
        var price: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> productNo = productNoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("product_no", "product_no", reader)
                // name is read with the same String adapter as product_no, so any change to that
                // adapter affects both keys.
                1 -> name = productNoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                2 -> isRental = isRentalAdapter.fromJson(reader) ?: throw Util.unexpectedNull("is_rental", "is_rental", reader)
                3 -> price = priceAdapter.fromJson(reader) ?: throw Util.unexpectedNull("price", "price", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Validation happens only here, after the loop. For example, an object that has
        // product_no, name and is_rental but no price throws missingProperty for "price", even
        // though the other keys were read.
        return Video.ProductX(productNo ?: throw Util.missingProperty("product_no", "product_no", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                isRental ?: throw Util.missingProperty("is_rental", "is_rental", reader),
                price ?: throw Util.missingProperty("price", "price", reader))
    }

    override fun toJson(writer: JsonWriter, value_: Video.ProductX?) {
        value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("product_no")
        productNoAdapter.toJson(writer, value_.productNo)
        writer.name("name")
        // name is written with the shared String adapter, just as it is read.
        productNoAdapter.toJson(writer, value_.name)
        writer.name("is_rental")
        isRentalAdapter.toJson(writer, value_.isRental)
        writer.name("price")
        priceAdapter.toJson(writer, value_.price)
        writer.endObject()
    }
}
