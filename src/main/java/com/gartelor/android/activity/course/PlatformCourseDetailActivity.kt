/*
 * Shows one course: a video player above four tabbed fragments, and it periodically uploads study
 * records for the chapter video being watched. fetchPageInfo loads the course detail and the
 * chapter tree, then posts each into an RxLiveData that fragments read through pageData and
 * chapterData. Fragments pick a chapter video through chooseExerciseVideoInfo, which sets
 * chooseCourseExamThirdInfo. That selection is shared by the player-completion buttons, the
 * tab-switching event handlers and doStudyRecord. Player state changes start and stop a 30-second
 * upload timer that only runs while a chapter video is selected.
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
import com.gartelor.android.adapter.main.SimpleFragmentPagerAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.ChapterSkillNotifyEvent
import com.gartelor.android.entity.ChapterTheoryNotifyEvent
import com.gartelor.android.entity.CourseExamChapterInfo
import com.gartelor.android.entity.CourseExamThirdInfo
import com.gartelor.android.entity.CourseInfoDTO
import com.gartelor.android.entity.EditablePair
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.OnCourseDetailListener
import com.gartelor.android.fragment.course.BaseCourseDetailFragment
import com.gartelor.android.fragment.course.CourseBriefInfoFragment
import com.gartelor.android.fragment.course.CourseSkillTestFragment
import com.gartelor.android.fragment.course.CourseStudyFragment
import com.gartelor.android.fragment.course.CourseTheoryTestFragment
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.RxThreadUtils
import com.gartelor.android.util.upJsonParam
import com.gartelor.android.view.RxLiveData
import com.flyco.tablayout.SlidingTabLayout
import com.lzy.okgo.OkGo
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import xyz.doikki.videocontroller.StandardVideoController
import xyz.doikki.videocontroller.component.ErrorView
import xyz.doikki.videocontroller.component.GestureView
import xyz.doikki.videocontroller.component.VodControlView
import xyz.doikki.videoplayer.player.BaseVideoView
import xyz.doikki.videoplayer.player.VideoView

/**
 * 课程详情
 */
class PlatformCourseDetailActivity : BaseActivity(), OnCourseDetailListener {

    /**
     * Returned by getLayoutId.
     */
    private val layoutId = R.layout.activity_course_detail

    /**
     * Filled from the "id" extra in setupArguments. It stays empty when the extra is absent, and
     * it is appended to every request URL and handed to each fragment.
     */
    private var courseId = ""
    /**
     * The chapter item and an index into its videos list for the video loaded in the player. It is
     * null until a chapter video is chosen, and while null loadPage may load the course's own
     * video and no study records are sent.
     */
    private var chooseCourseExamThirdInfo: EditablePair<CourseExamThirdInfo, Int>? = null

    private lateinit var mVideoView: VideoView
    private lateinit var tablayout: SlidingTabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var thumbImage: ImageView

    /**
     * Receives the chapter tree for fragments that read chapterData.
     */
    private val chapterLiveData = RxLiveData<CourseExamChapterInfo>()
    private val liveData = RxLiveData<CourseInfoDTO>()

    /**
     * Handle of the running upload timer; a live, undisposed value means polling is active.
     */
    private var disposable: Disposable? = null
    /**
     * True only until the first timer tick has sent its record, so that one request carries
     * firstFlag 1.
     */
    private var isFirstTimer = true

    override fun getLayoutId(): Int = layoutId

    override fun isHaveEventBus(): Boolean {
        return true
    }

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("课程详情")
        mVideoView = findViewById(R.id.videoPlayer)
        tablayout = findViewById(R.id.tablayout)
        viewPager = findViewById(R.id.viewPager)

        // Must run before fetchPageInfo because it assigns thumbImage, which loadPage later loads
        // the cover into.
        initVideoView()

        // Order matches titles. Indices 2 and 3 are the theory and skill test tabs that the event
        // handlers switch to.
        val fragments = listOf<BaseCourseDetailFragment>(
            CourseBriefInfoFragment.newInstance(courseId),
            CourseStudyFragment.newInstance(courseId),
            CourseTheoryTestFragment.newInstance(courseId),
            CourseSkillTestFragment.newInstance(courseId)
        )

        val titles = listOf("课程简介", "课程学习", "理论考试", "技能考试")
        viewPager.adapter = SimpleFragmentPagerAdapter(supportFragmentManager, fragments, titles)
        // Keeps every page retained, so no tab fragment is destroyed when the user switches tabs.
        viewPager.offscreenPageLimit = 4
        tablayout.setViewPager(viewPager)

        fetchPageInfo()

        // Records a view of the course; the response body is ignored.
        OkGo.get<LzyResponse<Any>>(Constants.viewCount + courseId).tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<Any>>(false) {
                override fun onCallSuccess(response: LzyResponse<Any>) {

                }
            })
    }

    /**
     * Sends two independent requests whose responses can arrive in either order, which is why the
     * player source is arbitrated through chooseCourseExamThirdInfo.
     */
    override fun fetchPageInfo() {
        OkGo.get<LzyResponse<CourseInfoDTO>>(Constants.courseDetail + courseId)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<CourseInfoDTO>>(false) {
                override fun onCallSuccess(response: LzyResponse<CourseInfoDTO>) {
                    response.data?.let {
                        loadPage(it)
                    }
                }
            })

        val url = String.format("%s%s", Constants.courseChapters, courseId)
        OkGo.get<LzyResponse<CourseExamChapterInfo>>(url)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<CourseExamChapterInfo>>(false) {
                override fun onCallSuccess(response: LzyResponse<CourseExamChapterInfo>) {
                    val info = response.data
                    // Posted before any default video is chosen, even when data is null.
                    chapterLiveData.postData(info)

                    // 默认播放第一个视频
                    info?.courseChapterTree?.firstOrNull()?.thirds?.firstOrNull()?.let {
                        // If the first item of the first chapter has no videos, no chapter video
                        // is selected and the course video from loadPage stays.
                        if (it.videos.isNullOrEmpty()) {
                            return@let
                        }

                        // loadPage leaves the player alone once a chapter video is chosen, so
                        // this source stands whichever response arrives first.
                        chooseCourseExamThirdInfo = EditablePair(it, 0)
                        mVideoView.setUrl(it.videos[0].url)
                    }
                }
            })
    }

    /**
     * 选择播放章节中指定位置的视频
     *
     * @param info
     * @param videoPosition
     */
    override fun chooseExerciseVideoInfo(
        info: CourseExamThirdInfo,
        videoPosition: Int
    ) {
        // Rejects positions outside the list; with two videos, position 2 returns without touching
        // the player.
        if (info.videos.isNullOrEmpty()) {
            return
        }

        if (info.videos.size <= videoPosition) {
            return
        }

        // 判断是否为当前选中的视频
        val localInfo = chooseCourseExamThirdInfo
        // Uses == on the chapter item, so reselecting the same item and index only resumes a
        // paused player instead of reloading the source.
        if (localInfo?.first == info && localInfo.second == videoPosition) {
            if (!mVideoView.isPlaying) {
                mVideoView.start()
            }

            return
        }

        // Releases the current playback before switching the source, then starts the new video
        // from the beginning.
        mVideoView.release()
        chooseCourseExamThirdInfo = EditablePair(info, videoPosition)
        mVideoView.setUrl(info.videos[videoPosition].url)
        mVideoView.start()
    }

    override val chapterData: RxLiveData<CourseExamChapterInfo> get() {
        return chapterLiveData
    }

    /**
     * Loads the cover into thumbImage, falls back to the course's own videoUrl only while no
     * chapter video is selected, and then notifies fragments through liveData.
     */
    private fun loadPage(info: CourseInfoDTO) {
        // 加载封面图片
        Glide.with(this)
            .load(info.imageUrl)
            .into(thumbImage)

        // 加载视频
        if (chooseCourseExamThirdInfo == null) mVideoView.setUrl(info.videoUrl)

        // 通知Fragment加载数据
        liveData.postData(info)
    }

    override val pageData: RxLiveData<CourseInfoDTO> get() {
        return liveData
    }

    /**
     * Builds the player controller from prepare, completion, error, playback-control and gesture
     * components, and hooks play-state changes to study-record polling.
     */
    private fun initVideoView() {
        val controller = StandardVideoController(this)
        val prepareView = CoursePrepareView(this)

        // The cover image lives inside the prepare view, so loadPage can only run after this
        // assignment.
        thumbImage = prepareView.findViewById(R.id.thumb)
        controller.addControlComponent(prepareView)

        val completeView = CourseCompleteView(this)
        // Posts ChapterTheoryNotifyEvent for the selected chapter, which onChapterNotifyEvent
        // turns into a jump to tab 2. It does nothing when no chapter video is selected.
        completeView.setExerciseBtnClick(View.OnClickListener {
            chooseCourseExamThirdInfo?.let {
                EventBus.getDefault().post(ChapterTheoryNotifyEvent(it.first))
            }
        })
        // Same as above for the skill test, landing on tab 3.
        completeView.setUploadVideoBtnClick(View.OnClickListener {
            chooseCourseExamThirdInfo?.let {
                EventBus.getDefault().post(ChapterSkillNotifyEvent(it.first))
            }
        })
        controller.addControlComponent(completeView)
        controller.addControlComponent(ErrorView(this))
        controller.addControlComponent(VodControlView(this))
        controller.addControlComponent(GestureView(this))
        mVideoView.setVideoController(controller) //设置控制器
        // Playing starts polling. Pausing or finishing sends one more record with the current flag
        // and then stops the timer.
        mVideoView.addOnStateChangeListener(object : BaseVideoView.SimpleOnStateChangeListener() {
            override fun onPlayStateChanged(playState: Int) {
                when (playState) {
                    VideoView.STATE_PLAYING -> {
                        checkIntervalPolling()
                    }

                    VideoView.STATE_PAUSED, VideoView.STATE_PLAYBACK_COMPLETED -> {
                        doStudyRecord()
                        stopIntervalPolling()
                    }
                }
            }
        })
    }

    /**
     * Disposes the timer if it is still running. A disposed or null handle is left as is.
     */
    private fun stopIntervalPolling() {
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    /**
     * 开始定时上传学习记录
     *
     */
    private fun checkIntervalPolling() {
        // No polling happens for the course intro video, only for a selected chapter video.
        if (chooseCourseExamThirdInfo == null) {
            return
        }

        // A live timer is kept, so repeated PLAYING states do not restart it or resend a firstFlag
        // 1 record.
        disposable?.let {
            if (it.isDisposed.not()) {
                return
            }
        }

        intervalPolling()
    }

    /**
     * Disposes any previous timer and resets the first-tick flag before subscribing a new one.
     */
    private fun intervalPolling() {
        stopIntervalPolling()
        isFirstTimer = true

        // Ticks fire at 0, 30, 60 s and so on, so one record goes up as soon as playback starts.
        // Only that first tick sends firstFlag 1; the flag is then cleared, so later ticks send 0.
        disposable = Observable.interval(0, 30, TimeUnit.SECONDS)
            .compose(RxThreadUtils.bindOnDestroy(this))
            .subscribe {
                // doStudyRecord reads isFirstTimer while building its request, so the flag is
                // cleared only after the first request already carries 1.
                doStudyRecord()
                isFirstTimer = false
            }
    }

    /**
     * 上传当前视频的学习记录
     */
    private fun doStudyRecord() {
        // Sends nothing when no chapter video is selected or the stored index no longer fits the
        // videos list.
        chooseCourseExamThirdInfo?.let {
            val (info, videoPosition) = it

            if (info.videos.isNullOrEmpty()) {
                return@let
            }

            if (info.videos.size <= videoPosition) {
                return@let
            }

            val video = info.videos[videoPosition]

            // Posts the video's classId with the course id, user id and firstFlag. The result is
            // ignored.
            OkGo.post<LzyResponse<Boolean>>(Constants.finishCourse)
                .upJsonParam(
                    mapOf(
                        "classId" to video.classId,
                        "courseId" to courseId,
                        "userId" to UserManager.userId(),
                        "firstFlag" to if (isFirstTimer) 1 else 0
                    )
                )
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(false) {
                    override fun onCallSuccess(response: LzyResponse<Boolean>) {

                    }
                })
        }
    }

    /**
     * 课后习题
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChapterNotifyEvent(event: ChapterTheoryNotifyEvent) {
        // Index 2 is the theory test tab in the fragment list.
        viewPager.currentItem = 2
    }

    /**
     * 视频上传
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChapterNotifyEvent(event: ChapterSkillNotifyEvent) {
        // Index 3 is the skill test tab.
        viewPager.currentItem = 3
    }

    override fun onResume() {
        super.onResume()
        // Resumes playback that onPause paused.
        mVideoView.resume()
    }

    override fun onPause() {
        super.onPause()
        mVideoView.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the player when the activity is destroyed; the upload timer is bound to the same
        // destroy event.
        mVideoView.release()
    }

    override fun onBackPressed() {
        // When the player handles back itself, the activity stays open.
        if (!mVideoView.onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun setupArguments(args: Bundle?) {
        // A missing extra or bundle leaves courseId empty.
        courseId = args?.getString("id").orEmpty()
    }

    companion object {
        /**
         * Puts the course id under the "id" key that setupArguments reads.
         */
        fun start(context: Context, id: String) {
            val intent = Intent(context, PlatformCourseDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }
}
