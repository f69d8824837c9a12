/*
 * Pages through a list of fragments, with optional tab titles. The page count follows fragments.
 * tabTitles, when given, needs an entry for every fragment index; when it is null, every title is
 * null.
 */
package com.gartelor.android.adapter.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class SimpleFragmentPagerAdapter(
    fm: FragmentManager,
    var fragments: List<Fragment>,
    var tabTitles: List<String>? = null
) :
    FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }


    override fun getPageTitle(position: Int): CharSequence? {
        return tabTitles?.get(position)
    }
}
