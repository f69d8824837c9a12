package com.gartelor.android.activity.course

import android.content.Context
import android.util.AttributeSet
import xyz.doikki.videocontroller.component.PrepareView

/**
 * The player's cover before playback: DKPlayer's PrepareView (cover image R.id.thumb, start
 * button), where a tap anywhere on the cover starts the video.
 */
class CoursePrepareView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : PrepareView(context, attrs, defStyleAttr) {

    init {
        setClickStart()
    }
}
