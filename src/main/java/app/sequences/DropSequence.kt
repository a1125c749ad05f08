package app.sequences

/**
 * A sequence that returns the values from the underlying [sequence] except first [count] elements.
 *
 * The operation is _intermediate_ and _stateless_.
 *
 * @param sequence The source sequence.
 * @param count The number of elements to drop from the beginning of the sequence.
 */
class DropSequence<T>(
  private val sequence: Session2<T>,
  private val count: Int,
): Session2<T>, DropTakeSequence<T> {

  init {
    require(count >= 0) { "count must be non-negative, but was $count." }
  }

  override fun drop(n: Int): Session2<T> {
    val newCount = count + n
    // A negative sum means the Int overflowed, so this wraps itself instead of merging the counts
    // into one wrapped sequence.
    return if (newCount < 0) DropSequence(this, n) else DropSequence(sequence, newCount)
  }

  override fun iterator(): Iterator<T> = object : Iterator<T> {
    private val iterator = sequence.iterator()
    // Each iterator keeps its own countdown, so every iteration of this sequence skips the first
    // count elements again.
    private var left = count

    private fun drop() {
      // Skipping is lazy and stops early when the source runs out, so a count larger than the
      // source gives an empty result, not an error.
      while (left > 0 && iterator.hasNext()) {
        iterator.next()
        left -= 1
      }
    }

    override fun hasNext(): Boolean {
      drop()
      return iterator.hasNext()
    }

    override fun next(): T {
      drop()
      return iterator.next()
    }
  }
}
