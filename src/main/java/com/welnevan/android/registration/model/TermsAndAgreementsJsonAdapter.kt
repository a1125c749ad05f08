/*
 * Reads and writes TermsAndAgreements JSON in which each of the nine fields is optional and
 * nullable. fromJson records which keys appeared in the bitmask mask0, with one bit per field in
 * options order. When every key appeared, it calls the primary constructor directly. Otherwise it
 * uses reflection to call the constructor Kotlin provides for default arguments, so absent fields
 * take their declared defaults; that constructor is looked up once and cached in constructorRef.
 * toJson passes all nine fields to the writer in a fixed order.
 */
package com.welnevan.android.registration.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TermsAndAgreementsJsonAdapter(moshi: Moshi) : JsonAdapter<TermsAndAgreements>() {
  /**
   * A name's position in this list is both its selectName index and its bit in mask0: index n
   * clears bit 1 shl n, so customerName at index 8 clears 0x100.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("termsAndAgreementsEnabled",
      "enableTextMessageMarketingAgreement", "informedConsent", "noticeOfPrivacyPractices",
      "patientFinancialResponsibility", "privacyPolicy", "termsOfService", "programName",
      "customerName")

  /**
   * Shared by both Boolean fields. javaObjectType asks Moshi for the boxed Boolean, so a JSON null
   * reads as null.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "termsAndAgreementsEnabled")

  /**
   * Shared by all seven String fields.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "informedConsent")

  @Volatile
  private var constructorRef: Constructor<TermsAndAgreements>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("TermsAndAgreements").append(')') }

  override fun fromJson(reader: JsonReader): TermsAndAgreements {
    var termsAndAgreementsEnabled: Boolean? = null
    var enableTextMessageMarketingAgreement: Boolean? = null
    var informedConsent: String? = null
    var noticeOfPrivacyPractices: String? = null
    var patientFinancialResponsibility: String? = null
    var privacyPolicy: String? = null
    var termsOfService: String? = null
    var programName: String? = null
    var customerName: String? = null
    // All bits start set, meaning every parameter would take its default. Reading a key clears
    // that key's bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A key that is present with value null still clears its bit, so the field ends up null
          // rather than its default of false.
          termsAndAgreementsEnabled = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          enableTextMessageMarketingAgreement = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          informedConsent = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          noticeOfPrivacyPractices = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          patientFinancialResponsibility = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          privacyPolicy = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          termsOfService = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          programName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          customerName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x100.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This test passes only when all nine low bits are cleared, meaning every key was seen. In
    // that case no defaults are needed and the ordinary constructor runs without reflection.
    if (mask0 == 0x1ff.inv()) {
      return TermsAndAgreements(
          termsAndAgreementsEnabled = termsAndAgreementsEnabled,
          enableTextMessageMarketingAgreement = enableTextMessageMarketingAgreement,
          informedConsent = informedConsent,
          noticeOfPrivacyPractices = noticeOfPrivacyPractices,
          patientFinancialResponsibility = patientFinancialResponsibility,
          privacyPolicy = privacyPolicy,
          termsOfService = termsOfService,
          programName = programName,
          customerName = customerName
      )
    } else {
      // Example: JSON that holds only privacyPolicy leaves mask0 = 0x20.inv(). Bit 5 is clear and
      // the other eight bits are set, so the constructor supplies false, false and nulls for the
      // other fields. Its parameter list must match the nine properties in declared order,
      // followed by the Int mask and the marker type.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<TermsAndAgreements> =
          this.constructorRef ?:
          TermsAndAgreements::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
          Boolean::class.javaObjectType, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      // The trailing null fills the marker parameter. For any field whose bit is still set, the
      // value passed here is ignored and the default is used.
      return localConstructor.newInstance(
          termsAndAgreementsEnabled,
          enableTextMessageMarketingAgreement,
          informedConsent,
          noticeOfPrivacyPractices,
          patientFinancialResponsibility,
          privacyPolicy,
          termsOfService,
          programName,
          customerName,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: TermsAndAgreements?) {
    // Only non-null values are accepted; wrap the adapter with nullSafe() to write nullable
    // values.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("termsAndAgreementsEnabled")
    nullableBooleanAdapter.toJson(writer, value.termsAndAgreementsEnabled)
    writer.name("enableTextMessageMarketingAgreement")
    nullableBooleanAdapter.toJson(writer, value.enableTextMessageMarketingAgreement)
    writer.name("informedConsent")
    nullableStringAdapter.toJson(writer, value.informedConsent)
    writer.name("noticeOfPrivacyPractices")
    nullableStringAdapter.toJson(writer, value.noticeOfPrivacyPractices)
    writer.name("patientFinancialResponsibility")
    nullableStringAdapter.toJson(writer, value.patientFinancialResponsibility)
    writer.name("privacyPolicy")
    nullableStringAdapter.toJson(writer, value.privacyPolicy)
    writer.name("termsOfService")
    nullableStringAdapter.toJson(writer, value.termsOfService)
    writer.name("programName")
    nullableStringAdapter.toJson(writer, value.programName)
    writer.name("customerName")
    nullableStringAdapter.toJson(writer, value.customerName)
    writer.endObject()
  }
}
