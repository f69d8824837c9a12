/*
 * Shows course groups as collapsible rows, where each expanded row holds a nested list of that
 * group's courses, and handles deleting either a whole group or the courses ticked inside it.
 * Tapping a group header fetches its courses from the server, stores them on the group object,
 * then toggles which single row is expanded and redraws only the affected rows through a payload
 * rebind. An edit-mode flag and the checked-course list are shared by the outer adapter and the
 * inner course adapter: the flag drives button visibility and tap behaviour, and the list collects
 * selections for bulk deletion. After either kind of deletion succeeds, the checked list is
 * cleared and the host activity is asked to reload.
 */
package com.gartelor.android.adapter.user

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.user.EnterStaffActivity
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.dialog.ConfirmDialog
import com.gartelor.android.entity.CompanyCourseGroupInfo
import com.gartelor.android.entity.CourseInfoDTO
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PageInfo
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.RxThreadUtils
import com.gartelor.android.util.SimpleObserver
import com.gartelor.android.util.startCourseDetail
import com.gartelor.android.util.upJsonParam
import com.gartelor.android.view.bindAdapter
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class TrainningCourseAdapter :
    BaseQuickAdapter<CompanyCourseGroupInfo, BaseViewHolder>(R.layout.item_training_course) {
    /**
     * Switching mode empties the selection and redraws every row, so check marks from one edit
     * session never carry over into the next.
     */
    var isEditMode: Boolean = false
        set(isEnable) {
            field = isEnable
            clearCheckedCourse()
            notifyDataSetChanged()
        }
    /**
     * Adapter index of the one expanded group, or -1 when every group is collapsed; at most one
     * group is open at a time.
     */
    private var expandPostion = -1
    /**
     * Holds the courses selected in edit mode; the inner adapter adds to it and removes from it,
     * matching courses through equality via contains.
     */
    lateinit var checkedCourses: ArrayList<CourseInfoDTO>

    init {
        setOnItemChildClickListener { _, view, position ->
            val item = getItem(position) ?: return@setOnItemChildClickListener
            if (view.id == R.id.titleLayout) {
                // The courses are fetched again even when this group is already open, and the
                // fetch then collapses it.
                expandAndFetch(item, position)
            } else if (view.id == R.id.sortDeleteBtn) {
                ConfirmDialog.Builder(mContext)
                    .title("清除警告")
                    .content("您确定要删除分类吗\n操作无法恢复，请三思而后行!")
                    .cancleText("我再想想")
                    .okText("确定删除")
                    .okClick {
                        // The group id is sent as a JSON body, and a successful reply triggers a
                        // reload of the page through the hosting BaseActivity when the context is
                        // one.
                        OkGo.delete<LzyResponse<Boolean>>(Constants.removeCourseGroup)
                            .upJsonParam(mapOf("groupId" to item.groupId))
                            .tag(mContext)
                            .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(activity = mContext as? BaseActivity) {
                                override fun onCallSuccess(response: LzyResponse<Boolean>) {
                                    clearCheckedCourse()
                                    (mContext as? BaseActivity)?.fetchPageInfo()
                                }
                            })
                    }
                    .build()
                    .show()
            } else if (view.id == R.id.courseDeleteBtn) {
                // This is the same list object as checkedCourses, not a snapshot, so later changes
                // to the selection show up here too.
                val checkeds = checkedCourses
                if (checkeds.isEmpty()) {
                    ToastUtils.show("请勾选课程")
                    return@setOnItemChildClickListener
                }
                ConfirmDialog.Builder(mContext)
                    .title("清除警告")
                    .content("您确定要删除课程吗\n操作无法恢复，请三思而后行!")
                    .cancleText("我再想想")
                    .okText("确定删除")
                    .okClick {
                        // One Observable is built per selected course; each one emits a single
                        // Boolean for its own DELETE request and then completes.
                        val observables = ArrayList<Observable<Boolean>>(checkeds.size)
                        checkeds.forEach {
                            observables.add(
                                Observable.create { emitter: ObservableEmitter<Boolean> ->
                                    OkGo.delete<LzyResponse<Boolean>>("${Constants.companyDeletCourse}${it.courseCompanyId}")
                                        .tag(mContext)
                                        .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(false) {
                                            override fun onCallSuccess(response: LzyResponse<Boolean>) {
                                                // Emitting on both success and error means every
                                                // source produces exactly one value, which zip needs
                                                // before it can fire.
                                                emitter.onNext(true)
                                                emitter.onComplete()
                                            }

                                            override fun onCallError(error: String?) {
                                                emitter.onNext(false)
                                                emitter.onComplete()
                                            }
                                        })
                                })
                        }
                        // The combined value is true when at least one delete succeeded, e.g.
                        // results [false, true, false] fold to true, and [false, false] fold to
                        // false.
                        Observable.zip(observables) { results ->
                            results.fold(false) { pre, element ->
                                if (pre || element as Boolean) {
                                    true
                                } else {
                                    false
                                }
                            }
                        }.compose(RxThreadUtils.bindOnDestroy(mContext))
                            .subscribe(object : SimpleObserver<Boolean>(false, mContext as? BaseActivity) {
                                override fun onSuccess(data: Boolean) {
                                    clearCheckedCourse()
                                    (mContext as? BaseActivity)?.fetchPageInfo()
                                }

                                override fun onError(error: String?) {
                                    ToastUtils.show("删除失败")
                                }
                            })
                    }
                    .build()
                    .show()
            }
        }
        // Set after the listener is registered, which is safe because the listener only reads it
        // on a later click.
        checkedCourses = ArrayList()
    }

    override fun setNewData(data: MutableList<CompanyCourseGroupInfo>?) {
        super.setNewData(data)
        // Replacing the data would otherwise leave the expanded row showing stale or missing
        // courses, so the open group is fetched again.
        refreshExpandAndFetch()
    }

    private fun refreshExpandAndFetch() {
        //当且仅当刷新后之前展开的index有效
        if (this.expandPostion != -1 && this.expandPostion < data.size) {
            getItem(this.expandPostion)?.apply {
                // Passing inner = true keeps expandPostion unchanged instead of toggling it
                // closed.
                expandAndFetch(this, this@TrainningCourseAdapter.expandPostion, true)
            }
        }
    }

    private fun expandAndFetch(data: CompanyCourseGroupInfo, position: Int, inner: Boolean = false) {
        OkGo.get<LzyResponse<PageInfo<CourseInfoDTO>>>(Constants.companyCourses)
            .params("groupId", data.groupId)
            .params("companyId", UserManager.userInfo().companyId)
            .tag(mContext)
            .execute(object : SimpleHttpCallback<LzyResponse<PageInfo<CourseInfoDTO>>>() {
                override fun onCallSuccess(response: LzyResponse<PageInfo<CourseInfoDTO>>) {
                    // The fetched page is written onto the group object itself, and loadExpand
                    // later reads it from there; a null data field leaves the group with no
                    // courses.
                    data.courses = response.data?.list
                    expandItem(position, inner)
                }
            })
    }

    fun expandItem(position: Int, inner: Boolean = false) {
        val lastExpand = if (inner) {
            //刷新的时候不需要还原展开状态
            -1
        } else {
            // run returns the old index while the block toggles the field, e.g. old 2 and tap 5
            // gives lastExpand 2 and expandPostion 5, while old 2 and tap 2 gives lastExpand 2 and
            // expandPostion -1.
            expandPostion.run {
                //正在展开的点击收缩，其他情况都展开
                expandPostion = if (expandPostion == position) -1 else position
                this
            }
        }
        clearCheckedCourse()
        if (lastExpand != -1) {
            // The payload 0 routes the rebind to convertPayloads, so only the expansion part of
            // the row is redrawn.
            notifyItemChanged(lastExpand, 0)
        }
        if (expandPostion != -1) {
            notifyItemChanged(expandPostion, 0)
        }
    }

    override fun convert(helper: BaseViewHolder, item: CompanyCourseGroupInfo) {
        loadExpand(helper, item)
        // The group delete button's visibility follows edit mode.
        helper.setGone(R.id.sortDeleteBtn, isEditMode)
        helper.setText(R.id.titleText, item.groupTitle)
        // These child clicks are delivered to the item-child listener set in init.
        helper.addOnClickListener(R.id.titleLayout, R.id.sortDeleteBtn, R.id.courseDeleteBtn)
    }

    override fun convertPayloads(helper: BaseViewHolder, item: CompanyCourseGroupInfo, payloads: MutableList<Any>) {
        loadExpand(helper, item)
    }

    private fun loadExpand(helper: BaseViewHolder, item: CompanyCourseGroupInfo) {
        val recyclerView = helper.getView<RecyclerView>(R.id.innerRecyclerView)
        val header = helper.getView<View>(R.id.titleLayout)
        // The course delete button appears only on the expanded row while edit mode is on, because
        // deleting acts on the courses ticked in that group.
        helper.setGone(R.id.courseDeleteBtn, isEditMode && expandPostion == helper.adapterPosition)
        if (expandPostion == helper.adapterPosition) {
            header.isActivated = true
            recyclerView.visibility = View.VISIBLE
            // A fresh layout manager and inner adapter are created on every bind of the expanded
            // row, built from the group's current courses.
            recyclerView.layoutManager = LinearLayoutManager(mContext)
            recyclerView.bindAdapter(InnerCourseAdapter(item.courses))
        } else {
            header.isActivated = false
            recyclerView.visibility = View.GONE
        }
    }

    fun clearCheckedCourse() = checkedCourses.clear()

    /**
     * Declared inner so that it reads the outer isEditMode and checkedCourses directly.
     */
    inner class InnerCourseAdapter(data: List<CourseInfoDTO>?) :
        BaseQuickAdapter<CourseInfoDTO, BaseViewHolder>(R.layout.item_training_inner_course, data) {
        override fun convert(helper: BaseViewHolder, item: CourseInfoDTO) {
            helper.setGone(R.id.itemChecker, isEditMode)
            if (isEditMode) {
                // The check mark is derived from the shared selection on each bind, so it stays
                // correct after the row is recycled.
                helper.getView<View>(R.id.itemChecker).isActivated = checkedCourses.contains(item)
            }
            helper.setGone(R.id.btnTitleText, !isEditMode)
            helper.setGone(R.id.recordBtn, !isEditMode)
            helper.getView<View>(R.id.recordBtn).setOnClickListener {
                // Both buttons open the same screen for this course and differ only in the last
                // argument.
                EnterStaffActivity.start(mContext, item.courseCompanyId, item.courseId, 0)
            }
            helper.getView<View>(R.id.btnTitleText).setOnClickListener {
                EnterStaffActivity.start(mContext, item.courseCompanyId, item.courseId, 1)
            }
            helper.itemView.setOnClickListener {
                if (isEditMode) {
                    if (checkedCourses.contains(item)) {
                        checkedCourses.remove(item)
                    } else {
                        checkedCourses.add(item)
                    }
                    // Only this course row is rebound to update its check mark; the outer adapter
                    // is not notified.
                    notifyItemChanged(helper.adapterPosition)
                } else {
                    // Outside edit mode, tapping a course opens its detail screen instead of
                    // changing the selection.
                    startCourseDetail(mContext, item)
                }
            }
            helper.getView<ImageView>(R.id.courseImage)
                .run {
                    Glide.with(this)
                        .load(item.imageUrl)
                        .into(this)
                }
            helper.setText(R.id.nameText, item.courseTitle)
        }
    }
}
