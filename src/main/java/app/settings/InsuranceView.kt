package app.settings

/**
 * Insurance screen contract that also turns list items into displayable form.
 */
interface InsuranceView : ItemTransformer {

  /**
   * Adjusts the loading state of the interface.
   */
  fun setLoading(state: Boolean)

  /**
   * The label shown when an unverified coverage has been selected.
   */
  fun getUnverifiedMessage(): String?
}
