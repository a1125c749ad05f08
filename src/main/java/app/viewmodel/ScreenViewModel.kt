package app.viewmodel

import androidx.lifecycle.LifecycleObserver as m_2
import io.reactivex.Observable as l_2
import kotlinx.coroutines.CoroutineScope as e0_2
import survey.PageAction

interface ScreenViewModel: m_2, e0_2 {

    fun observeLoading(): l_2<Boolean>
    fun observeErrors(): l_2<Any>
    fun retry()
    /**
     * Emits the page action each screen wants to navigate to.
     */
    fun observeNavigation(): l_2<PageAction>
}
