/*
 * Support screen contract: transforms items and builds a subtitle from an optional customer email.
 */
package app.settings

interface SupportInfoView : ItemTransformer {

    fun getSubtitle(customerEmail: String?): String
}
