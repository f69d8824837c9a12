/*
 * Shows web content in an AgentWeb view from one of three sources, picked in initView in fixed
 * priority: HTML passed through DataHolder, a news item fetched by type and id, or a URL. The
 * companion start method writes the extras and parks page HTML in DataHolder, and setupArguments
 * reads them back for initView. Passed or fetched HTML is wrapped by getHtmlData into a full
 * mobile page. The page's title fills the screen title only when none was passed. Key and
 * lifecycle events are forwarded to the single AgentWeb instance, which every branch of initView
 * assigns.
 */
package com.gartelor.android.activity.main

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebView
import android.widget.FrameLayout
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.NewsInfo
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.AndroidBug5497Workaround
import com.gartelor.android.util.DataHolder
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import com.just.agentweb.WebChromeClient
import com.lzy.okgo.OkGo

class BrowserActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_browser
    private lateinit var mAgentWeb: AgentWeb

    private var mUrl: String? = null
    private var mTitle: String? = null
    private var targetId: String? = null
    private var targetType: Int? = null
    private var infoKey: String? = null

    private var javaScriptEnabled = true

    override fun initView(savedInstanceState: Bundle?) {
        AndroidBug5497Workaround.assistActivity(this)
        val layout = findViewById<FrameLayout>(R.id.webLayout)
        if (!mTitle.isNullOrEmpty()) {
            setActivityTitle(mTitle!!)
        }
        val web = AgentWeb.with(this)
            .setAgentWebParent(
                layout,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )
            //传入AgentWeb 的父控件 。
            .useDefaultIndicator(Color.parseColor("#62D99F")) //使用默认进度条
            .setWebChromeClient(mWebChromeClient)
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
            .interceptUnkownUrl() //拦截找不到相关页面的Scheme
            .createAgentWeb()
            .ready()
        // Passed HTML wins over type and id and over url; a missing or non-String DataHolder entry
        // renders an empty body.
        if (!infoKey.isNullOrEmpty()) {
            mAgentWeb = web.get();
            mAgentWeb.webCreator.webView.loadDataWithBaseURL(
                null,
                getHtmlData(DataHolder.getInstance().getData(infoKey) as? String ?: ""),
                "text/html",
                "utf-8",
                null
            )
        } else if (targetType != null && targetId != null) {
            mAgentWeb = web.get();
            // The loading view covers the layout until the fetch succeeds, when it is hidden, or
            // fails, when the error view replaces it.
            showLoadingView(layout)
            when (targetType) {
                0 -> {
                    // Type 0 is a news item: the id is appended directly to the news-detail
                    // endpoint, and null content renders an empty body.
                    OkGo.get<LzyResponse<NewsInfo>>(Constants.newsDetail + targetId)
                        .tag(this@BrowserActivity)
                        .execute(object :
                            SimpleHttpCallback<LzyResponse<NewsInfo>>(false) {
                            override fun onCallSuccess(response: LzyResponse<NewsInfo>) {
                                hideLoadingView()
                                mAgentWeb.webCreator.webView.loadDataWithBaseURL(
                                    null,
                                    getHtmlData(response.data?.content ?: ""),
                                    "text/html",
                                    "utf-8",
                                    null
                                )
                            }

                            override fun onCallError(error: String?) {
                                showErrorView(error)
                            }
                        })
                }
            }
        } else {
            // Reached only when neither HTML nor both type and id were supplied.
            mAgentWeb = web.go(mUrl)
        }

        if (!javaScriptEnabled) {
            mAgentWeb.agentWebSettings.webSettings.javaScriptEnabled = false;
        }
    }

    /**
     * Wraps a body fragment in a full page whose viewport matches device width with zoom off, and
     * whose style scales images to full width, zeroes margins and pads the body 14px; for example
     * <p>Hi</p> becomes <html><head>…</head><body><p>Hi</p></body></html>.
     */
    private fun getHtmlData(bodyHTML: String): String {
        val head =
            "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                    "<style>img{max-width: 100%; width:100%; height:auto;}" + "*{margin:0px;}" +
                    " body{\n" + "     padding: 14px;\n" + "word-wrap:break-word;\n" + "\n" +
                    "font-family:Arial;\n" + "\n" + "}</style></head>"
        return "<html>$head<body>$bodyHTML</body></html>"
    }

    override fun setupArguments(args: Bundle?) {
        mUrl = args?.getString("url")
        mTitle = args?.getString("title")
        infoKey = args?.getString("infoKey")
        // getBoolean already defaults to true for a missing key; the elvis covers a null Bundle.
        javaScriptEnabled = args?.getBoolean("javaScriptEnabled", true) ?: true
        targetId = args?.getString("id")
        // getInt returns 0 for a missing key, so targetType is 0 rather than null whenever extras
        // exist, and the type/id branch in initView then hinges on targetId.
        targetType = args?.getInt("type")
    }

    /**
     * Initialized when the activity object is constructed, so it exists before initView hands it
     * to AgentWeb.
     */
    private val mWebChromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // An explicit title from the extras takes precedence; the page's own title is used
            // only when none was passed.
            if (mTitle.isNullOrEmpty()) {
                if (!title.isNullOrEmpty())
                    setActivityTitle(title)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // AgentWeb gets the first chance to consume the key; only keys it does not handle reach
        // the default activity handling.
        return if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        mAgentWeb.webLifeCycle.onPause()
        super.onPause()

    }

    override fun onResume() {
        mAgentWeb.webLifeCycle.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        mAgentWeb.webLifeCycle.onDestroy()
    }

    companion object {
        fun start(
            context: Context,
            url: String? = null,
            title: String? = null,
            pageData: String? = null,
            targetType: Int? = null,
            targetId: String? = null,
            javaScriptEnabled: Boolean = true
        ) {
            // Nothing is launched unless some content source is given; a title alone is ignored.
            if (targetType != null || targetId != null || pageData != null || !url.isNullOrEmpty()) {
                val i = Intent(context, BrowserActivity::class.java)
                if (!url.isNullOrEmpty())
                    i.putExtra("url", url)
                if (!title.isNullOrEmpty())
                    i.putExtra("title", title)
                // Type and id are written only as a pair, matching the initView branch that needs
                // both.
                if (targetType != null && targetId != null) {
                    i.putExtra("type", targetType)
                    i.putExtra("id", targetId)
                }
                if (!pageData.isNullOrEmpty()) {
                    // The HTML travels through the shared DataHolder under one fixed key rather
                    // than in the Intent, so a later launch overwrites it; an empty pageData
                    // passes the launch check above but sets no infoKey.
                    DataHolder.getInstance().setData("pageInfo", pageData)
                    i.putExtra("infoKey", "pageInfo")
                }
                i.putExtra("javaScriptEnabled", javaScriptEnabled)
                context.startActivity(i)
            }
        }
    }
}
