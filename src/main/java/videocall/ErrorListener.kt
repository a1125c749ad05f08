/*
 * Callback receiving an error described as a message string.
 */
package videocall

interface ErrorListener {

	fun onError(message: String)

}
