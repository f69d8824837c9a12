package com.gartelor.android.util.share

import android.app.Activity
import android.content.Intent

/**
 * Shares text through Android's share sheet (ACTION_SEND in a chooser). Built with FShareBuilder.
 */
class GoShare private constructor(private val builder: FShareBuilder) {

    /** Opens the share sheet, then calls [callback]; does nothing without an activity. */
    fun shareByCustom(callback: () -> Unit) {
        val activity = builder.activity ?: return
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, builder.subject)
            .putExtra(Intent.EXTRA_TEXT, builder.content)
        activity.startActivity(Intent.createChooser(send, builder.title))
        callback()
    }

    /** [fileProviderAuthority] is for file shares; text shares don't use it. */
    class FShareBuilder(internal val activity: Activity?, val fileProviderAuthority: String) {
        internal var title: String? = null
        internal var content: String? = null
        internal var subject: String? = null

        /** The share sheet's title. */
        fun setTopTitle(title: String) = apply { this.title = title }

        fun setShareContent(content: String) = apply { this.content = content }

        fun setShareSubject(subject: String) = apply { this.subject = subject }

        fun build() = GoShare(this)
    }
}
