/*
 * Base for course detail fragments that read course and chapter data from a host activity
 * implementing OnCourseDetailListener. In initView each stream's current value is delivered at
 * once, and later emissions arrive through loadPageInfo and loadCourseChapterInfo. Subscriptions
 * are kept in one CompositeDisposable cleared on destroy, and the course id comes from the "id"
 * argument.
 */
package com.gartelor.android.fragment.course

import android.os.Bundle
import android.view.View

import com.gartelor.android.base.BaseLazyLoadFragment
import com.gartelor.android.entity.CourseExamChapterInfo
import com.gartelor.android.entity.CourseInfoDTO
import com.gartelor.android.entity.OnCourseDetailListener

import io.reactivex.disposables.CompositeDisposable

abstract class BaseCourseDetailFragment : BaseLazyLoadFragment() {
    private var courseChapterInfo: CourseExamChapterInfo? = null
    protected var courseDetailInfo: CourseInfoDTO? = null
    protected var courseId: String = ""
    /**
     * Holds both subscriptions so onDestroy can dispose them together.
     */
    private val mDisposables = CompositeDisposable()
    override fun initView(view: View) {
        super.initView(view)
        // Take the current values from the host activity and follow later updates
        (activity as? OnCourseDetailListener)?.let { listener ->
            listener.pageData.let {
                it.value?.let { info ->
                    courseDetailInfo = info
                    loadPageInfo(info)
                }
                mDisposables.add(it.observable.subscribe {
                    it?.let { info ->
                        courseDetailInfo = info
                        loadPageInfo(info)
                    }
                })
            }
            // Chapter data is optional: with a null chapterData nothing is subscribed and
            // loadCourseChapterInfo is never called from here.
            listener.chapterData?.let {
                it.value?.let { info ->
                    courseChapterInfo = info
                    loadCourseChapterInfo(info)
                }
                // The observable may be null, so a disposable is only added when a subscription
                // was actually made.
                it.observable?.subscribe {
                    it?.let { info ->
                        courseChapterInfo = info
                        loadCourseChapterInfo(info)
                    }
                }?.let { disposable ->
                    mDisposables.add(disposable)
                }
            }
        }
    }

    override fun setupArguments(args: Bundle?) {
        // A missing bundle or missing id gives an empty string rather than null.
        courseId = args?.getString("id") ?: ""
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes the subscriptions so later updates no longer reach this destroyed
        // fragment's views.
        mDisposables.clear()
    }

    abstract fun loadPageInfo(data: CourseInfoDTO)

    /**
     * Open with an empty body, so subclasses that ignore chapters need not override it.
     */
    protected open fun loadCourseChapterInfo(data: CourseExamChapterInfo) {

    }
}
