/*
 * Converts Plan to and from JSON. Each known key is read through its own Moshi adapter, and the
 * adapter tracks which defaulted properties appeared. It then builds Plan with its ordinary
 * constructor, or, when some defaulted keys were absent, with Kotlin's synthetic defaults
 * constructor, found by reflection and cached. Writing emits all six keys in a fixed order through
 * the same adapters.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Objects

class PlanJsonAdapter(moshi: Moshi) : JsonAdapter<Plan>() {
	/**
	 * Each name's index here is the branch number selectName returns in fromJson, so reordering
	 * this list means renumbering the when branches.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "config",
			"logo_image_url", "external_id", "patient_location_selection_enabled")

	private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
			"id")

	private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

	private val configAdapter: JsonAdapter<Config> = moshi.adapter(Config::class.java, emptySet(), "config")

	private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
			"logoImageUrl")

	private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
			emptySet(), "patientLocationSelectionEnabled")

	/**
	 * Holds the constructor after the first reflective lookup; volatile so other threads see the
	 * stored value, though concurrent first calls may each look it up.
	 */
	@Volatile
	private var constructorRef: Constructor<Plan>? = null

	override fun toString(): String = buildString(26) {
		append("GeneratedJsonAdapter(").append("Plan").append(')')
	}

	override fun fromJson(reader: JsonReader): Plan {
		var id: Int? = null
		var name: String? = null
		var config: Config? = null
		var logoImageUrl: String? = null
		var externalId: String? = null
		var patientLocationSelectionEnabled: Boolean = false
		// Bits stay set for defaulted properties not yet read: id 0x1, logoImageUrl 0x8,
		// externalId 0x10, patientLocationSelectionEnabled 0x20. The bits for name and config are
		// never cleared.
		var mask0 = -1
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
					 -1 -> {
						 // Keys not in options are skipped along with their values, so unknown
						 // fields never fail parsing.
						 reader.skipName()
						 reader.skipValue()
					 }
					0 -> {
						 id = nullableIntAdapter.fromJson(reader)
						 // An explicit JSON null still clears the bit, so id becomes null rather
						 // than the default 0.
						 mask0 = mask0 and 0x1.inv()
					 }
					1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
						reader)
					2 -> config = configAdapter.fromJson(reader) ?: throw Util.unexpectedNull("config",
						"config", reader)
					3 -> {
						 logoImageUrl = nullableStringAdapter.fromJson(reader)
						 mask0 = mask0 and 0x8.inv()
					 }
					4 -> {
						 externalId = nullableStringAdapter.fromJson(reader)
						 mask0 = mask0 and 0x10.inv()
					 }
					5 -> {
						 patientLocationSelectionEnabled = booleanAdapter.fromJson(reader)
							 ?: throw Util.unexpectedNull("patientLocationSelectionEnabled",
							 "patient_location_selection_enabled", reader)
						 mask0 = mask0 and 0x20.inv()
					 }
					else -> { }
			}
		}
		reader.endObject()
		// -58 means every property with a default value was present
		if (mask0 == -58) {
			// -58 is -1 minus 1, 8, 16 and 32, meaning all four defaulted keys were read. A
			// missing name or config throws on both paths.
			return Plan(
					id = id,
					name = name ?: throw Util.missingProperty("name", "name", reader),
					config = config ?: throw Util.missingProperty("config", "config", reader),
					logoImageUrl = logoImageUrl,
					externalId = externalId,
					patientLocationSelectionEnabled = patientLocationSelectionEnabled
					)
		} else {
			// For example, JSON holding only name and config leaves mask0 at -1, so Plan gets id 0
			// and an empty externalId.
			val localConstructor: Constructor<Plan> = this.constructorRef ?: Plan::class.java.getDeclaredConstructor(Int::class.javaObjectType, String::class.java, Config::class.java,
					String::class.java, String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
				Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
			return localConstructor.newInstance(
					id,
					name ?: throw Util.missingProperty("name", "name", reader),
					config ?: throw Util.missingProperty("config", "config", reader),
					logoImageUrl,
					externalId,
					patientLocationSelectionEnabled,
					mask0,
					null
					)
		}
	}

	override fun toJson(writer: JsonWriter, value_: Plan?) {
			// Throws NullPointerException for a null value; wrapping with nullSafe() handles nulls
			// before this is reached.
			val nonNullValue: Plan = Objects.requireNonNull<Plan>(value_,
					"value_ was null! Wrap in .nullSafe() to write nullable values.")
		writer.beginObject()
		writer.name("id")
		nullableIntAdapter.toJson(writer, nonNullValue.id)
		writer.name("name")
		stringAdapter.toJson(writer, nonNullValue.name)
		writer.name("config")
		configAdapter.toJson(writer, nonNullValue.config)
		writer.name("logo_image_url")
		nullableStringAdapter.toJson(writer, nonNullValue.logoImageUrl)
		writer.name("external_id")
		nullableStringAdapter.toJson(writer, nonNullValue.externalId)
		writer.name("patient_location_selection_enabled")
		booleanAdapter.toJson(writer, nonNullValue.patientLocationSelectionEnabled)
		writer.endObject()
	}
}
