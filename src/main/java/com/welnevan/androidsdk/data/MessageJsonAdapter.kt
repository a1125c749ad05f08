/*
 * Converts Message objects to and from JSON through Moshi. Each field type gets a delegate
 * adapter, built once from the Moshi instance passed in. fromJson reads keys by their index in
 * options into local variables and records in a bit mask which of the defaultable keys appeared.
 * It then builds Message, either through the primary constructor or through a cached
 * default-argument constructor. Afterwards it sets attachment, isTemporary and tempAttachment as
 * properties. toJson writes all thirteen keys in a fixed order.
 */
package com.welnevan.androidsdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.welnevan.androidsdk.data.Message.Type
import java.lang.reflect.Constructor
import org.joda.time.DateTime

class MessageJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Message>() {
  /**
   * The position of each key here is the index that selectName returns, so every when branch in
   * fromJson must keep the same position; a new key has to be appended together with a matching
   * branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "body", "message_type",
      "stream_id", "metadata", "created_at", "sender", "headline", "translated_message",
      "translate", "attachment", "isTemporary", "tempAttachment")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val typeAdapter: JsonAdapter<Type> = moshi.adapter(Type::class.java,
      emptySet(), "messageType")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "streamId")

  private val nullableMessageMetaDataAdapter: JsonAdapter<MessageMetaData?> =
      moshi.adapter(MessageMetaData::class.java, emptySet(), "metadata")

  private val dateTimeAdapter: JsonAdapter<DateTime> = moshi.adapter(DateTime::class.java,
      emptySet(), "createdAt")

  private val messageParticipantAdapter: JsonAdapter<MessageParticipant> =
      moshi.adapter(MessageParticipant::class.java, emptySet(), "sender")

  private val nullableTranslatedMessageAdapter: JsonAdapter<TranslatedMessage?> =
      moshi.adapter(TranslatedMessage::class.java, emptySet(), "translatedMessage")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "translate")

  private val nullableAttachmentAdapter: JsonAdapter<Attachment?> =
      moshi.adapter(Attachment::class.java, emptySet(), "attachment")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "isTemporary")

  /**
   * Holds the synthetic default-argument constructor after its first reflective lookup, so later
   * reads that miss keys skip getDeclaredConstructor.
   */
  @Volatile
  private var constructorRef: Constructor<Message>? = null

  /**
   * The capacity 29 is the exact length of "GeneratedJsonAdapter(Message)".
   */
  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Message").append(')') }

  override fun fromJson(reader: JsonReader): Message {
    reader.beginObject()
    var id: String? = null
    var body: String? = null
    var messageType: Type? = null
    var streamId: String? = null
    var metadata: MessageMetaData? = null
    var createdAt: DateTime? = null
    var sender: MessageParticipant? = null
    var headline: String? = null
    var translatedMessage: TranslatedMessage? = null
    var translate: Boolean? = null
    var isTemporary: Boolean? = null
    var temp: Attachment? = null
    // The _set flags tell an explicit JSON null apart from an absent key: a null still overwrites
    // the property, while absence leaves the value Message already holds.
    var temp_set = false
    var tempAttachment: Attachment? = null
    var tempAttachment_set = false
    // Starts with every bit set; each defaultable key that appears clears its own bit (id 1, body
    // 2, message_type 4 and so on), but 0x40, the sender slot, is never cleared.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null for a non-null field throws at once, while a missing key only leaves
          // its mask bit set.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          body = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body", "body",
              reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          messageType = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("messageType",
              "message_type", reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          streamId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          metadata = nullableMessageMetaDataAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          createdAt = dateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt",
              "created_at", reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          // sender clears no bit, and a missing sender is caught later by missingProperty in both
          // construction branches.
          sender = messageParticipantAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sender",
              "sender", reader)
        }
        7 -> {
          headline = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          translatedMessage = nullableTranslatedMessageAdapter.fromJson(reader)
          mask0 = mask0 and 0x100.inv()
        }
        9 -> {
          translate = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x200.inv()
        }
        10 -> {
          temp = nullableAttachmentAdapter.fromJson(reader)
          temp_set = true
        }
        11 -> {
          isTemporary = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isTemporary",
              "isTemporary", reader)
        }
        12 -> {

          tempAttachment = nullableAttachmentAdapter.fromJson(reader)
          tempAttachment_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result: Message
    // All defaultable properties were present, so the primary constructor can be used directly
    if (mask0 == -960) {
      result = Message(
          id as String,
          body as String,
          messageType as Type,
          streamId,
          metadata,
          createdAt as DateTime,
          sender ?: throw Util.missingProperty("sender", "sender", reader),
          headline,
          translatedMessage,
          translate
      )
    } else {
      // Otherwise the synthetic constructor takes the ten values plus mask0, whose set bits choose
      // which parameters get their declared defaults, then a null marker.
      val localConstructor: Constructor<Message> = this.constructorRef
          ?: Message::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, Type::class.java, String::class.java,
              MessageMetaData::class.java, DateTime::class.java, MessageParticipant::class.java,
              String::class.java, TranslatedMessage::class.java, Boolean::class.javaObjectType,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      if(sender == null){
        throw Util.missingProperty("sender", "sender", reader)
      }
      result = localConstructor.newInstance(id, body, messageType, streamId, metadata, createdAt,
          sender, headline, translatedMessage, translate, mask0, null)
    }

    // These three properties are not constructor parameters, so they are applied after
    // construction; a missing isTemporary keeps the value Message already has.
    var result1 = result.apply {
      if(temp_set) attachment = temp
      this.isTemporary = isTemporary ?: this.isTemporary

      if(tempAttachment_set) this.tempAttachment = tempAttachment
    }
    return result1
  }

  override fun toJson(writer: JsonWriter, value_: Message?) {
    // The adapter refuses null, so callers that need to write null must wrap it with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("body")
    stringAdapter.toJson(writer, value_.body)
    writer.name("message_type")
    typeAdapter.toJson(writer, value_.messageType)
    writer.name("stream_id")
    nullableStringAdapter.toJson(writer, value_.streamId)
    writer.name("metadata")
    nullableMessageMetaDataAdapter.toJson(writer, value_.metadata)
    writer.name("created_at")
    dateTimeAdapter.toJson(writer, value_.createdAt)
    writer.name("sender")
    messageParticipantAdapter.toJson(writer, value_.sender)
    writer.name("headline")
    nullableStringAdapter.toJson(writer, value_.headline)
    writer.name("translated_message")
    nullableTranslatedMessageAdapter.toJson(writer, value_.translatedMessage)
    writer.name("translate")
    nullableBooleanAdapter.toJson(writer, value_.translate)

    // The post-construction properties are written last, in the same order fromJson applies them.
    writer.name("attachment")
    nullableAttachmentAdapter.toJson(writer, value_.attachment)
    writer.name("isTemporary")
    booleanAdapter.toJson(writer, value_.isTemporary)
    writer.name("tempAttachment")
    nullableAttachmentAdapter.toJson(writer, value_.tempAttachment)

    writer.endObject()
  }
}
