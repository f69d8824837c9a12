/*
 * Covers an approved company's position screens: the position list with its shown and closed
 * labels, creating and editing a position through every picker, and the deliveries seekers send.
 * Positions are seeded with savePosition, which posts to the save API and returns the last row of
 * the server's positions table. Tests read stored rows after UI actions to see what the app sent.
 * Each test calls company() and approve() first, since publishing waits for certification. The
 * creation test then searches as a seeker, so the path runs from the company's form to a public
 * search result.
 */
package com.gartelor.android.company

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.gartelor.android.R
import com.gartelor.android.activity.main.OnlineResumeActivity
import com.gartelor.android.activity.main.PositionDetailActivity
import com.gartelor.android.activity.user.AddOrEditJobActivity
import com.gartelor.android.activity.user.PositionDeliveryRecordActivity
import com.gartelor.android.activity.user.PositionManagementActivity
import com.github.gzuliyujiang.wheelpicker.AddressPicker
import com.github.gzuliyujiang.wheelpicker.OptionPicker
import com.google.gson.JsonObject
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.recyclerview.SwipeMenuView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class PositionTest : CompanyTest() {
    private fun positions() = menu("职位管理", PositionManagementActivity::class.java)

    private fun list(a: PositionManagementActivity) = a.findViewById<RecyclerView>(R.id.recyclerView)

    /** A position saved through the API, as an earlier visit to the edit screen would have. */
    private fun savePosition(name: String, shown: Boolean = true): JsonObject {
        // The seeded fields use the same codes a form-made position stores (demand key, education
        // code, salary in K, S and W label codes), so the list and detail can show them.
        api("POST", "api/position/save", mapOf("positionName" to name, "isShow" to shown, "num" to 3, "demand" to "technology",
            "education" to "4", "minSalary" to 5, "maxSalary" to 8, "skillLabel" to listOf("S02"), "welfares" to listOf("W01")), user.userToken)
        // Relies on the save appending its row at the end of the table; tests read the returned
        // object again after UI changes.
        return server.db.table("positions").last()
    }

    @Test
    fun listShowsStatusesAndFollowsAClosedPosition() {
        company(); approve()
        // 焊工 is saved closed and 钳工 open, in that order; the list shows the later one in row 0.
        savePosition("焊工", shown = false)
        val fitter = savePosition("钳工")
        val pm = positions()
        waitFor("list") { rows(list(pm)).size == 2 }
        assertTrue(textOf(rows(list(pm))[0]).containsAll(listOf("钳工", "展示中")))
        assertTrue(textOf(rows(list(pm))[1]).containsAll(listOf("焊工", "已关闭")))
        // Row 0 is 钳工, the open position, whose detail offers to close it.
        rows(list(pm))[0].performClick()
        val detail = next(pm, PositionDetailActivity::class.java)
        waitFor("detail") { text(detail, R.id.closePositionBtn) == "关闭职位" }
        click(detail, R.id.closePositionBtn)
        waitFor("closed") { detail.isFinishing }
        assertEquals("关闭职位成功", lastToast())
        // Reads fitter, the row object returned before the close, instead of looking the row up
        // again.
        assertEquals(false, fitter["isShow"].asBoolean)
        // The list screen left behind the detail refreshes and now labels row 0 as closed.
        waitFor("list follows") { textOf(rows(list(pm))[0]).contains("已关闭") }
    }

    @Test
    fun positionIsCreatedWithEveryPickerEditedAndFoundBySeekers() {
        company(); approve()
        val pm = positions()
        click(pm, R.id.tvBarRightBtn)
        val job = next(pm, AddOrEditJobActivity::class.java)
        type(job, R.id.positionNameText, "数控编程工程师")
        click(job, R.id.positionTypeBtn)
        // The direction wheel opens on its first row, which ok takes as it stands.
        (ShadowDialog.getLatestDialog() as OptionPicker).okView.performClick()
        click(job, R.id.requirementBtn)
        // Wheel rows 1 and 2 give the label 1年-3年 and are stored as minExperience 1 and
        // maxExperience 3.
        pickRange(1, 2)
        click(job, R.id.highMajorBtn)
        // List item 4 is 本科, stored as education code 5.
        pickListItem(4)
        click(job, R.id.salaryBtn)
        // Wheel rows 8 and 4 give 8K-12K, stored as minSalary 8 and maxSalary 12, so the second
        // wheel's index is not the salary value itself.
        pickRange(8, 4)
        type(job, R.id.hireNumberText, "5")
        click(job, R.id.companyAddressBtn)
        (ShadowDialog.getLatestDialog() as AddressPicker).apply { wheelLayout.firstWheelView.setCurrentPosition(1); okView.performClick() }
        // Tag rows 0 and 3 are stored as skill codes S01 and S04, and benefit row 1 as W02.
        pickTags(job, R.id.certificateRequirementsBtn, 0, 3)
        pickTags(job, R.id.fringeBenefitsBtn, 1)
        type(job, R.id.workAddressText, "张江高科技园区")
        type(job, R.id.jobDescriptionText, "负责数控程序编制")
        albumPick(job.findViewById(R.id.userAvatarBtn), imageFile("hr.png") to AlbumFile.TYPE_IMAGE)
        type(job, R.id.publishNameText, "周敏")
        type(job, R.id.publishPositionText, "招聘经理")
        assertEquals(listOf("技术方向", "1年-3年", "本科", "8K-12K"),
            listOf(R.id.positionTypeText, R.id.requirementText, R.id.highMajorText, R.id.salaryText).map { text(job, it) })
        click(job, R.id.tvBarRightBtn)
        waitFor("saved") { job.isFinishing }
        assertEquals("保存成功", lastToast())

        val p = server.db.find("positions", "positionName", "数控编程工程师")
        // Every field is compared as a string. num 5 is the typed hire count, and a new position
        // is stored with isShow true.
        assertEquals(listOf("technology", "5", "1", "3", "8", "12", "5", "上海市-上海市-黄浦区", "周敏", "招聘经理", "true"),
            listOf("demand", "education", "minExperience", "maxExperience", "minSalary", "maxSalary", "num", "addressCodeName", "hrName",
                "hrWork", "isShow").map { p[it].asString })
        assertEquals(listOf("S01", "S04"), p["skillLabel"].asJsonArray.map { it.asString })
        assertEquals(listOf("W02"), p["welfares"].asJsonArray.map { it.asString })
        assertTrue(p["hrImg"].asString.startsWith(server.baseUrl + "files/"))
        waitFor("list follows") { rows(list(pm)).any { textOf(it).contains("数控编程工程师") } }

        rows(list(pm))[0].performClick()
        val detail = next(pm, PositionDetailActivity::class.java)
        // Waits for the detail's right bar button to show before tapping it.
        waitFor("detail") { detail.findViewById<View>(R.id.tvBarRightBtn).visibility == View.VISIBLE }
        click(detail, R.id.tvBarRightBtn)
        val edit = next(detail, AddOrEditJobActivity::class.java)
        waitFor("loaded") { text(edit, R.id.positionNameText) == "数控编程工程师" }
        // The editor shows loaded values in a shorter form (1-3年, 8-12K) than the labels picked
        // when the position was created.
        assertEquals(listOf("技术方向", "1-3年", "本科", "8-12K"),
            listOf(R.id.positionTypeText, R.id.requirementText, R.id.highMajorText, R.id.salaryText).map { text(edit, it) })
        type(edit, R.id.positionNameText, "数控编程主管")
        click(edit, R.id.tvBarRightBtn)
        waitFor("edited") { edit.isFinishing }
        // Reads p without a new lookup. The name has changed, and the skill codes survive an edit
        // that left the tag pickers alone.
        assertEquals("数控编程主管", p["positionName"].asString)
        assertEquals(listOf("S01", "S04"), p["skillLabel"].asJsonArray.map { it.asString })
        // The edit updated the existing row, so the company still has exactly one position.
        assertEquals(1, server.db.table("positions").count { it["companyId"].asString == user.companyId })

        // Searched with no token, as a seeker browsing would, and the only hit must be this
        // position's id.
        val found = api("POST", "api/position/search", mapOf("searchName" to "数控编程主管"))["data"].asJsonObject["list"].asJsonArray
        assertEquals(listOf(p["id"].asString), found.map { it.asJsonObject["id"].asString })
    }

    @Test
    fun deliveriesOpenTheResumeAndASwipeRemovesOne() {
        company(); approve()
        val position = savePosition("电工")
        val seeker = register("personnel")
        // The seeker's profile is filled so the delivery row can show the name 李雷.
        api("PUT", "api/seeker/modify", mapOf("name" to "李雷", "sex" to "M", "birthday" to "2000-01-01", "idCard" to "440301200001010011",
            "education" to "4", "schoolId" to "1", "major" to "电气", "nativePlace" to "广东", "email" to "l@example.com",
            "addressCodeName" to "广东省-深圳市-南山区", "address" to "西丽"), seeker.userToken)
        // The seeker delivers to the position through the send API with its own token, and the
        // server answers code 200.
        assertEquals(200, api("GET", "api/position/send/" + position["id"].asString, token = seeker.userToken)["code"].asInt)
        val pm = positions()
        waitFor("list") { rows(list(pm)).size == 1 }
        rows(list(pm))[0].performClick()
        val detail = next(pm, PositionDetailActivity::class.java)
        // Waits until the owner's buttons show on the detail before opening the delivery record.
        waitFor("owner bar") { detail.findViewById<View>(R.id.postListBtn).visibility == View.VISIBLE }
        click(detail, R.id.lookPostBtn)
        val record = next(detail, PositionDeliveryRecordActivity::class.java)
        val rv = record.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("deliveries") { rows(rv).size == 1 && textOf(rows(rv)[0]).any { it.contains("李雷") } }
        // The resume button opens OnlineResumeActivity for the seeker who delivered, passed as
        // userId.
        rows(rv)[0].findViewById<View>(R.id.resumeDownloadBtn).performClick()
        val resume = shadowOf(record).nextStartedActivity
        assertEquals(OnlineResumeActivity::class.java.name, resume.component!!.className)
        assertEquals(seeker.userId, resume.getStringExtra("userId"))
        // Of the row's swipe menus, the first one with any child holds the removal item, and its
        // first child is tapped.
        views(rows(rv)[0], SwipeMenuView::class.java).first { it.childCount > 0 }.getChildAt(0).performClick()
        waitFor("removed") { server.db.table("deliveries").isEmpty() }
        // After the removal the record list reloads and shows its empty text.
        waitFor("list reloaded") { textOf(record.window.decorView).contains("暂无数据") }
    }
}
