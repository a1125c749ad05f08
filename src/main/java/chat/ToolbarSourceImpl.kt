package chat

import app.chat.ToolbarState
import io.reactivex.Observable as l_2
import io.reactivex.subjects.PublishSubject as b_2

/**
 * Toolbar source that publishes toolbar state to its observers
 */
internal object ToolbarSourceImpl : ToolbarSource {
	/**
	 * A single shared instance, so visibility and state persist across screens.
	 */
	private var visible = false
	private val subject = b_2.create<ToolbarState>()
	private val observable: l_2<ToolbarState> = subject

	override fun setDismissed(dismissed:Boolean){
		// The flag passed in is stored as visibility without inverting it.
		visible = dismissed
	}

	override fun isVisible(): Boolean {
		return visible
	}

	/**
	 * Every current observer receives the state; observers that subscribe later depend on what
	 * b_2.create provides.
	 */
	override fun publish(model: ToolbarState) {
		subject.onNext(model)
	}

	override fun observe(): l_2<ToolbarState> {
		return observable
	}
}
