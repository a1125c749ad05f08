/*
 * Converts between JSON objects and PayorPlan values with Moshi, using the same
 * read-then-construct pattern as the Payor adapter. fromJson stores each matched key in a local
 * and clears mask bit 0 when subscriber_id is present. Once the object ends, it calls either the
 * plain constructor or the cached reflective defaults constructor. The nested payor value is read
 * and written through payorAdapter, which checks that object's own fields.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class PayorPlanJsonAdapter(moshi: Moshi) : JsonAdapter<PayorPlan>() {
    /**
     * selectName indices are 0 subscriber_id, 1 name, 2 copay_message, 3 payor. The when branches
     * rely on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("subscriber_id", "name",
            "copay_message", "payor")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "subscriberId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "name")

    /**
     * Moshi resolves the adapter for Payor once, when this adapter is created. That adapter then
     * parses every nested payor object.
     */
    private val payorAdapter: JsonAdapter<Payor> = moshi.adapter(Payor::class.java, emptySet(),
        "payor")

    @Volatile
    private var constructorRef: Constructor<PayorPlan>? = null

    override fun toString(): String = "GeneratedJsonAdapter(PayorPlan)"

    override fun fromJson(reader: JsonReader): PayorPlan {
        var subscriberId: String? = null
        var name: String? = null
        var copayMessage: String? = null
        var payor: Payor? = null
        // Only bit 0, for subscriberId, is ever cleared, because it is the only parameter with a
        // default.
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
                    subscriberId = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even for an explicit JSON null, so that null is kept as
                    // given.
                    mask = mask and (0x00000001.inv())
                }
                1 -> {
                    // name was null!
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                            reader)
                }
                2 -> {
                    // copayMessage was null!
                    copayMessage = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("copayMessage",
                            "copay_message", reader)
                }
                3 -> {
                    // payor was null!
                    payor = payorAdapter.fromJson(reader) ?: throw Util.unexpectedNull("payor", "payor",
                            reader)
                }
            }
        }
        reader.endObject()
        // 0xfffffffe is -1 with only bit 0 cleared, which means subscriber_id was present.
        if (mask == 0xfffffffe.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return PayorPlan(
                subscriberId = subscriberId,
                name = name ?: throw Util.missingProperty("name", "name", reader),
                copayMessage = copayMessage ?: throw Util.missingProperty("copayMessage",
                        "copay_message", reader),
                payor = payor ?: throw Util.missingProperty("payor", "payor", reader)
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
            PayorPlan::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, Payor::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // Reached when subscriber_id was absent, so mask is still -1 and bit 0 is set. The
            // defaults constructor then uses the default for subscriberId.
            return localConstructor.newInstance(
                subscriberId,
                name ?: throw Util.missingProperty("name", "name", reader),
                copayMessage ?: throw Util.missingProperty("copayMessage", "copay_message", reader),
                payor ?: throw Util.missingProperty("payor", "payor", reader),
                mask,  /* DefaultConstructorMarker */null)
        }
    }

    /**
     * Writes subscriber_id even when it is null, then the remaining keys in declaration order. The
     * payor value is delegated to payorAdapter.
     */
    override fun toJson(writer: JsonWriter, value: PayorPlan?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("subscriber_id")
        nullableStringAdapter.toJson(writer, value.subscriberId)

        writer.name("name")
        stringAdapter.toJson(writer, value.name)

        writer.name("copay_message")
        stringAdapter.toJson(writer, value.copayMessage)

        writer.name("payor")
        payorAdapter.toJson(writer, value.payor)

        writer.endObject()
    }
}
