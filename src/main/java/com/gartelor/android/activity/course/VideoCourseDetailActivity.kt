/*
 * Shows one video course: it plays the course video, lists the course brief in a single-tab pager
 * and offers edit and delete buttons to the course's publisher. The course id arrives through
 * setupArguments, and fetchPageInfo loads the details into loadPage, which sets the thumbnail and
 * video URL, publishes the data through liveData and decides which buttons to show. Player state
 * changes drive study-record reporting. Playing starts a 30-second polling timer, and pausing or
 * finishing sends one record and stops the timer. A CourseChangeEvent reloads the details, and a
 * successful delete posts CourseDeleteEvent and closes the page.
 */
package com.gartelor.android.activity.course

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.user.CreateTeacherCourseActivity
import com.gartelor.android.adapter.main.SimpleFragmentPagerAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.dialog.ConfirmDialog
import com.gartelor.android.entity.CourseChangeEvent
import com.gartelor.android.entity.CourseDeleteEvent
import com.gartelor.android.entity.CourseExamChapterInfo
import com.gartelor.android.entity.CourseInfoDTO
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.OnCourseDetailListener
import com.gartelor.android.fragment.course.VideoCourseBriefInfoFragment
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.upJsonParam
import com.gartelor.android.util.RxThreadUtils
import com.gartelor.android.view.RxLiveData
import com.flyco.tablayout.SlidingTabLayout
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import xyz.doikki.videocontroller.StandardVideoController
import xyz.doikki.videocontroller.component.CompleteView
import xyz.doikki.videocontroller.component.ErrorView
import xyz.doikki.videocontroller.component.GestureView
import xyz.doikki.videocontroller.component.PrepareView
import xyz.doikki.videocontroller.component.VodControlView
import xyz.doikki.videoplayer.player.BaseVideoView
import xyz.doikki.videoplayer.player.VideoView

/**
 * Serves as the OnCourseDetailListener for its fragments, exposing the loaded course through
 * pageData.
 */
class VideoCourseDetailActivity: BaseActivity(), OnCourseDetailListener, View.OnClickListener {

    override fun getLayoutId(): Int
        = R.layout.activity_video_course_detail

    /**
     * Filled from the "id" extra and appended to every request URL here, so a missing extra sends
     * requests ending in an empty id.
     */
    private var courseId = ""
    /**
     * Non-null only when start was given a non-empty company id; it gates delete for company
     * courses and is the id used by the company delete endpoint.
     */
    private var courseCompanyId: String? = null
    private lateinit var thumbImage: ImageView
    private lateinit var mVideoView: VideoView
    private lateinit var tablayout: SlidingTabLayout
    private lateinit var viewPager: ViewPager
    /**
     * Holds the current polling subscription; null until the first polling run starts.
     */
    private var disposable: Disposable? = null
    private lateinit var modifyCourseBtn: View
    private lateinit var deleteCourseBtn: View
    private val liveData = RxLiveData<CourseInfoDTO>()
    /**
     * Keeps the last response body, even a null one, so doStudyRecord and checkIntervalPolling see
     * the latest fetch.
     */
    private var courseInfoDTO: CourseInfoDTO? = null
    private var isFirstTimer = true

    override fun isHaveEventBus(): Boolean = true

    /**
     * The fragment and both requests read courseId, so it must already hold the id from
     * setupArguments when this runs.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("课程详情")
        mVideoView = findViewById(R.id.videoPlayer)
        tablayout = findViewById(R.id.tablayout)
        viewPager = findViewById(R.id.viewPager)
        modifyCourseBtn = findViewById(R.id.modifyCourseBtn)
        modifyCourseBtn.setOnClickListener(this)
        deleteCourseBtn = findViewById(R.id.deleteCourseBtn)
        deleteCourseBtn.setOnClickListener(this)
        // Must run before fetchPageInfo, because loadPage loads into thumbImage, which is only
        // assigned inside initVideoView.
        initVideoView()
        val fragments = listOf(VideoCourseBriefInfoFragment.newInstance(courseId))
        val titles = mutableListOf<String>()
        titles.add("课程简介")
        viewPager.adapter = SimpleFragmentPagerAdapter(supportFragmentManager, fragments, titles)
        viewPager.offscreenPageLimit = 1
        tablayout.setViewPager(viewPager)
        fetchPageInfo()
        // Reports a view of this course once per page creation; the response is ignored.
        OkGo.get<LzyResponse<Any>>("${Constants.viewCount}$courseId")
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<Any>>(false) {
                override fun onCallSuccess(response: LzyResponse<Any>) {
                }
            })
    }

    /**
     * Called on creation and on every CourseChangeEvent; a response without data clears
     * courseInfoDTO but leaves the page as it was.
     */
    override fun fetchPageInfo() {
        OkGo.get<LzyResponse<CourseInfoDTO>>("${Constants.courseDetail}$courseId")
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<CourseInfoDTO>>(false) {
                override fun onCallSuccess(response: LzyResponse<CourseInfoDTO>) {
                    courseInfoDTO = response.data
                    response.data?.let { loadPage(it) }
                }
            })
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.modifyCourseBtn -> {
                CreateTeacherCourseActivity.start(this, 0, courseId)
            }

            R.id.deleteCourseBtn -> {
                ConfirmDialog.Builder(this)
                    .title("删除警告")
                    .content("您确定要删除您的课程吗？\n操作无法恢复，请三思而后行！")
                    .cancleText("我再想想")
                    .okText("确定删除")
                    .okClick {
                        // The branch reads liveData, so before details arrive the value is null
                        // and the company endpoint is used with courseCompanyId.
                        if (liveData.value?.courseFrom == 3) {
                            // Courses with courseFrom 3 are deleted by course id; all other
                            // courses are deleted through the company endpoint by courseCompanyId.
                            OkGo.delete<LzyResponse<Boolean>>("${Constants.teacherCourseDelete}$courseId")
                                .tag(this)
                                .execute(object :
                                    SimpleHttpCallback<LzyResponse<Boolean>>(
                                        activity = this,
                                    ) {
                                    override fun onCallSuccess(response: LzyResponse<Boolean>) {
                                        ToastUtils.show("删除课程成功")
                                        EventBus.getDefault().post(CourseDeleteEvent())
                                        finish()
                                    }
                                })
                        } else {
                            OkGo.delete<LzyResponse<Boolean>>("${Constants.companyDeletCourse}$courseCompanyId")
                                .tag(this)
                                .execute(object :
                                    SimpleHttpCallback<LzyResponse<Boolean>>(
                                        activity = this,
                                    ) {
                                    override fun onCallSuccess(response: LzyResponse<Boolean>) {
                                        ToastUtils.show("删除课程成功")
                                        EventBus.getDefault().post(CourseDeleteEvent())
                                        finish()
                                    }
                                })
                        }
                    }
                    .build().show()
            }

            else -> {}
        }
    }

    /**
     * Disposes only a live subscription; the field keeps the disposed object, which
     * checkIntervalPolling treats as stopped.
     */
    private fun stopIntervalPolling() {
        disposable?.let { d ->
            if (!d.isDisposed) {
                d.dispose()
            }
        }
    }

    /**
     * Polling needs a classId for the record payload, and a running timer is left alone so that
     * repeated PLAYING states don't restart it or reset firstFlag to 1.
     */
    private fun checkIntervalPolling() {
        if (courseInfoDTO == null || courseInfoDTO?.classId.isNullOrEmpty()) {
            return
        }
        if (disposable == null || disposable?.isDisposed == true) {
            intervalPolling()
        }
    }

    /**
     * Disposes any previous timer first so two intervals never report at once.
     */
    private fun intervalPolling() {
        stopIntervalPolling()
        // Each new polling run starts with firstFlag 1. The tick handler then clears the flag after
        // the first send, so ticks at 0s, 30s and 60s send firstFlag 1, 0, 0. A record sent on pause
        // or completion uses whatever value the flag holds at that moment.
        isFirstTimer = true
        // The first tick fires immediately, then every 30 seconds while the subscription lives.
        disposable = Observable.interval(0, 30, TimeUnit.SECONDS)
            .compose(RxThreadUtils.bindOnDestroy<Long>(this))
            .subscribe {
                doStudyRecord()
                isFirstTimer = false
            }
    }

    /**
     * Does nothing until details have loaded; failures and results are ignored, so a missed record
     * is not retried.
     */
    private fun doStudyRecord() {
        courseInfoDTO?.let { info ->
            OkGo.post<LzyResponse<Boolean>>(Constants.finishCourse)
                .upJsonParam(mapOf(
                    "classId" to info.classId,
                    "courseId" to courseId,
                    "userId" to UserManager.userId(),
                    "firstFlag" to if (isFirstTimer) 1 else 0
                ))
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(false) {
                    override fun onCallSuccess(response: LzyResponse<Boolean>) {
                    }
                })
        }
    }

    /**
     * Re-fetches the course, which re-runs loadPage and so refreshes the thumbnail, video URL and
     * button visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCourseChangeEvent(event: CourseChangeEvent) {
        fetchPageInfo()
    }

    override val pageData: RxLiveData<CourseInfoDTO> get() = liveData
    /**
     * This page has no chapter data, so listeners always get null here.
     */
    override val chapterData: RxLiveData<CourseExamChapterInfo>? get() = null

    /**
     * Button rules, for example: courseFrom 2, own fromId and a company id shows delete only.
     * courseFrom 3 with own fromId shows both. courseFrom 2 without a company id, or anyone else's
     * course, hides both.
     */
    private fun loadPage(data: CourseInfoDTO) {
        Glide.with(this)
            .load(data.imageUrl)
            .into(thumbImage)
        // Every reload resets the video URL, so a CourseChangeEvent also replaces the source the
        // player uses.
        mVideoView.setUrl(data.videoUrl)
        liveData.postData(data)
        // 判断是否展示发布者相关按钮
        if (data.courseFrom == 2 && data.fromId == UserManager.userId() && !courseCompanyId.isNullOrEmpty()) {
            // 企业课程只能删除，不能修改
            modifyCourseBtn.visibility = View.GONE
            deleteCourseBtn.visibility = View.VISIBLE
            return
        }
        val isMyCreate = data.courseFrom == 3 && data.fromId == UserManager.userId()
        if (isMyCreate) {
            modifyCourseBtn.visibility = View.VISIBLE
            deleteCourseBtn.visibility = View.VISIBLE
        } else {
            modifyCourseBtn.visibility = View.GONE
            deleteCourseBtn.visibility = View.GONE
        }
    }

    /**
     * Builds the player controller from prepare, completion, error, playback-control and gesture
     * components, then links playback state to study-record polling.
     */
    private fun initVideoView() {
        val controller = StandardVideoController(this)
        val prepareView = PrepareView(this)
        prepareView.setClickStart()
        // The thumbnail view lives inside the prepare component, so the course image shows there
        // before playback starts.
        thumbImage = prepareView.findViewById(R.id.thumb)
        controller.addControlComponent(prepareView)
        controller.addControlComponent(CompleteView(this))
        controller.addControlComponent(ErrorView(this))
        controller.addControlComponent(VodControlView(this))
        controller.addControlComponent(GestureView(this))
        mVideoView.setVideoController(controller)
        mVideoView.addOnStateChangeListener(object : BaseVideoView.SimpleOnStateChangeListener() {
            override fun onPlayStateChanged(playState: Int) {
                when (playState) {
                    VideoView.STATE_PLAYING -> {
                        checkIntervalPolling()
                    }
                    // Example: after play, a pause sends one record with the current flag, then
                    // stops the timer. The next PLAYING finds the timer disposed, starts a new
                    // run, and its first tick sends firstFlag 1 again.
                    VideoView.STATE_PAUSED, VideoView.STATE_PLAYBACK_COMPLETED -> {
                        // 暂停或播放完毕，立即进行一次学习记录。停止定时器
                        doStudyRecord()
                        stopIntervalPolling()
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        mVideoView.resume()
    }

    /**
     * Pausing the player here can raise STATE_PAUSED, which sends a record and stops polling when
     * the activity leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        mVideoView.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the player after the base teardown; the polling timer is bound to this activity's
        // destruction separately.
        mVideoView.release()
    }

    override fun onBackPressed() {
        // The player gets the back press first, for example to leave fullscreen, and the activity
        // only handles it when the player declines it.
        if (!mVideoView.onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun setupArguments(args: Bundle?) {
        // A missing "id" falls back to an empty string, while a missing company id stays null.
        courseId = args?.getString("id") ?: ""
        courseCompanyId = args?.getString("courseCompanyId")
    }

    companion object {
        /**
         * An empty courseCompanyId is not put in the intent, so the activity reads null for both
         * null and empty values.
         */
        fun start(context: Context, id: String, courseCompanyId: String? = null) {
            val intent = Intent(context, VideoCourseDetailActivity::class.java)
            intent.putExtra("id", id)
            if (!courseCompanyId.isNullOrEmpty()) {
                intent.putExtra("courseCompanyId", courseCompanyId)
            }
            context.startActivity(intent)
        }
    }
}
