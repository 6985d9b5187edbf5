/*
 * Converts Episode.Product values to and from JSON objects with Moshi, and all thirteen properties
 * are required and non-null. Reading walks the object key by key. Each name is matched against an
 * options table, and its position picks the branch that decodes the value with one of four shared
 * delegate adapters. The product is built once the object is closed. Writing emits every property
 * in one fixed order through the same delegates. The options list, the branch numbers and the
 * local variables must stay aligned, because a shifted index would store a value in the wrong
 * property.
 */
package net.garrator.tvapp.gts.model

import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

class Episode_ProductJsonAdapter(moshi: Moshi) : JsonAdapter<Episode.Product>() {
    /**
     * Positions here are the indices selectName returns, so index 0 is description and 12 is
     * sales_progress; inserting a name in the middle shifts every later branch in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "description", "discount_expire_date", "discounted_price", "id", "is_adult",
            "is_rental", "name", "price", "product_no", "product_type", "purchase_info",
            "rental_period", "sales_progress")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "description")

    /**
     * Decodes untyped values, so the three Any properties hold whatever Moshi's standard object
     * handling yields, such as a Map for a JSON object, a List for an array or a Double for a
     * number like 1500.
     */
    private val anyAdapter: JsonAdapter<Any> = moshi.adapter(Any::class.java,
            emptySet(), "discount_expire_date")

    /**
     * Uses the primitive int type, so each value read must be a JSON integer within Int range; a
     * value such as 12.5 fails instead of being truncated.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
            "id")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "is_adult")

    /**
     * Each local starts as null, meaning its key has not been seen yet, and a repeated key
     * overwrites the earlier value, so the last occurrence wins. An explicit JSON null throws at
     * once through unexpectedNull, while a key that never appears throws through missingProperty
     * only after the whole object has been read.
     */
    override fun fromJson(reader: JsonReader): Episode.Product {
        reader.beginObject()
        var description: String? = null
        var discountExpireDate: Any? = null
        var discountedPrice: Any? = null
        var id: Int? = null
        var isAdult: Boolean? = null
        var isRental: Boolean? = null
        var name: String? = null
        var price: Int? = null
        var productNo: String? = null
        var productType: String? = null
        var purchaseInfo: Any? = null
        var rentalPeriod: String? = null
        var salesProgress: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> description = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("description", "description", reader)
                // Even though the target type is Any, a JSON null is rejected here just as for the
                // typed fields.
                1 -> discountExpireDate = anyAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("discount_expire_date",
                                "discount_expire_date", reader)
                2 -> discountedPrice = anyAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("discounted_price", "discounted_price", reader)
                3 -> id = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                4 -> isAdult = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("is_adult", "is_adult", reader)
                5 -> isRental = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("is_rental", "is_rental", reader)
                6 -> name = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("name", "name", reader)
                7 -> price = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("price", "price", reader)
                8 -> productNo = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("product_no", "product_no", reader)
                9 -> productType = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("product_type", "product_type", reader)
                10 -> purchaseInfo = anyAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("purchase_info", "purchase_info", reader)
                11 -> rentalPeriod = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("rental_period", "rental_period", reader)
                12 -> salesProgress = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("sales_progress", "sales_progress", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its value must be skipped so the reader lands on the next
                    // key; a nested object or array under an unknown key is skipped as a whole.
                    reader.skipValue()
                }
            }
        }
        // The object is closed before the required-field checks, so those checks see every key the
        // object contained.
        reader.endObject()
        // Arguments are evaluated in order, so when several keys are missing, only the first one
        // listed here is reported.
        return Episode.Product(
                description = description
                        ?: throw Util.missingProperty("description", "description", reader),
                discountExpireDate = discountExpireDate
                        ?: throw Util.missingProperty("discount_expire_date",
                                "discount_expire_date", reader),
                discountedPrice = discountedPrice
                        ?: throw Util.missingProperty("discounted_price", "discounted_price",
                                reader),
                id = id ?: throw Util.missingProperty("id", "id", reader),
                isAdult = isAdult
                        ?: throw Util.missingProperty("is_adult", "is_adult", reader),
                isRental = isRental
                        ?: throw Util.missingProperty("is_rental", "is_rental", reader),
                name = name
                        ?: throw Util.missingProperty("name", "name", reader),
                price = price
                        ?: throw Util.missingProperty("price", "price", reader),
                productNo = productNo
                        ?: throw Util.missingProperty("product_no", "product_no", reader),
                productType = productType
                        ?: throw Util.missingProperty("product_type", "product_type", reader),
                purchaseInfo = purchaseInfo
                        ?: throw Util.missingProperty("purchase_info", "purchase_info", reader),
                rentalPeriod = rentalPeriod
                        ?: throw Util.missingProperty("rental_period", "rental_period", reader),
                salesProgress = salesProgress
                        ?: throw Util.missingProperty("sales_progress", "sales_progress", reader)
        )
    }

    /**
     * Writes all thirteen keys in the same fixed order on every call; a null product is refused
     * rather than written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value: Episode.Product?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("discount_expire_date")
        // The Any delegate chooses how to write each value from its runtime type when the value is
        // written.
        anyAdapter.toJson(writer, value.discountExpireDate)
        writer.name("discounted_price")
        anyAdapter.toJson(writer, value.discountedPrice)
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("is_adult")
        booleanAdapter.toJson(writer, value.isAdult)
        writer.name("is_rental")
        booleanAdapter.toJson(writer, value.isRental)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("price")
        intAdapter.toJson(writer, value.price)
        writer.name("product_no")
        stringAdapter.toJson(writer, value.productNo)
        writer.name("product_type")
        stringAdapter.toJson(writer, value.productType)
        writer.name("purchase_info")
        anyAdapter.toJson(writer, value.purchaseInfo)
        writer.name("rental_period")
        stringAdapter.toJson(writer, value.rentalPeriod)
        writer.name("sales_progress")
        stringAdapter.toJson(writer, value.salesProgress)
        writer.endObject()
    }

    /**
     * Identifies this adapter in debugging output.
     */
    override fun toString(): String = "GeneratedJsonAdapter(Episode.Product)"
}
