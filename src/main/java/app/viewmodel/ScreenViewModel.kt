package app.viewmodel

import androidx.lifecycle.m_2
import io.reactivex.l_2
import na.e0_2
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
