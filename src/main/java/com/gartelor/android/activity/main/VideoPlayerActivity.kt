/*
 * Plays a single video from a URL handed over in the launch intent. start writes url, title,
 * coverImage and isLocalVideo as extras, and setupArguments reads them back into fields. initView
 * then uses the title and URL, so it depends on setupArguments having run first. initVideoView
 * builds the controller and starts playback, and the lifecycle overrides forward resume, pause and
 * release to the same VideoView.
 */
package com.gartelor.android.activity.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.gartelor.android.R
import com.gartelor.android.activity.course.CoursePrepareView
import com.gartelor.android.base.BaseActivity

import xyz.doikki.videocontroller.StandardVideoController
import xyz.doikki.videocontroller.component.CompleteView
import xyz.doikki.videocontroller.component.ErrorView
import xyz.doikki.videocontroller.component.GestureView
import xyz.doikki.videocontroller.component.VodControlView
import xyz.doikki.videoplayer.player.VideoView

class VideoPlayerActivity : BaseActivity() {

    private val layoutId = R.layout.activity_video_player
    private var videoTitle: String? = null
    private var videoUrl: String? = null
    private var isLocalVideo: Boolean = false
    private var videoCoverImageUrl: String? = null
    private lateinit var mVideoView: VideoView

    override fun getLayoutId() = layoutId

    override fun initView(savedInstanceState: Bundle?) {
        // 设置标题
        setActivityTitle(videoTitle ?: "")
        // 初始化视频播放器
        mVideoView = findViewById(R.id.player)
        initVideoView()
    }

    /**
     * 初始化视频播放器视图
     */
    private fun initVideoView() {
        val controller = StandardVideoController(this)
        val prepareView = CoursePrepareView(this)
        // The cover image goes into the prepare view's thumb, and that view is added to the
        // controller below.
        val thumb = prepareView.findViewById<ImageView>(R.id.thumb)
        // 设置视频封面图
        Glide.with(this).load(videoCoverImageUrl).into(thumb)
        controller.addControlComponent(prepareView)
        controller.addControlComponent(CompleteView(this))
        controller.addControlComponent(ErrorView(this))
        controller.addControlComponent(VodControlView(this))
        controller.addControlComponent(GestureView(this))
        // The controller and URL must be in place before start, which begins playback as soon as
        // the screen opens.
        mVideoView.setVideoController(controller)
        mVideoView.setUrl(videoUrl)
        mVideoView.start()
    }

    companion object {
        fun start(
            context: Context,
            url: String,
            title: String?,
            coverImage: String? = null,
            isLocalVideo: Boolean = false
        ) {
            context.startActivity(
                Intent(context, VideoPlayerActivity::class.java).apply {
                    putExtra("url", url)
                    // A null title is stored as an empty string, so the title extra is always
                    // present.
                    putExtra("title", title ?: "")
                    putExtra("coverImage", coverImage)
                    putExtra("isLocalVideo", isLocalVideo)
                }
            )
        }
    }

    override fun setupArguments(args: Bundle?) {
        // With null args every string field stays null and isLocalVideo falls back to false.
        videoUrl = args?.getString("url")
        videoTitle = args?.getString("title")
        videoCoverImageUrl = args?.getString("coverImage")
        isLocalVideo = args?.getBoolean("isLocalVideo") ?: false
    }

    /**
     * These overrides use mVideoView, which is lateinit and set only in initView, so they need
     * initView to have run.
     */
    override fun onResume() {
        super.onResume()
        mVideoView.resume()
    }

    override fun onPause() {
        super.onPause()
        mVideoView.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mVideoView.release()
    }

    override fun onBackPressed() {
        // 视频全屏时，按返回键退出全屏
        if (!mVideoView.onBackPressed()) {
            // This is reached only when the player did not consume the back press itself, and then
            // the activity closes normally.
            super.onBackPressed()
        }
    }
}
