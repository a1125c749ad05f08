/*
 * Maps one settings list item to another item of the same type.
 */
package app.settings

import com.welnevan.androidsdk.settings.model.ListItemViewType

interface ItemTransformer {
    fun transform(items: ListItemViewType): ListItemViewType
}
