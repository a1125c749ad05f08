/*
 * Compares old and new message lists for DiffUtil, treating two messages as the same item when
 * their ids match.
 */
package session

import androidx.recyclerview.widget.DiffUtil
import com.welnevan.androidsdk.data.Message

class MessageDiffCallback(private val oldList: List<Message>, private val newList: List<Message>) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
        return oldList[oldPosition].id == newList[newPosition].id
    }

    /**
     * Contents count as unchanged when id and body match, so changes to any other Message field go
     * undetected.
     */
    override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean {
        val oldObj = oldList[oldPosition]
        val newObj = newList[newPosition]
        return oldObj.id == newObj.id && oldObj.body == newObj.body

    }
}
