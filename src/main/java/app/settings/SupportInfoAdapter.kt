/*
 * Adapter for support info rows; it passes null and the item list to ListAdapter.
 */
package app.settings

import com.welnevan.androidsdk.settings.model.ListItemViewType

class SupportInfoAdapter(items: List<ListItemViewType>) : ListAdapter(null, items)
