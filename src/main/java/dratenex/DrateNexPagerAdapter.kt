/*
 * Serves a fixed list of prebuilt question fragments to ViewPager2: the page count is the list
 * size, and each position returns the fragment at that index.
 */
package dratenex

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class DrateNexPagerAdapter(
    private val fragments: List<Fragment>,
    fm: FragmentManager,
    lifecycle: Lifecycle) : FragmentStateAdapter(fm, lifecycle) {

    override fun getItemCount() = fragments.size
    override fun createFragment(pos: Int) = fragments[pos]
}
