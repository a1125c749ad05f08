package logging

import timber.log.Timber

/**
 * The app's and the SDK's log facade, backed by Timber. The code calls it in several forms
 * (`Logger.debug`, `Logger.d`, `Logger.instance.info`, `Logger.log.error`, `Logger.tag(t).warn`);
 * all of them land here.
 */
object Logger {
    val instance: Logger get() = this
    val log: Logger get() = this

    fun tag(tag: String): Logger {
        Timber.tag(tag)
        return this
    }

    fun withTag(tag: String): Logger = tag(tag)

    fun d(message: String, vararg args: Any?) = Timber.d(message, *args)
    fun d(t: Throwable) = Timber.d(t)
    fun debug(message: String, vararg args: Any?) = Timber.d(message, *args)
    fun log(message: String, vararg args: Any?) = Timber.d(message, *args)

    fun i(message: String, vararg args: Any?) = Timber.i(message, *args)
    fun info(message: String, vararg args: Any?) = Timber.i(message, *args)

    fun w(message: String, vararg args: Any?) = Timber.w(message, *args)
    fun warn(message: String, vararg args: Any?) = Timber.w(message, *args)
    fun warning(message: String, vararg args: Any?) = Timber.w(message, *args)

    fun e(t: Throwable?, message: String, vararg args: Any?) = Timber.e(t, message, *args)
    fun error(message: String, vararg args: Any?) = Timber.e(message, *args)
    fun error(t: Throwable?) = Timber.e(t)
    fun error(t: Throwable?, message: String, vararg args: Any?) = Timber.e(t, message, *args)
    fun logError(t: Throwable?) = Timber.e(t)
    fun logException(t: Throwable?) = Timber.e(t)
}
