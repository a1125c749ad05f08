/*
 * A Timber tree that discards every log call it receives.
 */
package session

import timber.log.Timber

internal class MessageCheckTree() : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // NO-OP
    }
}
