/*
 * Player overlay that appears only when playback reaches the end, and hides for every other play
 * state. The player calls onPlayStateChanged on each change. The button setters work before the
 * first completion, because the layout is inflated at construction. The other control callbacks
 * are left empty.
 */
package com.gartelor.android.activity.course

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import com.gartelor.android.R
import xyz.doikki.videoplayer.controller.ControlWrapper
import xyz.doikki.videoplayer.controller.IControlComponent
import xyz.doikki.videoplayer.player.BaseVideoView

/**
 * A player overlay shown when the video has played to the end, with two buttons: do the exercise
 * and upload a video.
 */
class CourseCompleteView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IControlComponent {

    /**
     * Starts hidden, so nothing shows before the player reports a state.
     */
    init {
        visibility = View.GONE
        LayoutInflater.from(context).inflate(R.layout.layout_course_complete_view, this, true)
        // Taps on the overlay stay here instead of reaching the controller below.
        isClickable = true
    }

    fun setExerciseBtnClick(listener: View.OnClickListener) {
        findViewById<View>(R.id.completeExerciseBtn).setOnClickListener(listener)
    }

    fun setUploadVideoBtnClick(listener: View.OnClickListener) {
        findViewById<View>(R.id.completeUploadVideoBtn).setOnClickListener(listener)
    }

    override fun attach(controlWrapper: ControlWrapper) {}

    override fun getView(): View = this

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {}

    override fun onPlayStateChanged(playState: Int) {
        // Only STATE_PLAYBACK_COMPLETED shows the overlay, so a replay or any other state hides it
        // again. bringToFront lifts it above sibling components in this container.
        if (playState == BaseVideoView.STATE_PLAYBACK_COMPLETED) {
            visibility = View.VISIBLE
            bringToFront()
        } else {
            visibility = View.GONE
        }
    }

    override fun onPlayerStateChanged(playerState: Int) {}

    override fun setProgress(duration: Int, position: Int) {}

    override fun onLockStateChanged(isLocked: Boolean) {}
}
