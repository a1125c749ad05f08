package chat

import app.chat.ToolbarState
import io.reactivex.Observable

/**
 * Holds toolbar visibility and streams toolbar state to observers.
 */
internal interface ToolbarSource {
	fun setDismissed(dismissed:Boolean)
	fun isVisible():Boolean
	fun publish(viewModel: ToolbarState)
	fun observe(): Observable<ToolbarState>
}
