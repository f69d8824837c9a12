/*
 * Draws a 270-degree arc of fixed radius around the centre of its bounds, turned by an angle that
 * a looping ValueAnimator sweeps from 0 to 360. updateSizes sets the intrinsic size, radius and
 * stroke width together from dp values scaled by the screen density, and the setters call
 * invalidateSelf so the host view redraws. Colour and alpha go onto the shared paint at every
 * draw, and stop cancels the animator, which leaves the arc at its last angle.
 */
package com.gartelor.android.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * The loading spinner: a three-quarter arc that turns while started. parent is the view that
 * shows it; it redraws through the drawable callback.
 */
class MaterialProgressDrawable(context: Context, @Suppress("UNUSED_PARAMETER") parent: View) :
    Drawable(), Animatable {

    private val density = context.resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    /**
     * The ARGB literal is a Long and is narrowed with toInt, because an opaque colour is beyond
     * Int's positive range.
     */
    private var color = 0xFF3875F6.toInt()
    private var arcAlpha = 255
    private var size = 0
    private var radius = 0F
    private var angle = 0F
    /**
     * 1000 ms, linear and endless, so the arc makes one full turn per second at a constant speed.
     */
    private val animator = ValueAnimator.ofFloat(0F, 360F).apply {
        duration = 1000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            angle = it.animatedValue as Float
            invalidateSelf()
        }
    }

    init {
        updateSizes(DEFAULT)
    }

    /** The arc takes the first colour. */
    fun setColorSchemeColors(vararg colors: Int) {
        colors.firstOrNull()?.let { color = it }
        invalidateSelf()
    }

    /** LARGE (0) is a 56dp spinner, anything else (DEFAULT) a 40dp one. */
    fun updateSizes(size: Int) {
        val large = size == LARGE
        // With density 3, LARGE gives 168 px, radius 37.5 and stroke 9, and any other value gives
        // 120 px, radius 26.25 and stroke 7.5.
        this.size = ((if (large) 56 else 40) * density).toInt()
        radius = (if (large) 12.5F else 8.75F) * density
        paint.strokeWidth = (if (large) 3F else 2.5F) * density
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val cx = bounds.exactCenterX()
        val cy = bounds.exactCenterY()
        // Alpha is set after the colour because setting the colour also replaces the paint's
        // alpha.
        paint.color = color
        paint.alpha = arcAlpha
        canvas.drawArc(RectF(cx - radius, cy - radius, cx + radius, cy + radius), angle, 270F, false, paint)
    }

    override fun getIntrinsicWidth() = size

    override fun getIntrinsicHeight() = size

    override fun setAlpha(alpha: Int) {
        arcAlpha = alpha
        invalidateSelf()
    }

    override fun getAlpha() = arcAlpha

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Drawable")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    override fun start() = animator.start()

    override fun stop() = animator.cancel()

    override fun isRunning() = animator.isRunning

    companion object {
        const val LARGE = 0
        const val DEFAULT = 1
    }
}
