package app.settings

import com.welnevan.androidsdk.settings.model.ListItemViewType

/**
 * Receives taps on settings list items.
 */
interface ListItemListener {

  /**
   * A settings list item was seleted.
   */
  fun onListItemSelected(item: ListItemViewType)

}
