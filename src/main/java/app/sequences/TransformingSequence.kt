package app.sequences

/**
 * A sequence which returns the results of applying the given [transformer] function
 * to the values in the underlying [sequence].
 *
 * The operation is _intermediate_ and _stateless_.
 */
class TransformingSequence<T, R>
constructor(private val sequence: Session2<T>, private val transformer: (T) -> R) : Session2<R> {

  override fun iterator(): Iterator<R> = object : Iterator<R> {
    // One source iterator is opened per iterator of this sequence, so the transformer runs again
    // on each pass.
    private val iterator = sequence.iterator()
    override fun next(): R {
      // The transformer runs once per next call and nothing is cached, so a side-effecting
      // transformer repeats its effects every time.
      return transformer(iterator.next())
    }

    override fun hasNext(): Boolean {
      return iterator.hasNext()
    }
  }
}
