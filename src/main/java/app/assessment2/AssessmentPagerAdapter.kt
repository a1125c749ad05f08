/*
 * Hands a fixed list of prebuilt fragments to ViewPager2, returning those same instances rather
 * than creating new ones.
 */
package app.assessment2

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class AssessmentPagerAdapter(private val fragments: List<Fragment>, fm: FragmentManager, lifecycle: Lifecycle) : FragmentStateAdapter(fm, lifecycle) {
    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemCount() = fragments.size

    fun getFragment(index: Int): Fragment? {
        // Null only for an empty list; an out-of-range index throws.
        return if (fragments.isNotEmpty()) fragments[index] else null
    }
}
