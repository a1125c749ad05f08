package chat

import app.chat.ToolbarState
import io.reactivex.Observable

/**
 * Holds whether a child screen has dismissed the toolbar and streams toolbar state to observers.
 */
internal interface ToolbarSource {
	fun setDismissed(dismissed:Boolean)
	fun isDismissed():Boolean
	fun publish(viewModel: ToolbarState)
	fun observe(): Observable<ToolbarState>
}
