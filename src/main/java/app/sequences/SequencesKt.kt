package app.sequences

/**
 * Creates a one-time [Session2] wrapper over this [Iterator].
 */
public fun <T> Iterator<T>.asSequence(): Session2<T> = object : Session2<T> {
  // Returns the receiver itself, so a second iteration would see an exhausted iterator;
  // constrainOnce guards against that reuse.
  override fun iterator(): Iterator<T> = this@asSequence
}.constrainOnce()

/**
 * Wraps this sequence to return its elements only once.
 */
public fun <T> Session2<T>.constrainOnce() : Session2<T> =
    if (this is ConstrainedSequence<T>) this else ConstrainedSequence(this)
