/*
 * Reads and writes MessageMetaData JSON through Moshi, mapping "action" and "action_button" to its
 * two nullable properties. fromJson tracks which of the two keys appeared in a bit mask. When both
 * appeared it calls the primary constructor; otherwise it uses a default-argument constructor,
 * found by reflection and cached in constructorRef. toJson always names both keys and passes nulls
 * through to the delegate adapters.
 */
package com.welnevan.androidsdk.data

import com.welnevan.androidsdk.data.MessageMetaData.Action
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MessageMetaDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MessageMetaData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("action", "action_button")

  private val nullableActionAdapter: JsonAdapter<Action?> = moshi.adapter<Action?>(Action::class.java,
      emptySet(), "action")

  private val nullableActionButtonAdapter: JsonAdapter<ActionButton?> =
      moshi.adapter(ActionButton::class.java, emptySet(), "actionButton")

  @Volatile
  private var constructorRef: Constructor<MessageMetaData>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("MessageMetaData").append(')') }

  override fun fromJson(reader: JsonReader): MessageMetaData {
    reader.beginObject()
    var action: Action? = null
    var actionButton: ActionButton? = null
    // Bit 1 is cleared when action appears and bit 2 when action_button appears, even if the value
    // is null, so an explicit null is kept rather than replaced by a default.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          action = nullableActionAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          actionButton = nullableActionButtonAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both properties were present, so the primary constructor can be used directly
    if (mask0 == -4) {
      return MessageMetaData(
          action,
          actionButton
      )
    }
    val localConstructor: Constructor<MessageMetaData> = this.constructorRef
        ?: MessageMetaData::class.java.getDeclaredConstructor(Action::class.java,
            ActionButton::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }

    // The final null fills the marker parameter, and the set bits in mask0 tell the constructor
    // which arguments to replace with defaults.
    return localConstructor.newInstance(action, actionButton, mask0, null)

  }

  override fun toJson(writer: JsonWriter, value_: MessageMetaData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("action")
    nullableActionAdapter.toJson(writer, value_.action)
    writer.name("action_button")
    nullableActionButtonAdapter.toJson(writer, value_.actionButton)
    writer.endObject()
  }
}
