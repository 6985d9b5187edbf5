/*
 * Reads and writes ListResponse<T> for one concrete T, supplied at construction in types, and
 * Moshi builds the element list adapter from types[0]. fromJson collects the four keys into local
 * variables and skips unknown ones. After endObject it requires count and results, while next and
 * previous may be null or absent. toJson writes all four keys in a fixed order.
 */
package net.garrator.tvapp.gts.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Type

class ListResponseJsonAdapter<T>(
    moshi: Moshi,
    types: Array<Type>
) : JsonAdapter<ListResponse<T>>() {
    // Checked before the adapters below are created, since they read types[0]
    init {
        // For example, a types array holding one element is accepted, while an empty array or one
        // with two elements fails with IllegalArgumentException.
        require(types.size == 1) {
            ("TypeVariable mismatch: Expecting 1 type for generic type variables [T]," + " but received " + types.size)
        }
    }

    private val options: JsonReader.Options = JsonReader.Options.of("count", "next", "previous", "results")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "count")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "next")
    /**
     * Builds the type List<types[0]>, so with a types array holding String::class.java this
     * adapter decodes a JSON array of strings into List<String>.
     */
    private val listOfTAdapter: JsonAdapter<List<T>> =
        moshi.adapter<List<T>>(Types.newParameterizedType(List::class.java, types[0]), emptySet(), "results")

    override fun toString(): String = "GeneratedJsonAdapter(ListResponse)"

    override fun fromJson(reader: JsonReader): ListResponse<T> {
        var count: Int? = null
        var results: List<T>? = null
        var next: String? = null
        var previous: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // count is a non-null Int in ListResponse; a JSON null fails here, while a
                    // missing key is reported only after the loop.
                    count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "count",
                        "count",
                        reader
                    )
                }
                1 -> {
                    next = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    previous = nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    results = listOfTAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "results",
                        "results",
                        reader
                    )
                }
            }
        }
        reader.endObject()
        return ListResponse<T>(
            count = if (count === null) throw Util.missingProperty("count", "count", reader) else count,
            next = next,
            previous = previous,
            results = results ?: throw Util.missingProperty("results", "results", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ListResponse<T>?) {
        if (value_ === null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("count")
        intAdapter.toJson(writer, value_.count)
        writer.name("next")
        // next and previous may be null; whether their keys then appear in the output depends on
        // the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.next)
        writer.name("previous")
        nullableStringAdapter.toJson(writer, value_.previous)
        writer.name("results")
        listOfTAdapter.toJson(writer, value_.results)
        writer.endObject()
    }
}
