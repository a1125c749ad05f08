package chat

import app.chat.ToolbarState
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Toolbar source that publishes toolbar state to its observers
 */
internal object ToolbarSourceImpl : ToolbarSource {
	/**
	 * A single shared instance, so the dismissed flag and state persist across screens.
	 */
	private var dismissed = false
	private val subject = PublishSubject.create<ToolbarState>()
	private val observable: Observable<ToolbarState> = subject

	override fun setDismissed(dismissed:Boolean){
		this.dismissed = dismissed
	}

	override fun isDismissed(): Boolean {
		return dismissed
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
