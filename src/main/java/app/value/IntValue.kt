/*
 * Provides an integer from a platform-created implementation. The companion is itself an IntValue,
 * so IntValue.getValue() works without an instance.
 */
package app.value

import platform.ValueFactory
import java.io.Serializable

abstract class IntValue {

  abstract fun getValue(): Int

  companion object Default : IntValue(), Serializable {

    // Platform-provided instance that the companion delegates to
    private val INSTANCE: IntValue = ValueFactory.instance.create()

    override fun getValue(): Int {
      return INSTANCE.getValue()
    }
  }
}
