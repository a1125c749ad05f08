package chat

import app.chat.ToolbarState
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Toolbar source that publishes toolbar state to its observers
 */
internal object ToolbarSourceImpl : ToolbarSource {
	/**
	 * A single shared instance, so visibility and state persist across screens.
	 */
	private var visible = false
	private val subject = PublishSubject.create<ToolbarState>()
	private val observable: Observable<ToolbarState> = subject

	override fun setDismissed(dismissed:Boolean){
		// The flag passed in is stored as visibility without inverting it.
		visible = dismissed
	}

	override fun isVisible(): Boolean {
		return visible
	}

	/**
	 * Every current observer receives the state; observers that subscribe later depend on what
	 * PublishSubject.create provides.
	 */
	override fun publish(model: ToolbarState) {
		subject.onNext(model)
	}

	override fun observe(): Observable<ToolbarState> {
		return observable
	}
}
