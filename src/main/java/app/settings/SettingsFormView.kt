package app.settings

/**
 * Form view for patient contact and medical fields, emitting save events.
 */
interface SettingsFormView : SaveEventSource {

  /**
   * Sets the allergies of the patient.
   */
  fun setAllergies(value: String)

  /**
   * Sets the history of the patient.
   */
  fun setHistory(value: String)
  /**
   * Sets the phone number of the patient.
   */
  fun setPhoneNumber(value: String)

  /**
   * Sets the email of the patient.
   */
  fun setEmail(value: String?)
}
