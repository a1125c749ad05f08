/*
 * Converts between JSON objects and Payor values with Moshi. fromJson matches keys in any order
 * against options and keeps each value in a local. An int mask records which defaulted parameters
 * were present. After the object ends, fromJson picks either the plain constructor or a reflective
 * defaults constructor, which is looked up once and cached in constructorRef. toJson writes every
 * property in a fixed order.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class PayorJsonAdapter(moshi: Moshi) : JsonAdapter<Payor>() {
    /**
     * selectName returns the index in this list: 0 subscriber_id_display_label, 1 name, 2
     * card_image_url, 3 card_image_description. The when branches depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "subscriber_id_display_label", "name",
        "card_image_url", "card_image_description"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "subscriberIdDisplayLabel")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "cardImageUrl")

    @Volatile
    private var constructorRef: Constructor<Payor>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Payor)"

    override fun fromJson(reader: JsonReader): Payor {
        var subscriberIdDisplayLabel: String? = null
        var name: String? = null
        var cardImageUrl: String? = null
        var cardImageDescription: String? = null
        // All bits start set. Bit 2 (cardImageUrl) or bit 3 (cardImageDescription) is cleared once
        // its key has been read.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // subscriberIdDisplayLabel was null!
                    subscriberIdDisplayLabel = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subscriberIdDisplayLabel",
                            "subscriber_id_display_label", reader)
                }
                1 -> {
                    // name was null!
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                            reader)
                }
                2 -> {
                    cardImageUrl = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even for an explicit JSON null, so that null is passed
                    // through instead of the default.
                    mask = mask and (0x00000004.inv())
                }
                3 -> {
                    cardImageDescription = nullableStringAdapter.fromJson(reader)
                    mask = mask and (0x00000008.inv())
                }
            }
        }
        reader.endObject()
        // 0xfffffff3 is -1 with bits 2 and 3 cleared, so this branch runs only when both optional
        // keys appeared. A missing required key still throws missingProperty.
        if (mask == 0xfffffff3.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return Payor(
                subscriberIdDisplayLabel = subscriberIdDisplayLabel ?: throw Util.missingProperty("subscriberIdDisplayLabel", "subscriber_id_display_label", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                cardImageUrl = cardImageUrl,
                cardImageDescription = cardImageDescription
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
            Payor::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // Example: with only card_image_url present, mask is 0xfffffffb. Bit 3 stays set, so
            // the defaults constructor uses the default for cardImageDescription instead of the
            // null passed here.
            return localConstructor.newInstance(
                subscriberIdDisplayLabel ?: throw Util.missingProperty("subscriberIdDisplayLabel",
                        "subscriber_id_display_label", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                cardImageUrl,
                cardImageDescription,
                mask,  /* DefaultConstructorMarker */null)
        }
    }

    /**
     * Writes all four keys, including optional ones holding null. A null Payor is rejected.
     */
    override fun toJson(writer: JsonWriter, value: Payor?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("subscriber_id_display_label")
        stringAdapter.toJson(writer, value.subscriberIdDisplayLabel)

        writer.name("name")
        stringAdapter.toJson(writer, value.name)

        writer.name("card_image_url")
        nullableStringAdapter.toJson(writer, value.cardImageUrl)

        writer.name("card_image_description")
        nullableStringAdapter.toJson(writer, value.cardImageDescription)

        writer.endObject()
    }
}
