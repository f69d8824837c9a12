/*
 * Drives a seeker through attaching a combat video to the online resume. The video is added and
 * reviewed through the test server's API. The resume screen asks for the picker with a request for
 * a result. Robolectric only records that request, so the test launches the picker from it and
 * hands the picker's result back by hand. It then checks the server's seeker row and the URL the
 * resume opens for the video.
 */
package com.gartelor.android.course

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gartelor.android.AppTest
import com.gartelor.android.R
import com.gartelor.android.activity.course.CompatVideoListActivity
import com.gartelor.android.activity.main.OnlineResumeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ResumeCombatVideoTest : AppTest() {

    @Test
    fun seekerPicksAnApprovedCombatVideoForTheResume() {
        val me = loginAs("personnel")
        val path = server.baseUrl + "files/weld.mp4"
        api("POST", "api/combat-video/add", mapOf("path" to path, "cover" to server.baseUrl + "files/banner.png",
            "chapterId" to "211", "remark" to "焊接实操.mp4"), me.userToken)
        // single() also asserts that the add call created exactly one video row.
        val id = server.db.table("combatVideos").single()["id"].asString
        server.review("combat", id, true, null)

        val resume = launch(OnlineResumeActivity::class.java, Intent(app, OnlineResumeActivity::class.java).putExtra("userId", me.userId))
        waitFor("resume") { resume.findViewById<View>(R.id.changeVideoBtn).isShown }
        resume.findViewById<View>(R.id.changeVideoBtn).performClick()
        // Peeking leaves the request queued, so the next line can still take it.
        waitFor("picker started") { shadowOf(resume).peekNextStartedActivityForResult() != null }
        val request = shadowOf(resume).nextStartedActivityForResult
        val pick = launch(CompatVideoListActivity::class.java, request.intent)
        val list = pick.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("my videos") { (list.adapter as BaseQuickAdapter<*, *>).data.size == 1 }
        pick.findViewById<View>(R.id.saveBtn).performClick()
        // Saving with nothing selected is refused with this toast, and the picker stays open.
        assertEquals("请选择视频", lastToast())
        // The list has no child views until it is measured and laid out, so getChildAt(0) would be
        // null without these two steps.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        list.getChildAt(0).performClick()
        pick.findViewById<View>(R.id.saveBtn).performClick()
        assertTrue(pick.isFinishing)

        shadowOf(resume).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(pick).resultIntent)
        waitFor("saved on the resume") { server.db.find("seekers", "userId", me.userId)!!["combatVideo"]?.asString == id }
        // nextStartedActivity takes the request off the queue, so each poll clicks again to
        // produce a fresh one.
        waitFor("shown on the resume") {
            resume.findViewById<View>(R.id.combatVideoImage).performClick()
            shadowOf(resume).nextStartedActivity?.getStringExtra("url") == path
        }
    }
}
