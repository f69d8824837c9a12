/*
 * Follows positions, companies and resumes end to end across roles. A seeker delivers to a
 * position, a company manages its own position and company page, a company detail shows its album
 * and plays a video, and each role sees a resume differently. Tests seed or alter the server
 * database directly, drive screens by tapping, and then assert on both what the UI shows and the
 * records the server holds afterwards. Screens reached by a tap are taken as activities with
 * started, or just as intents with startedIntent. launch rebuilds an activity from a kept intent,
 * so the same position can be reopened after actions that finish it.
 */
package com.gartelor.android.main

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import com.gartelor.android.R
import com.gartelor.android.activity.main.CompanyDetailActivity
import com.gartelor.android.activity.main.OnlineResumeActivity
import com.gartelor.android.activity.main.PositionDetailActivity
import com.gartelor.android.activity.main.VideoPlayerActivity
import com.gartelor.android.activity.user.AddOrEditJobActivity
import com.gartelor.android.activity.user.CompanyAlbumActivity
import com.gartelor.android.activity.user.EditCompanyInfoActivity
import com.gartelor.android.activity.user.PositionDeliveryRecordActivity
import com.gartelor.android.entity.CompanyFileInfo
import com.gartelor.android.entity.PersonDetailInfo
import com.gartelor.android.entity.PositionInfoDTO
import com.gartelor.android.fragment.main.MainMineFragment
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import xyz.doikki.videoplayer.player.VideoView

class PositionResumeTest : MainAppTest() {

    @Test
    fun seekerViewsAPositionAndDeliversAResume() {
        val seeker = attestedSeeker()
        // The first home job row is position 5, as the delivery check below confirms through
        // positionId 5 and the seeker's id.
        main().homeList(R.id.jobRecyclerView, 3).row(0).performClick()
        val detail = started(PositionDetailActivity::class.java)
        waitFor("position") { detail.text(R.id.positionNameText) == "焊接技术员" }
        assertEquals("武汉长江汽车零部件有限公司", detail.text(R.id.companyNameText))
        // The handle layout carries owner actions, so it stays hidden for a seeker.
        assertFalse(detail.visible(R.id.handleLayout))
        detail.click(R.id.postBtn)
        waitFor("delivered") { lastToast() == "投递成功" }
        assertTrue(server.db.table("deliveries").any { it["positionId"].asString == "5" && it["personnelId"].asString == seeker.userId })
    }

    @Test
    fun companyHidesSeesDeliveriesEditsAndDeletesItsPosition() {
        val company = approvedCompany()
        // The company publishes a position, and a newly registered seeker with a filled profile
        // delivers to it through the API. The detail screen therefore has exactly 1 delivery to
        // count.
        val id = publish(company, "PLC调试工程师")
        val seeker = register("personnel")
        fillProfile(seeker, "王强")
        api("GET", "api/position/send/$id", null, seeker.userToken)
        main().homeList(R.id.jobRecyclerView, 3).row(0).performClick()
        // The intent is kept so the same detail can be relaunched after each action that finishes
        // the screen.
        val intent = startedIntent(PositionDetailActivity::class.java)
        var detail = launch(PositionDetailActivity::class.java, intent)
        waitFor("own position") { detail.text(R.id.positionNameText) == "PLC调试工程师" }
        // On its own position the company sees the owner actions and no deliver button.
        assertTrue(detail.visible(R.id.handleLayout))
        assertFalse(detail.visible(R.id.postBtn))
        assertEquals("共收到1份简历", detail.text(R.id.postIntroText))

        // The delivery list must name exactly the one seeker who delivered; the right bar button
        // opens the editor with the position's id.
        detail.click(R.id.lookPostBtn)
        val deliveries = started(PositionDeliveryRecordActivity::class.java).findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("deliveries") { deliveries.items<PersonDetailInfo>().map { it.name } == listOf("王强") }
        detail.click(R.id.tvBarRightBtn)
        assertEquals(id, startedIntent(AddOrEditJobActivity::class.java).getStringExtra("id"))

        // The close button toggles. The first pass closes the position, so isShow becomes false;
        // the second reopens it, so isShow becomes true. Each success finishes the screen, so it
        // is relaunched to read the new label.
        for ((label, shown) in listOf("关闭职位" to false, "开启职位" to true)) {
            detail = launch(PositionDetailActivity::class.java, intent)
            waitFor(label) { detail.text(R.id.closePositionBtn) == label }
            detail.click(R.id.closePositionBtn)
            waitFor("$label done") { lastToast() == label + "成功" }
            assertEquals(shown, server.db.find("positions", "id", id)!!["isShow"].asBoolean)
            assertTrue(detail.isFinishing)
        }
        detail = launch(PositionDetailActivity::class.java, intent)
        waitFor("reopened") { detail.text(R.id.closePositionBtn) == "关闭职位" }
        // The tap on editPositionBtn ends with the delete toast, and the server no longer finds
        // the id.
        detail.click(R.id.editPositionBtn)
        waitFor("deleted") { lastToast() == "删除职位成功" }
        assertEquals(null, server.db.find("positions", "id", id))
    }

    @Test
    fun companyDetailShowsDataAlbumAndPositionsAndPlaysAVideo() {
        signIn("personnel")
        val video = server.baseUrl + "files/company.mp4"
        // Company 1 is given one photo and one video file before the detail loads, so the album
        // has one item of each type.
        server.db.find("companies", "id", "1")!!.add("files", JsonArray().apply {
            add(record("path" to server.baseUrl + "files/company.png", "type" to "photo"))
            add(record("path" to video, "type" to "video"))
        })
        main().homeList(R.id.companyRecyclerView, 3).row(0).performClick()
        val detail = started(CompanyDetailActivity::class.java)
        val positions = detail.list(R.id.positionRecyclerView)
        // The wait covers both the name and the 2 positions of company 1, so the later assertions
        // see loaded data.
        waitFor("company") { detail.text(R.id.companyNameText) == "深圳精工智能制造有限公司" && positions.items<Any>().size == 2 }
        assertEquals(setOf("数控车床操作工", "自动化设备维修电工"), positions.items<PositionInfoDTO>().map { it.positionName }.toSet())
        // With a single photo, the more-album button stays hidden.
        assertFalse(detail.visible(R.id.moreAlbumBtn))
        val album = detail.list(R.id.companyAlbumRecyclerView)
        assertEquals(listOf("photo"), album.items<CompanyFileInfo>().map { it.type })
        // Tapping the group's second child switches the album from the photo to the video.
        detail.findViewById<RadioGroup>(R.id.companyAlbumGroup).getChildAt(1).performClick()
        assertEquals(listOf(video), album.items<CompanyFileInfo>().map { it.path })

        // Registers a 60 000 ms duration for the video's data source, so Robolectric's shadowed
        // media player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), ShadowMediaPlayer.MediaInfo(60_000, 0))
        album.row(0).performClick()
        val player = started(VideoPlayerActivity::class.java)
        // The player screen carries the album's title, and the wait ends once the VideoView
        // reports it is playing.
        assertTrue(textOf(player.window.decorView).contains("公司相册"))
        waitFor("playing") { player.findViewById<VideoView>(R.id.player).isPlaying }
    }

    @Test
    fun ownCompanySeesTheEditAndAlbumEntries() {
        val company = approvedCompany()
        val main = main()
        // Tab 3 holds the mine page; its top panel opens the company's own detail.
        main.tab(3)
        main.page(MainMineFragment::class.java).click(R.id.userTopPanel)
        val detail = started(CompanyDetailActivity::class.java)
        waitFor("own company") { detail.text(R.id.companyNameText) == "深圳测试科技有限公司" }
        // The right bar button shows the edit label for the owner and opens the info editor. The
        // more-album entry then passes the company's own id to the album screen.
        assertEquals("编辑", detail.text(R.id.tvBarRightBtn))
        detail.click(R.id.tvBarRightBtn)
        startedIntent(EditCompanyInfoActivity::class.java)
        detail.click(R.id.moreAlbumBtn)
        assertEquals(company.companyId, startedIntent(CompanyAlbumActivity::class.java).getStringExtra("id"))
    }

    @Test
    fun seekerSeesOwnResumeWithItsEditEntries() {
        val seeker = attestedSeeker("李明")
        // Posting a wanted job gives the resume a job title, so the header reads the seeker's name
        // joined to that job.
        api("POST", "api/resume/want-job", mapOf("minMoney" to 6, "maxMoney" to 9, "wantJob" to "电工", "provinceCode" to "440000",
            "cityCode" to "440300", "codeName" to "广东省-深圳市", "status" to "1"), seeker.userToken)
        val main = main()
        main.tab(3)
        val menu = main.page(MainMineFragment::class.java).findViewById<RecyclerView>(R.id.menuRecyclerView)
        // The menu fills in after loading; its second entry is the online resume.
        waitFor("seeker menu") { menu.items<Any>().size > 1 }
        assertEquals("在线简历", menu.row(1).text(R.id.menuText))
        menu.row(1).performClick()
        val resume = started(OnlineResumeActivity::class.java)
        waitFor("own resume") { resume.text(R.id.positionNameText) == "李明·电工" }
        assertEquals(seeker.loginPhone, resume.text(R.id.userPhoneText))
        // As owner, the seeker can change the video and has no download button.
        assertTrue(resume.visible(R.id.changeVideoBtn))
        assertFalse(resume.visible(R.id.downloadBtn))
    }

    @Test
    fun companyCollectsCallsAndDownloadsAnotherResume() {
        approvedCompany()
        // An attachment is seeded for user 801, so the download at the end has a real file to
        // fetch.
        server.db.table("resumeFiles").add(record("userId" to "801", "fileName" to "张伟的简历.png",
            "fileSize" to "88", "filePath" to server.baseUrl + "files/company.png"))
        val resumes = main().homeList(R.id.resumeRecyclerView, 2)
        // Row 1 of the resume list is user 801, the owner the collection and call checks expect.
        assertEquals("张伟", resumes.items<PersonDetailInfo>()[1].name)
        resumes.row(1).click(R.id.collectBtn)
        // Collecting writes a type 5 collection whose relationId is the resume owner's id. The row
        // label changes only after the server answers, hence the second wait.
        waitFor("collected") { server.db.table("collections").any { it["relationId"].asString == "801" && it["type"].asInt == 5 } }
        waitFor("shown as collected") { resumes.row(1).text(R.id.collectBtn) == "已收藏" }
        // A second tap removes the collection, leaving the table empty.
        resumes.row(1).click(R.id.collectBtn)
        waitFor("uncollected") { server.db.table("collections").isEmpty() }
        assertEquals("收藏", resumes.row(1).text(R.id.collectBtn))
        resumes.row(1).click(R.id.phoneConnectBtn)
        val call = shadowOf(app).nextStartedActivity
        // The call button starts ACTION_DIAL with a tel URI built from user 801's phone.
        assertEquals(Intent.ACTION_DIAL to "tel:13800000801", call.action to call.dataString)

        // An audited combat video is linked to user 801's seeker record, so the other person's
        // resume offers a video to play.
        server.db.table("combatVideos").add(record("id" to "95", "userId" to "801", "path" to server.baseUrl + "files/a.mp4", "auditFlag" to 1))
        server.db.find("seekers", "userId", "801")!!.addProperty("combatVideo", "95")
        resumes.row(1).click(R.id.resumeDownloadBtn)
        val resume = started(OnlineResumeActivity::class.java)
        waitFor("other resume") { resume.text(R.id.positionNameText) == "张伟·设备维修电工" }
        assertFalse(resume.visible(R.id.changeVideoBtn))
        resume.click(R.id.combatVideoImage)
        assertEquals(server.baseUrl + "files/a.mp4", startedIntent(VideoPlayerActivity::class.java).getStringExtra("url"))
        // Storage permissions are granted before downloading. The success toast carries the saved
        // path after a fixed prefix, which is stripped to check that the file is not empty.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        resume.click(R.id.downloadBtn)
        waitFor("downloaded") { lastToast()?.startsWith("下载成功,路径：") == true }
        assertTrue(File(lastToast()!!.removePrefix("下载成功,路径：")).length() > 0)
    }
}
