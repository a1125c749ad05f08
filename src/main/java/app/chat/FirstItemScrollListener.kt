/*
 * Closes the video session view whenever a scroll leaves the first list item visible.
 */
package app.chat

import androidx.recyclerview.widget.RecyclerView
import chat.VideoSessionView

internal class FirstItemScrollListener(private val positionProvider: VisibleItemSource,
                              private val presenter: VideoSessionView) :
  RecyclerView.OnScrollListener() {

  override fun onScrolled(recyclerView: RecyclerView,
                          dx: Int, dy: Int) {
    super.onScrolled(recyclerView, dx, dy)
    // This check runs on every scroll callback, so close() repeats while item 0 stays visible.
    if(positionProvider.getFirstVisibleItemPosition() == 0) {
      presenter.close()
    }
  }
}
