package com.gartelor.android.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * A fragment that knows when the user sees it: as the current page of a ViewPager (user visible
 * hint), when not hidden, and while resumed. Each time it becomes visible onFragmentResume runs,
 * with true the first time. With inflateLazy its layout is inflated, and initView run, only then.
 */
@Suppress("DEPRECATION")
abstract class BaseLazyLoadFragment : BaseFragment() {

    private var inflateLazy = false
    private var isInflated = false
    private var isFirstResume = true

    fun setInflateLazy(inflateLazy: Boolean) {
        this.inflateLazy = inflateLazy
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (!inflateLazy || isInflated) return super.onCreateView(inflater, container, savedInstanceState)
        // An empty frame stands in until the page is first seen.
        if (rootView == null) rootView = FrameLayout(inflater.context)
        else (rootView?.parent as? ViewGroup)?.removeView(rootView)
        return rootView
    }

    override fun initView(view: View) {
    }

    override fun onResume() {
        super.onResume()
        if (userVisibleHint && !isHidden) dispatchResume()
    }

    @Deprecated("Still called by FragmentPagerAdapter in its default behaviour.")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isResumed && !isHidden) dispatchResume()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && isResumed && userVisibleHint) dispatchResume()
    }

    private fun dispatchResume() {
        val root = rootView ?: return
        if (inflateLazy && !isInflated) {
            isInflated = true
            val content = onLayoutInflaterView(layoutInflater, root as ViewGroup)
            root.addView(content)
            initView(content)
        }
        val first = isFirstResume
        isFirstResume = false
        onFragmentResume(first)
    }

    /**
     * Runs each time the fragment becomes visible; [firstResume] is true the first time.
     */
    protected open fun onFragmentResume(firstResume: Boolean) {
    }
}
