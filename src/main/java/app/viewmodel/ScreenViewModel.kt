/*
 * Declares a screen view model, also a lifecycle observer and coroutine scope, exposing loading,
 * error and navigation streams plus retry.
 */
package app.viewmodel

import androidx.lifecycle.LifecycleObserver
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope
import survey.PageAction

interface ScreenViewModel: LifecycleObserver, CoroutineScope {

    fun observeLoading(): Observable<Boolean>
    fun observeErrors(): Observable<Any>
    fun retry()
    fun observeNavigation(): Observable<PageAction>
}
