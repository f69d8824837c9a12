/*
 * Shows the current user's course list a page at a time on the base list screen. It adds a bar
 * button that opens MyPlayBackActivity and a button that opens CreateLiveActivity. The base class
 * calls loadPage with a page number. loadPage fetches that page and passes the result or the error
 * back through onRequestSuccess and onRequestError, which update the list and the refresh state.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.allen.library.SuperButton
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.adapter.main.LiveAdapter
import com.gartelor.android.base.BaseListActivity
import com.gartelor.android.entity.CourseInfoDTO
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PageInfo
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.view.onClick
import com.lzy.okgo.OkGo

class MyLiveActivity : BaseListActivity() {


    private lateinit var startLiveBtn: SuperButton

    override fun getLayoutId(): Int = R.layout.activity_my_live

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setActivityTitle("我的直播")

        startLiveBtn = findViewById(R.id.startLiveBtn)

        val btnRight = findViewById<TextView>(R.id.tvBarRightBtn)
        btnRight.text = "回放"
        btnRight.visibility = View.VISIBLE
        btnRight.onClick { MyPlayBackActivity.start(this) }

        // The layout manager and adapter go on the recyclerView inherited from BaseListActivity,
        // after super.initView has run.
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = LiveAdapter()


        startLiveBtn.onClick {
            CreateLiveActivity.start(this)
        }
    }

    override fun loadPage(page: Int) {
        // Asks for page `page` of 10 items, filtered by the current user's id as fromId and by
        // courseType 3. The activity is the request tag, so a cancel by that tag also covers this
        // request.
        OkGo.get<LzyResponse<PageInfo<CourseInfoDTO>>>(Constants.coursePage)
            .params("fromId", UserManager.userId())
            .params("courseType", 3)
            .params("pageNo", page)
            .params("pageSize", 10)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<PageInfo<CourseInfoDTO>>>(false) {

                override fun onCallSuccess(response: LzyResponse<PageInfo<CourseInfoDTO>>) {
                    onRequestSuccess(page, response)
                }

                // The superclass error handling runs first, then the page number and message go to
                // the base list's error handling.
                override fun onCallError(error: String?) {
                    super.onCallError(error)
                    onRequestError(page, error)
                }
            })
    }

    companion object {
        /**
         * Opens this screen from any Context and puts no extras on the Intent.
         */
        fun start(context: Context) {
            val intent = Intent(context, MyLiveActivity::class.java)
            context.startActivity(intent)
        }
    }
}
