package session

import xa.a_2

/**
 * Logging tree that drops every call, so nothing is written.
 */
internal class MessageCheckTree() : a_2.c_2() {
    override fun l(priority: Int, tag: String?, message: String, t: Throwable?) {
        // NO-OP
    }
}
