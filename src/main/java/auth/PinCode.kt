/*
 * Holds a PIN string that callers may replace in place.
 */
package auth

class PinCode(
	var pin: String,
)
