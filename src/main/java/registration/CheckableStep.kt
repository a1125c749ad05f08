package registration

/**
 * CheckableSteps must provide a checkbox
 */
interface CheckableStep: Validatable {
    fun getCheckboxHolder(): CheckboxHolder
}
