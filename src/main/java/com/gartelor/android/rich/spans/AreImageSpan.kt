package com.gartelor.android.rich.spans

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.style.ImageSpan
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * A picture in rich text. Its source is the picture's URL, which Html.toHtml writes as
 * `<img src="...">`.
 */
class AreImageSpan(drawable: Drawable, source: String, val imageType: ImageType = ImageType.URL) :
    ImageSpan(drawable, source) {

    /** Where the source points: URL, a picture on the server. */
    enum class ImageType { URL }

    companion object {

        /** A grey box as wide as the text, standing in for a picture until it is loaded. */
        internal fun placeholder(view: TextView): Drawable = ColorDrawable(0xFFEEEEEE.toInt()).apply {
            val width = contentWidth(view)
            setBounds(0, 0, width, width / 2)
        }

        /** Loads the picture of every image span in the view's text. */
        internal fun loadImages(view: TextView) {
            val text = view.text as? Spannable ?: return
            text.getSpans(0, text.length, ImageSpan::class.java).forEach { load(view, it) }
        }

        /**
         * Loads the span's picture from its source and, if the span is still in the view's text,
         * puts a span with the picture (no wider than the text) in its place.
         */
        internal fun load(view: TextView, span: ImageSpan) {
            val url = span.source ?: return
            Glide.with(view).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val text = view.text as? Spannable ?: return
                    val start = text.getSpanStart(span)
                    if (start < 0) return
                    val end = text.getSpanEnd(span)
                    val flags = text.getSpanFlags(span)
                    val width = minOf(contentWidth(view), resource.width).coerceAtLeast(1)
                    val height = (width.toLong() * resource.height / resource.width.coerceAtLeast(1)).toInt()
                    val picture = BitmapDrawable(view.resources, resource).apply { setBounds(0, 0, width, height) }
                    text.removeSpan(span)
                    text.setSpan(AreImageSpan(picture, url), start, end, flags)
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
        }

        private fun contentWidth(view: TextView): Int {
            val width = if (view.width > 0) view.width else view.resources.displayMetrics.widthPixels
            return (width - view.paddingLeft - view.paddingRight).coerceAtLeast(1)
        }
    }
}
