package app.settings

import com.welnevan.androidsdk.data.User
import com.welnevan.androidsdk.settings.model.SaveProfileEvent
import io.reactivex.Observable

/**
 * View contract for the user's own profile, implemented by ProfileFragment.
 */
interface ProfileView {

  /**
   * Sets the user's displayed full name.
   */
  fun setUser(user: User)

  /**
   * Sets the last name for this user.
   */
  fun setLastName(lastName: String)

  /**
   * Sets the first name for this user.
   */
  fun setFirstName(firstName: String)

  /**
   * Sets the birth date for this user.
   */
  fun setBirthDate(date: String)

  /**
   * Sets the gender for this user.
   */
  fun setGender(gender: String)

  /**
   * Sets the allergies for this user.
   */
  fun setAllergies(allergies: String)

  /**
   * Sets the medications for this user.
   */
  fun setMedications(medication: String)

  /**
   * Sets the history for this user.
   */
  fun setHistory(history: String)

  /**
   * Sets the primary care provider for this user.
   */
  fun setPcp(pcp: String)

  /**
   * Displays a system message with an appropriate toast or alert dialog.
   * @param messageId The string resourceId message to display.
   */
  fun showMessage(messageId: Int)

  /**
   * Returns an observable of save events.
   */
  fun saveEvents(): Observable<SaveProfileEvent>
}
