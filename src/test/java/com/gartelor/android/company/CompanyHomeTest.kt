/*
 * Drives a logged-in company through its certification screen, its home-page editor and its album,
 * and checks both the screens and the rows the stub server stores. Each test starts with
 * company(), which logs in and sets user. Screens are reached through the Mine tab menu or the
 * header panel, and next() asserts and launches each screen the previous one started. Server state
 * is set or changed directly through server.review, server.route and api between screen steps, so
 * one test can run through submit, review, rejection and a failed retry in that order.
 */
package com.gartelor.android.company

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.gartelor.android.R
import com.gartelor.android.activity.main.CompanyDetailActivity
import com.gartelor.android.activity.main.VideoPlayerActivity
import com.gartelor.android.activity.user.CompanyAlbumActivity
import com.gartelor.android.activity.user.EditCompanyCertificationActivity
import com.gartelor.android.activity.user.EditCompanyInfoActivity
import com.gartelor.android.fragment.main.MainMineFragment
import com.gartelor.android.stub.server.ApiError
import com.github.gzuliyujiang.wheelpicker.AddressPicker
import com.yanzhenjie.album.AlbumFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class CompanyHomeTest : CompanyTest() {
    private fun certification() = menu("企业认证", EditCompanyCertificationActivity::class.java)

    @Test
    fun certificationIsUploadedReviewedAndItsResultShown() {
        company()
        val cert = certification()
        // The first tap on the right bar button switches the screen into editing, which its new
        // label confirms; a later tap saves.
        click(cert, R.id.tvBarRightBtn)
        assertEquals("保存", text(cert, R.id.tvBarRightBtn))
        // All three certificate images must be picked before a save goes through; the rules test
        // shows each missing one refused in this order.
        listOf(R.id.businessLicenseCover, R.id.ideCardLeftCover, R.id.ideCardRightCover).forEach { image(cert, it) }
        click(cert, R.id.tvBarRightBtn)
        waitFor("saved") { cert.isFinishing }
        assertEquals("保存成功", lastToast())
        val approval = server.db.find("approvals", "userId", user.userId)
        // A fresh submission is stored with status 0; after the rejection below, the same row
        // reads 2.
        assertEquals(0, approval["status"].asInt)
        assertEquals(setOf("business_license", "id_card_front", "id_card_back"), approval["items"].asJsonArray.map { it.asJsonObject["itemKey"].asString }.toSet())
        // Every item path pointing under the server's files/ URL shows that the images were
        // uploaded before the approval was sent.
        assertTrue(approval["items"].asJsonArray.all { it.asJsonObject["path"].asString.startsWith(server.baseUrl + "files/") })

        // A new certification screen is opened for each state so it loads the approval again
        // instead of reusing the finished one.
        val reviewing = certification()
        waitFor("under review") { textOf(reviewing.window.decorView).contains("证件审核中，请耐心等待...") }
        // While the approval is under review, the right bar button is hidden and no new submission
        // can start.
        assertEquals(View.GONE, reviewing.findViewById<View>(R.id.tvBarRightBtn).visibility)

        // The rejection is made on the server with a reason, and the reopened screen must show
        // that reason in its status text.
        server.review("approval", user.userId, false, "营业执照不清晰")
        val rejected = certification()
        waitFor("rejected") { text(rejected, R.id.schoolProveStatusText) == "审核未通过，理由：营业执照不清晰" }
        // After a rejection the right bar button shows again, so the company can resubmit.
        assertEquals(View.VISIBLE, rejected.findViewById<View>(R.id.tvBarRightBtn).visibility)

        // A failed upload fails the save: nothing is sent for review.
        server.route("POST", "api/upload") { throw ApiError(500, "服务器错误") }
        click(rejected, R.id.tvBarRightBtn)
        image(rejected, R.id.businessLicenseCover)
        // The same sequence as before: enter editing, replace one image, save. The save now
        // depends on the upload that fails.
        click(rejected, R.id.tvBarRightBtn)
        waitFor("save failed") { lastToast() == "保存失败" }
        // The approval still reads status 2, so the failed upload stopped the resubmission before
        // it reached the approvals table.
        assertEquals(2, server.db.find("approvals", "userId", user.userId)["status"].asInt)
    }

    /** Mine → the header panel → the company's detail page, as the company sees it. */
    private fun detail(): CompanyDetailActivity {
        val main = mine()
        // The Mine fragment's own view is searched because the header text and panel belong to it,
        // not to the activity layout.
        val mineView = main.supportFragmentManager.fragments.first { it is MainMineFragment }.requireView()
        // The panel is clicked only once the header shows the company label.
        waitFor("company header") { textOf(mineView).contains("企业主页") }
        mineView.findViewById<View>(R.id.userTopPanel).performClick()
        return next(main, CompanyDetailActivity::class.java)
    }

    @Test
    fun homePageIsEditedAndShownOnTheDetail() {
        company()
        val detail = detail()
        // The detail's right bar button opens the editor for the company's own page.
        val edit = detail.findViewById<View>(R.id.tvBarRightBtn).let { it.performClick(); next(detail, EditCompanyInfoActivity::class.java) }
        // The phone field matching the login phone shows that the editor has loaded the current
        // company data.
        waitFor("loaded") { text(edit, R.id.phoneNumberText) == user.loginPhone }
        type(edit, R.id.companyNameText, "星河精密机械有限公司")
        type(edit, R.id.creditCodeText, "91440300MA5F999999")
        type(edit, R.id.legalNameText, "王海")
        click(edit, R.id.companyAddressBtn)
        (ShadowDialog.getLatestDialog() as AddressPicker).okView.performClick()
        type(edit, R.id.detailAddressText, "科技园南区8号")
        type(edit, R.id.companyIntroText, "精密零件加工")
        val album = edit.findViewById<RecyclerView>(R.id.companyAlbumRecyclerView)
        // One album pick returns an image and a video together. They are stored in that order as a
        // photo entry and a video entry, which the files assertions check by type and by the last
        // four characters of each path.
        albumPick(rows(album)[0].findViewById(R.id.addImageBtn), imageFile("a.png") to AlbumFile.TYPE_IMAGE, imageFile("b.mp4") to AlbumFile.TYPE_VIDEO)
        albumPick(edit.findViewById(R.id.userAvatarBtn), imageFile("logo.png") to AlbumFile.TYPE_IMAGE)
        click(edit, R.id.tvBarRightBtn)
        waitFor("saved") { edit.isFinishing }
        assertEquals("保存成功", lastToast())

        val c = server.db.find("companies", "userId", user.userId)
        assertEquals("星河精密机械有限公司", c["name"].asString)
        assertEquals("王海", c["legalPerson"].asString)
        assertEquals("北京市-北京市-东城区", c["addressCodeName"].asString)
        assertEquals(listOf("photo", "video"), c["files"].asJsonArray.map { it.asJsonObject["type"].asString })
        assertEquals(listOf(".png", ".mp4"), c["files"].asJsonArray.map { it.asJsonObject["path"].asString.takeLast(4) })
        assertTrue(c["logo"].asString.startsWith(server.baseUrl + "files/"))
        // The detail screen left open behind the editor must show the new name, so it reloads
        // after the edit.
        waitFor("detail reloaded") { text(detail, R.id.companyNameText) == "星河精密机械有限公司" }
    }

    @Test
    fun albumShowsPhotosInTheGalleryAndVideosInThePlayer() {
        company()
        // Three files are stored through the modify API instead of the editor: two photos and one
        // video, each with a full server file URL.
        val files = listOf("p1.png" to "photo", "p2.png" to "photo", "v1.mp4" to "video")
            .map { (name, type) -> mapOf("path" to server.baseUrl + "files/" + name, "type" to type) }
        api("PUT", "api/company/modify", mapOf("name" to "星河精密", "files" to files), user.userToken)
        val detail = detail()
        detail.findViewById<View>(R.id.moreAlbumBtn).performClick()
        val album = next(detail, CompanyAlbumActivity::class.java)
        val photos = album.findViewById<RecyclerView>(R.id.imageRecyclerView)
        val videos = album.findViewById<RecyclerView>(R.id.videoRecyclerView)
        // The album screen splits files by type, with two rows in the photo list and one in the
        // video list.
        waitFor("album") { rows(photos).size == 2 && rows(videos).size == 1 }
        // Tapping the second photo opens the album library's gallery with both photo paths in
        // order, not only the tapped one and not the video.
        rows(photos)[1].performClick()
        val gallery = shadowOf(album).nextStartedActivity
        assertEquals("com.yanzhenjie.album.app.gallery.GalleryActivity", gallery.component!!.className)
        assertEquals(files.take(2).map { it["path"] }, gallery.getStringArrayListExtra("KEY_INPUT_CHECKED_LIST"))
        // A video row opens the app's player with that video's path in the url extra.
        rows(videos)[0].performClick()
        val player = shadowOf(album).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, player.component!!.className)
        assertEquals(files[2]["path"], player.getStringExtra("url"))
    }
}
