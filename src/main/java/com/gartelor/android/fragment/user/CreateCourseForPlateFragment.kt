/*
 * Lets the user pick a course group and one course from a searchable, paged course list, then
 * saves that pairing to the server and closes the host activity. initView wires the views and the
 * adapter, then calls fetchPageInfo, which loads the group list and the first page of courses.
 * Typing in the search box restarts paging at page 1, and scrolling to the end asks for the next
 * page. Creating a group posts a GroupChangeEvent, which onGroupChangeEvent handles by reloading
 * the groups. toCreateCourse needs both chooseGroupInfo and the adapter's chosen course to be set.
 */
package com.gartelor.android.fragment.user

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.SuperButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.adapter.user.CreateCourseOfSearchCourseAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.base.BaseLazyLoadFragment
import com.gartelor.android.dialog.ChooseGroupDialog
import com.gartelor.android.dialog.CreateGroupDialog
import com.gartelor.android.entity.CompanyCourseGroupInfo
import com.gartelor.android.entity.CourseChangeEvent
import com.gartelor.android.entity.CourseInfoDTO
import com.gartelor.android.entity.GroupChangeEvent
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PageInfo
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.upJsonParam
import com.gartelor.android.view.bindAdapter
import com.gartelor.android.view.textChange
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 描述：课程选择列表
 */
class CreateCourseForPlateFragment : BaseLazyLoadFragment(), View.OnClickListener,
    BaseQuickAdapter.RequestLoadMoreListener, OnCompanyCreateCourseListener {
    private lateinit var addGroupBtn: TextView
    private lateinit var searchText: EditText
    private lateinit var searchBtn: SuperButton
    private lateinit var chooseGroupBtn: TextView
    private lateinit var courseRecyclerView: RecyclerView
    lateinit var mAdapter: CreateCourseOfSearchCourseAdapter
    /**
     * Holds the last page that loaded successfully. Load-more asks for the page after it, so after
     * page 2 loads the next request is for page 3.
     */
    var pageIndex = 1
    override fun getLayoutId() = R.layout.fragment_create_course_for_plate
    /**
     * Stays null until loadGroupInfo succeeds. The group chooser reads it and refuses to open
     * while it is null or empty.
     */
    private var mCompanyCourseGroupInfos: List<CompanyCourseGroupInfo>? = null
    /**
     * Set only from the choose-group dialog. While it is null, toCreateCourse stops with a toast.
     */
    private var chooseGroupInfo: CompanyCourseGroupInfo? = null
    override fun initView(view: View) {
        addGroupBtn = view.findViewById(R.id.addGroupBtn)
        addGroupBtn.setOnClickListener(this)
        chooseGroupBtn = view.findViewById(R.id.chooseGroupBtn)
        chooseGroupBtn.setOnClickListener(this)
        searchText = view.findViewById(R.id.searchText)
        searchBtn = view.findViewById(R.id.searchBtn)
        courseRecyclerView = view.findViewById(R.id.courseRecyclerView)
        mAdapter = CreateCourseOfSearchCourseAdapter().apply {
            setOnLoadMoreListener(this@CreateCourseForPlateFragment, courseRecyclerView)
        }
        courseRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        courseRecyclerView.bindAdapter(mAdapter)
        // Every edit starts a new page-1 request. Requests made for text that has since changed
        // are discarded in the callback.
        searchText.textChange {
            refreshCourses()
        }
        fetchPageInfo()
    }

    override fun isHaveEventBus(): Boolean {
        return true
    }

    /**
     * The group is checked before the course, so with neither one picked only the group toast
     * shows. On success a CourseChangeEvent is broadcast before the activity finishes, so other
     * listeners hear of the change.
     */
    override fun toCreateCourse() {
        if (chooseGroupInfo == null) {
            ToastUtils.show("请选择分组")
            return
        }
        val courseInfo: CourseInfoDTO? = mAdapter.chooseCourse
        if (courseInfo == null) {
            ToastUtils.show("请选择课程")
            return
        }
        OkGo.post<LzyResponse<Boolean>>(Constants.companyChooseCourse)
            .upJsonParam(
                mapOf(
                    Pair("companyId", UserManager.userInfo().companyId),
                    Pair("companyUserId", UserManager.userId()),
                    Pair("courseId", courseInfo.courseId),
                    Pair("groupId", chooseGroupInfo?.groupId),
                )
            )
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(activity = activity as? BaseActivity) {
                override fun onCallSuccess(response: LzyResponse<Boolean>) {
                    EventBus.getDefault().post(CourseChangeEvent())
                    ToastUtils.show("保存成功")
                    activity?.finish()
                }
            })
    }

    /**
     * The field is reset at once, and the request itself is always for page 1, whatever the field
     * held before.
     */
    private fun refreshCourses() {
        pageIndex = 1
        loadCoursesList(1)
    }

    /**
     * The parameter shadows the field. The field is changed only in the success callback, so a
     * failed request leaves it unchanged.
     */
    private fun loadCoursesList(pageIndex: Int) {
        // The title is captured when the request is sent, so the callback can compare it with the
        // current text.
        val courseTitle = searchText.text.toString()
        OkGo.get<LzyResponse<PageInfo<CourseInfoDTO>>>(Constants.coursePage)
            .params("courseTitle", courseTitle)
            .params("courseFrom", 1)
            .params("pageNo", pageIndex)
            .params("pageSize", 10)
            .tag(this)
            .execute(object :
                SimpleHttpCallback<LzyResponse<PageInfo<CourseInfoDTO>>>(false) {
                override fun onCallSuccess(response: LzyResponse<PageInfo<CourseInfoDTO>>) {
                    // An answer for an older search text is dropped; the newer request fills the
                    // list.
                    if (courseTitle != searchText.text.toString()) return
                    val nextPageList = response.data?.list
                    // An empty or missing page ends paging. On page 1 it also clears the list, so
                    // a search with no matches shows nothing rather than the old results.
                    if (nextPageList.isNullOrEmpty()) {
                        if (pageIndex == 1) {
                            mAdapter.setNewData(null)
                        }
                        mAdapter.loadMoreEnd()
                    } else {
                        // Page 1 replaces the list and later pages append to it.
                        if (pageIndex == 1) {
                            mAdapter.setNewData(nextPageList)
                        } else {
                            mAdapter.addData(nextPageList)
                        }
                        mAdapter.loadMoreComplete()
                    }
                    // Because the field advances only here, a failed load-more retries the same
                    // page. For example, with pageIndex 2 a failure on page 3 leaves it at 2, so
                    // the next attempt again asks for page 3.
                    this@CreateCourseForPlateFragment.pageIndex = pageIndex
                }

                override fun onCallError(error: String?) {
                    super.onCallError(error)
                    mAdapter.loadMoreFail()
                }
            })
    }

    override fun onLoadMoreRequested() {
        loadCoursesList(pageIndex + 1)
    }

    /**
     * Runs from initView and reloads both the groups and page 1 of the courses.
     */
    override fun fetchPageInfo() {
        loadGroupInfo()
        refreshCourses()
    }

    private fun loadGroupInfo() {
        OkGo.get<LzyResponse<List<CompanyCourseGroupInfo>>>(Constants.companyCourseGroup)
            .tag(this)
            .execute(object :
                SimpleHttpCallback<LzyResponse<List<CompanyCourseGroupInfo>>>() {
                override fun onCallSuccess(response: LzyResponse<List<CompanyCourseGroupInfo>>) {
                    // Replaces the whole cached list, and it may become null if the response has
                    // no data.
                    mCompanyCourseGroupInfos = response.data
                }
            })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.addGroupBtn -> {
                // The dialog passes the entered title as it. A successful create only broadcasts
                // GroupChangeEvent, and this fragment's own subscriber then refetches the groups.
                CreateGroupDialog.showDialog(requireContext()) {
                    OkGo.post<LzyResponse<String>>(Constants.companyCreateGroup)
                        .upJsonParam(
                            mapOf(
                                Pair("companyId", UserManager.userInfo().companyId),
                                Pair("groupTitle", it)
                            )
                        )
                        .tag(this)
                        .execute(object :
                            SimpleHttpCallback<LzyResponse<String>>(activity = activity as? BaseActivity) {
                            override fun onCallSuccess(response: LzyResponse<String>) {
                                EventBus.getDefault().post(GroupChangeEvent())
                            }
                        })
                }
            }

            R.id.chooseGroupBtn -> {
                // Covers both groups not yet loaded and an empty result.
                if (mCompanyCourseGroupInfos.isNullOrEmpty()) {
                    ToastUtils.show("暂无课程分组数据")
                    return
                }
                // The dialog's position indexes the same list its titles were mapped from, so
                // groups[pos] matches the title shown in the button.
                mCompanyCourseGroupInfos?.let { groups ->
                    ChooseGroupDialog.showDialog(requireContext(),
                        groups.map { it.groupTitle },
                        -1) { pos, value ->
                        chooseGroupInfo = groups[pos]
                        chooseGroupBtn.text = value
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread and reloads the groups, so a newly created group appears the next
     * time the chooser opens. A group already chosen stays as it was.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupChangeEvent(event: GroupChangeEvent) {
        loadGroupInfo()
    }

    /**
     * Takes no arguments, so the fragment holds no state until initView runs.
     */
    companion object {
        fun newInstance(): CreateCourseForPlateFragment {
            return CreateCourseForPlateFragment()
        }
    }
}
