/*
 * Shows one company's profile screen. It reads the company id from the launch extras and sends two
 * independent requests, one for the company detail and one for the first four of its positions.
 * The detail response fills the logo, name, tag chips, HTML introduction, a static map and an
 * album grid. loadDetailInfo stores the detail in mCompanyInfoDTO, and loadAlbum filters that
 * stored copy, so the album stays empty until the detail request has returned. A
 * CompanyChangeEvent repeats both requests.
 */
package com.gartelor.android.activity.main

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.user.CompanyAlbumActivity
import com.gartelor.android.activity.user.EditCompanyInfoActivity
import com.gartelor.android.adapter.main.CompanyAlbumAdapter
import com.gartelor.android.adapter.main.CompanyPositionAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.dialog.ConfirmDialog
import com.gartelor.android.entity.CompanyChangeEvent
import com.gartelor.android.entity.CompanyInfoDTO
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.PageInfo
import com.gartelor.android.entity.PositionInfoDTO
import com.gartelor.android.entity.CompanyFileInfo
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.upJsonParam
import com.gartelor.android.util.Common
import com.gartelor.android.util.CommonKt.formatHtml
import com.gartelor.android.util.CommonKt.parseDouble
import com.gartelor.android.util.CommonKt.parseEmpty
import com.gartelor.android.util.TheLocationManager
import com.gartelor.android.view.appendTags
import com.gartelor.android.view.bindAdapter
import com.gartelor.android.view.getQuickAdapter
import com.gartelor.android.view.layout.dp
import com.gartelor.android.view.layout.normal
import com.gartelor.android.view.onClick
import com.google.android.flexbox.FlexboxLayout
import com.lzy.okgo.OkGo
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CompanyDetailActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_company_detail

    private var companyId = ""

    companion object {
        /**
         * Opens the screen only for a logged-in user. Otherwise a confirm dialog offers a route to
         * login and no activity is started. The id travels under the "id" extra that
         * setupArguments reads back.
         */
        fun start(context: Context, id: String) {
            if (!UserManager.isLogin()) {
                ConfirmDialog.Builder(context)
                    .title("系统提醒")
                    .content("您还未登录，无法浏览内容")
                    .cancleText("取消")
                    .okText("去登录")
                    .okClick { UserManager.toLogin(context) }
                    .build()
                    .show()
                return
            }
            context.startActivity(Intent(context, CompanyDetailActivity::class.java).apply {
                putExtra("id", id)
            })
        }
    }

    override fun setupArguments(args: Bundle?) {
        // A missing bundle or extra leaves companyId empty. The detail URL is then the bare
        // companyDetail constant.
        companyId = args?.getString("id") ?: ""
    }

    /**
     * Null until a detail request succeeds, and loadAlbum passes null to the adapter while it is
     * null. Each refetch replaces it.
     */
    private var mCompanyInfoDTO: CompanyInfoDTO? = null

    private lateinit var companyIntroText: TextView
    private lateinit var userImage: ImageView
    private lateinit var companyNameText: TextView
    private lateinit var companyTagLayout: FlexboxLayout
    private lateinit var companyAlbumGroup: RadioGroup
    private lateinit var companyAlbumRecyclerView: RecyclerView
    private lateinit var addressImage: ImageView
    private lateinit var positionRecyclerView: RecyclerView
    private lateinit var moreAlbumBtn: View

    override fun initView(savedInstanceState: Bundle?) {
        setActivityTitle("公司详情")
        companyIntroText = findViewById(R.id.companyIntroText)
        userImage = findViewById(R.id.userImage)
        companyNameText = findViewById(R.id.companyNameText)
        companyTagLayout = findViewById(R.id.companyTagLayout)
        companyAlbumGroup = findViewById(R.id.companyAlbumGroup)
        companyAlbumRecyclerView = findViewById(R.id.companyAlbumRecyclerView)
        addressImage = findViewById(R.id.addressImage)
        positionRecyclerView = findViewById(R.id.positionRecyclerView)
        moreAlbumBtn = findViewById(R.id.moreAlbumBtn)

        // The album shows two columns, and the positions list is a single column. Both adapters
        // are later reached through getQuickAdapter with their item types.
        companyAlbumRecyclerView.layoutManager = GridLayoutManager(this, 2)
        companyAlbumRecyclerView.bindAdapter(CompanyAlbumAdapter())
        positionRecyclerView.layoutManager = LinearLayoutManager(this)
        positionRecyclerView.bindAdapter(CompanyPositionAdapter())

        // The content stays behind the loading view until the detail callback hides it or swaps it
        // for the empty or error view.
        showLoadingView(findViewById(R.id.contentLayout))
        // Only when the viewed company is the logged-in user's own company do the edit button and
        // the more-album button become visible. For other users both keep the visibility set in
        // the layout.
        if (companyId == UserManager.userInfo().companyId) {
            findViewById<TextView>(R.id.tvBarRightBtn).apply {
                text = "编辑"
                visibility = View.VISIBLE
                onClick {
                    EditCompanyInfoActivity.start(this@CompanyDetailActivity)
                }
            }
            moreAlbumBtn.apply {
                visibility = View.VISIBLE
                onClick {
                    CompanyAlbumActivity.start(this@CompanyDetailActivity, companyId)
                }
            }
        }
        // Changing the checked button only re-filters the cached files and sends no request.
        companyAlbumGroup.setOnCheckedChangeListener { _, _ -> loadAlbum() }
        fetchPageInfo()
    }

    override fun fetchPageInfo() {
        // The detail request alone drives the loading, empty and error views. The position request
        // overrides only onCallSuccess, so its failure changes nothing on screen, and either
        // response may arrive first.
        OkGo.get<LzyResponse<CompanyInfoDTO>>(Constants.companyDetail + companyId)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<CompanyInfoDTO>>(false) {
                override fun onCallSuccess(response: LzyResponse<CompanyInfoDTO>) {
                    // A successful response whose data is null shows the empty view rather than
                    // the error view.
                    if (response.data != null) {
                        hideLoadingView()
                        loadDetailInfo(response.data)
                    } else {
                        showEmptyView()
                    }
                }

                override fun onCallError(error: String?) {
                    super.onCallError(error)
                    showErrorView(error)
                }
            })
        OkGo.post<LzyResponse<PageInfo<PositionInfoDTO>>>(Constants.positionList)
            .upJsonParam(mapOf("companyId" to companyId, "pageNo" to 1, "pageSize" to 4))
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<PageInfo<PositionInfoDTO>>>(false) {
                override fun onCallSuccess(response: LzyResponse<PageInfo<PositionInfoDTO>>) {
                    positionRecyclerView.getQuickAdapter<PositionInfoDTO>()?.setNewData(response.data?.list)
                }
            })
    }

    private fun loadDetailInfo(info: CompanyInfoDTO) {
        this.mCompanyInfoDTO = info
        Glide.with(userImage).load(info.logo).into(userImage)
        companyNameText.text = info.name.parseEmpty()
        // The chips hold the type description if it is non-empty and the staff count, shown as
        // "12人团队" for staffNum "12". When both are empty, an empty list is appended.
        companyTagLayout.appendTags(ArrayList<String>().apply {
            if (info.typeDesc.isNullOrEmpty().not()) {
                add(info.typeDesc.orEmpty())
            }
            if (info.staffNum.isNullOrEmpty().not()) {
                add(String.format("%s人团队", info.staffNum))
            }
        }) {
            textSize =12f
            // Each chip is 18dp tall and keeps its current width, or 0 when it has no layout
            // params yet.
            layoutParams = ViewGroup.MarginLayoutParams(layoutParams?.width ?: 0, 18.dp)
            setTypeface(this.typeface, normal)
            setShapeSolidColor(ContextCompat.getColor(this@CompanyDetailActivity, R.color.albumTransparent))
            setShapeStrokeWidth(1)
            setShapeCornersRadius(4f)
            setShapeStrokeColor(Color.parseColor("#CECECE"))
            setTextColor(Color.parseColor("#CECECE"))
        }

        companyIntroText.formatHtml(info.introduction)

        // Stored coordinates are used when both are present. Otherwise the address is geocoded,
        // and the map is set in that callback, so it appears later or not at all. loadAlbum runs
        // in both branches and does not wait for the map.
        if (info.longitude.isNullOrEmpty().not() && info.latitude.isNullOrEmpty().not()) {
            // setMapImage takes latitude first, while the geocode callback delivers longitude
            // first, so both call sites order their arguments for that.
            setMapImage(info.latitude.parseDouble(), info.longitude.parseDouble())
            loadAlbum()
        } else {
            TheLocationManager.getInstance().searchLocation(
                this,
                info.addressName,
                info.address
            ) { longitude, latitude ->
                setMapImage(latitude, longitude)
            }
            loadAlbum()
        }
    }

    private fun setMapImage(latitude: Double, longitude: Double) {
        Glide.with(addressImage).load(
            TheLocationManager.getInstance().getMapImageUrl(
                longitude = longitude,
                latitude = latitude,
                imageWHRate = 2.09375f
            )
        ).into(addressImage)
        // Tapping the map passes these same coordinates to showMoreDaohang. Each call replaces the
        // earlier listener, so after a refetch only the latest coordinates apply.
        addressImage.setOnClickListener {
            Common.showMoreDaohang(this, latitude, longitude)
        }
    }

    /**
     * 加载相册
     */
    private fun loadAlbum() {
        // The companyAlbum1 button keeps files of type "photo". Any other state, including no
        // button checked, keeps every file of another type. With files typed photo, video and
        // photo, the first button shows two items and the others show one.
        companyAlbumRecyclerView.getQuickAdapter<CompanyFileInfo>()?.setNewData(
            mCompanyInfoDTO?.files?.filter {
                if (companyAlbumGroup.checkedRadioButtonId == R.id.companyAlbum1) {
                    it.type == "photo"
                } else {
                    it.type != "photo"
                }
            }
        )
    }

    /**
     * Runs on the main thread so the callbacks can update views. The event's contents are not
     * read, and the loading view is not shown again during the refetch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCompanyChangeEvent(event: CompanyChangeEvent) {
        fetchPageInfo()
    }

    override fun isHaveEventBus(): Boolean = true
}
