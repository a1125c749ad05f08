package app.settings

import com.welnevan.androidsdk.data.User

/**
 * View contract for showing and editing a dependent's profile; save events come from
 * SaveEventSource.
 */
interface DependentProfileView : SaveEventSource {

  /**
   * Called when the dependent's fields should be enabled/disabled for editing.
   */
  fun setEditable(state: Boolean)

  /**
   * Sets the displayed relationship the estate holder has with this dependent.
   */
  fun setRelationship(relation: String)

  /**
   * Sets the gender for this dependent.
   */
  fun setGender(gender: String)

  /**
   * Sets the user's displayed full name.
   */
  fun setUser(user: User)

  /**
   * Sets the email for this dependent.
   */
  fun setEmail(email: String)

  /**
   * Sets the last name for this dependent.
   */
  fun setLastName(lastName: String)

  /**
   * Sets the first name for this dependent.
   */
  fun setFirstName(firstName: String)

  /**
   * Sets the birth date for this dependent.
   */
  fun setBirthDate(birthDate: String)

  /**
   * Sets the suffix for this dependent.
   */
  fun setSuffix(suffix: String)

  /**
   * Sets the phone for this dependent.
   */
  fun setPhone(phone: String)

  /**
   * Sets the gender options.
   */
  fun setGenders(genders: List<String>)

  /**
   * Sets the relations options.
   */
  fun setRelations(relations: List<String>)

  /**
   * Displays a system message with an appropriate toast or alert dialog.
   * @param messageId The string resourceId message to display.
   */
  fun showMessage(messageId: Int)
}
