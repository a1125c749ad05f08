package app.settings

import com.welnevan.androidsdk.settings.model.SaveProfileEvent
import io.reactivex.Observable

/**
 * Shared source of profile save events for settings views.
 */
interface SaveEventSource {

  /**
   * Returns an observable of save events.
   */
  fun saveEvents(): Observable<SaveProfileEvent>
}
