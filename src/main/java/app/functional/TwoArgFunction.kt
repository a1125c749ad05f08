package app.functional

// A function that takes two arguments and returns a result
interface TwoArgFunction<in P1, in P2, out R> : Function<R> {
  /**
   * Named invoke2 rather than invoke, so it does not clash with an operator from Function.
   */
  fun invoke2(first: P1, second: P2): R
}
