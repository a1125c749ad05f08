/*
 * Reads and writes PlanOutOfServiceHoursError as a JSON object with errors and meta keys, handing
 * the list and meta values to Moshi adapters. fromJson records which keys appeared in a bitmask.
 * It uses the direct constructor when both appeared; otherwise it uses a cached reflective
 * defaults constructor so that absent keys take the class defaults.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Objects

class PlanOutOfServiceHoursErrorJsonAdapter(moshi: Moshi) :
		JsonAdapter<PlanOutOfServiceHoursError>() {
	private val options: JsonReader.Options = JsonReader.Options.of("errors", "meta")

	/**
	 * Builds the parameterized List<BaseError> type so the list adapter decodes each element as
	 * BaseError.
	 */
	private val nullableListOfBaseErrorAdapter: JsonAdapter<List<BaseError>?> =
			moshi.adapter(Types.newParameterizedType(List::class.java, BaseError::class.java), emptySet(),
			"errors")

	private val nullableErrorMetaAdapter: JsonAdapter<ErrorMeta?> = moshi.adapter(ErrorMeta::class.java,
			emptySet(), "meta")

	@Volatile
	private var constructorRef: Constructor<PlanOutOfServiceHoursError>? = null

	override fun toString(): String = buildString(48) {
		append("GeneratedJsonAdapter(").append("PlanOutOfServiceHoursError").append(')')
	}

	override fun fromJson(reader: JsonReader): PlanOutOfServiceHoursError {
		var errors: List<BaseError>? = emptyList()
		var meta: ErrorMeta? = null
		// Bit 0x1 tracks errors and 0x2 tracks meta; a bit still set after the loop means that key
		// was absent and its default is wanted.
		var mask0 = -1
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
					 -1 -> {
						 reader.skipName()
						 reader.skipValue()
					 }
					0 -> {
						 errors = nullableListOfBaseErrorAdapter.fromJson(reader)
						 mask0 = mask0 and 0x1.inv()
					 }
					1 -> {
						 meta = nullableErrorMetaAdapter.fromJson(reader)
						 mask0 = mask0 and 0x2.inv()
					 }
					else -> { }
			}
		}
		reader.endObject()
		// -4 means both properties were present
		if (mask0 == -4) {
			// -4 is -1 with both bits cleared. A JSON null still counts as present, so errors can
			// be null here.
			return PlanOutOfServiceHoursError(
					errors = errors,
					meta = meta
					)
		} else {
			// When errors is absent its bit stays set, and the class default emptyList() replaces
			// the local value; for example, only meta present leaves mask0 at -3.
			val localConstructor: Constructor<PlanOutOfServiceHoursError> = this.constructorRef ?: PlanOutOfServiceHoursError::class.java.getDeclaredConstructor(List::class.java, ErrorMeta::class.java,
					Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
					it }
			return localConstructor.newInstance(
					errors,
					meta,
					mask0,
					null
					)
		}
	}

	override fun toJson(writer: JsonWriter, value_: PlanOutOfServiceHoursError?) {
			val nonNullValue: PlanOutOfServiceHoursError = Objects.requireNonNull<PlanOutOfServiceHoursError>(value_,
					"value_ was null! Wrap in .nullSafe() to write nullable values.")
		writer.beginObject()
		writer.name("errors")
		nullableListOfBaseErrorAdapter.toJson(writer, nonNullValue.errors)
		writer.name("meta")
		nullableErrorMetaAdapter.toJson(writer, nonNullValue.meta)
		writer.endObject()
	}
}
