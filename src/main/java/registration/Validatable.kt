/*
 * Lets a type report through isValid whether its state passes.
 */
package registration

interface Validatable {
    val isValid: Boolean
}
