/*
 * Feeds a ViewPager2 from a list of ready-made fragments that callers append in order and may drop
 * from the front.
 */
package registration

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class StepPagerAdapter(fm: FragmentManager, lifecycle: Lifecycle): FragmentStateAdapter(fm, lifecycle) {

    private val fragments = ArrayList<Fragment>()

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    /**
     * Ids come from each fragment's hashCode, and containsItem checks the same value, so the
     * adapter can tell which pages survive a removal.
     */
    override fun getItemId(position: Int): Long {
        return fragments[position].hashCode().toLong()
    }

    override fun containsItem(itemId: Long): Boolean {
        return fragments.any { it.hashCode().toLong() == itemId }
    }

    fun addFragment(fragment: Fragment) {
        fragments.add(fragment)
    }

    /**
     * Returns null only for an empty list; otherwise an out-of-range index throws.
     */
    fun getFragment(index: Int): Fragment? {
        if(!fragments.isEmpty()) {
            return fragments[index]
        }
        return null
    }

    fun removeFirstFragment() {
        removeFragment(0)
    }

    private fun removeFragment(index: Int) {
        fragments.removeAt(index)
        notifyItemRangeChanged(index, fragments.size)
        notifyDataSetChanged()
    }
}
