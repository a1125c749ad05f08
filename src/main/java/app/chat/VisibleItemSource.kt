/*
 * Exposes the index of the first visible item in a scrolling list.
 */
package app.chat

interface VisibleItemSource {
  fun getFirstVisibleItemPosition(): Int
}
