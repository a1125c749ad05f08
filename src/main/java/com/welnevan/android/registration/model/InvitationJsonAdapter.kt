/*
 * Converts Invitation objects to and from JSON with Moshi, handing each field to a child adapter
 * obtained once from the Moshi instance at construction. Decoding reads keys in any order into
 * locals, builds the object from patient and meta through a constructor, then assigns the
 * remaining mutable properties only where the JSON supplied them. Encoding writes all eleven keys
 * in a fixed order. The only state kept between calls is a cached reflective constructor.
 */
package com.welnevan.android.registration.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import org.joda.time.DateTime

public class InvitationJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Invitation>() {
  /**
   * The position of each key here is the index that selectName returns, so the when branches in
   * fromJson depend on this order, and inserting a key shifts every later branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("patient", "meta",
      "dob", "firstName", "gender", "lastName", "ownerAttributes", "passwordPolicy",
      "termsAndAgreements", "tos", "zipcode")

  private val nullableInvitationPatientAdapter: JsonAdapter<InvitationPatient?> =
      moshi.adapter(InvitationPatient::class.java, emptySet(), "patient")

  private val metaAdapter: JsonAdapter<Invitation.Meta> =
      moshi.adapter(Invitation.Meta::class.java, emptySet(), "meta")

  private val nullableDateTimeAdapter: JsonAdapter<DateTime?> =
      moshi.adapter(DateTime::class.java, emptySet(), "dob")

  /**
   * This single non-null String adapter serves firstName, gender, lastName and zipcode.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "firstName")

  private val nullableOwnerAttributesAdapter: JsonAdapter<OwnerAttributes?> =
      moshi.adapter(OwnerAttributes::class.java, emptySet(), "ownerAttributes")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "passwordPolicy")

  private val nullableTermsAndAgreementsAdapter: JsonAdapter<TermsAndAgreements?> =
      moshi.adapter(TermsAndAgreements::class.java, emptySet(), "termsAndAgreements")

  /**
   * Holds the synthetic defaults constructor after the first lookup so that later decodes skip
   * reflection; it is volatile so that a reference stored by one thread is seen by others.
   */
  @Volatile
  private var constructorRef: Constructor<Invitation>? = null

  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("Invitation").append(')') }

  public override fun fromJson(reader: JsonReader): Invitation {
    var patient: InvitationPatient? = null
    var meta: Invitation.Meta? = null
    var dob: DateTime? = null
    var dobSet: Boolean = false
    var firstName: String? = null
    var gender: String? = null
    var lastName: String? = null
    var ownerAttributes: OwnerAttributes? = null
    var ownerAttributesSet: Boolean = false
    var passwordPolicy: String? = null
    var passwordPolicySet: Boolean = false
    var termsAndAgreements: TermsAndAgreements? = null
    var termsAndAgreementsSet: Boolean = false
    var tos: String? = null
    var tosSet: Boolean = false
    var zipcode: String? = null
    // A set bit means the matching constructor argument was absent: bit 0 is patient and bit 1 is
    // meta. Starting at -1 marks both as missing until they are read, and a repeated key simply
    // overwrites the earlier local.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are dropped together with their values.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          patient = nullableInvitationPatientAdapter.fromJson(reader)
          // Patient may be null yet still counts as present, so an explicit null replaces the
          // constructor default.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          meta = metaAdapter.fromJson(reader)
          if (meta == null) {
            // Meta must not be null when present, and its bit is cleared only after this check.
            throw Util.unexpectedNull("meta", "meta", reader)
          }
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          dob = nullableDateTimeAdapter.fromJson(reader)
          // The Set flag tells an explicit null apart from an absent key, and only an explicit
          // value overwrites dob after construction.
          dobSet = true
        }
        3 -> {
          firstName = stringAdapter.fromJson(reader)
          if (firstName == null) {
            throw Util.unexpectedNull("firstName", "firstName", reader)
          }
        }
        4 -> {
          gender = stringAdapter.fromJson(reader)
          if (gender == null) {
            throw Util.unexpectedNull("gender", "gender", reader)
          }
        }
        5 -> {
          lastName = stringAdapter.fromJson(reader)
          if (lastName == null) {
            throw Util.unexpectedNull("lastName", "lastName", reader)
          }
        }
        6 -> {
          ownerAttributes = nullableOwnerAttributesAdapter.fromJson(reader)
          ownerAttributesSet = true
        }
        7 -> {
          passwordPolicy = nullableStringAdapter.fromJson(reader)
          passwordPolicySet = true
        }
        8 -> {
          termsAndAgreements = nullableTermsAndAgreementsAdapter.fromJson(reader)
          termsAndAgreementsSet = true
        }
        9 -> {
          tos = nullableStringAdapter.fromJson(reader)
          tosSet = true
        }
        10 -> {
          zipcode = stringAdapter.fromJson(reader)
          if (zipcode == null) {
            throw Util.unexpectedNull("zipcode", "zipcode", reader)
          }
        }
      }
    }
    reader.endObject()
    // Clearing both bits from -1 gives 0xfffffffc, which means both arguments came from JSON and
    // the plain constructor can be used.
    val localInstance = if (mask0 == 0xfffffffc.toInt()) {
        @Suppress("UNCHECKED_CAST")
        Invitation(
          patient,
          meta as Invitation.Meta
        )
    } else {
      // Otherwise the mask goes to the synthetic constructor, which uses Invitation's own default
      // for each parameter whose bit is still set. For example, JSON holding only meta leaves the
      // mask at 0xfffffffd, so patient takes its default. The trailing null fills the marker
      // parameter.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Invitation> = this.constructorRef ?:
          Invitation::class.java.getDeclaredConstructor(InvitationPatient::class.java,
          Invitation.Meta::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also {
          this.constructorRef = it }
      localConstructor.newInstance(
        patient,
        meta,
        mask0,
        null
      )
    }
    // Nullable properties are assigned only when their key appeared, even with a null value, so
    // absent keys leave whatever the constructor set.
    if (dobSet) {
        localInstance.dob = dob
    }
    // Required strings can be null here only when absent, because null values already threw, and
    // in that case the constructed value is kept.
    localInstance.firstName = firstName ?: localInstance.firstName
    localInstance.gender = gender ?: localInstance.gender
    localInstance.lastName = lastName ?: localInstance.lastName
    if (ownerAttributesSet) {
        localInstance.ownerAttributes = ownerAttributes
    }
    if (passwordPolicySet) {
        localInstance.passwordPolicy = passwordPolicy
    }
    if (termsAndAgreementsSet) {
        localInstance.termsAndAgreements = termsAndAgreements
    }
    if (tosSet) {
        localInstance.tos = tos
    }
    localInstance.zipcode = zipcode ?: localInstance.zipcode
    return localInstance
  }

  public override fun toJson(writer: JsonWriter, `value`: Invitation?) {
    // Null input is rejected, so callers that want null output wrap this adapter with nullSafe.
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written whatever its value, and how nulls appear is left to the writer and the
    // child adapters.
    writer.beginObject()
    writer.name("patient")
    nullableInvitationPatientAdapter.toJson(writer, `value`.patient)
    writer.name("meta")
    metaAdapter.toJson(writer, `value`.meta)
    writer.name("dob")
    nullableDateTimeAdapter.toJson(writer, `value`.dob)
    writer.name("firstName")
    stringAdapter.toJson(writer, `value`.firstName)
    writer.name("gender")
    stringAdapter.toJson(writer, `value`.gender)
    writer.name("lastName")
    stringAdapter.toJson(writer, `value`.lastName)
    writer.name("ownerAttributes")
    nullableOwnerAttributesAdapter.toJson(writer, `value`.ownerAttributes)
    writer.name("passwordPolicy")
    nullableStringAdapter.toJson(writer, `value`.passwordPolicy)
    writer.name("termsAndAgreements")
    nullableTermsAndAgreementsAdapter.toJson(writer, `value`.termsAndAgreements)
    writer.name("tos")
    nullableStringAdapter.toJson(writer, `value`.tos)
    writer.name("zipcode")
    stringAdapter.toJson(writer, `value`.zipcode)
    writer.endObject()
  }
}
