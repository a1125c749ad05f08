/*
 * Lets callers set a row's title and message on top of its translation views.
 */
package eventstream.viewholder

interface MessageRowView : TranslatableView {
    fun setTitle(title: String)

    fun setMessage(messsage: String)
}
