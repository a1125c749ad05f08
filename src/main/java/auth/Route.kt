package auth

/**
 * Navigation route, optionally identified by a numeric code (0 by default).
 */
sealed class Route(val code: Int = 0) {
	/**
	 * The only route that carries a caller-given code; every other route keeps the default 0.
	 */
	class CodedRoute(code: Int) : Route(code)

	object Splash : Route()

	object Welcome : Route()

	/**
	 * The entered passcode was accepted.
	 */
	object Stream1 : Route()

	/**
	 * Fixed destinations, each a singleton, so they can be compared by identity.
	 */
	sealed class NamedRoute : Route() {
		object Logout : NamedRoute()

		object Login : NamedRoute()

		object Onboarding : NamedRoute()

		object Stream : NamedRoute()

		object Inbox : NamedRoute()

		object Profile : NamedRoute()

		object Help : NamedRoute()

		object Stream2 : NamedRoute()
	}
}
