/*
 * Base activity that locks the screen to portrait, reads arguments, sets the layout, optionally
 * joins EventBus and then hands off to initView before styling the status bar. setupArguments
 * always runs before the layout is loaded, and initView runs before onStatusBarColor. It also
 * drives a status layout for loading, empty and error states, and a reusable loading dialog.
 * Fragments are switched by class-name tag, with every other fragment hidden. Intent extras are
 * copied into saved state so a recreated activity sees the same keys. On destroy it leaves
 * EventBus and cancels OkGo requests tagged with this activity.
 */
package com.gartelor.android.base

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.gartelor.android.R
import com.gartelor.android.dialog.LoadingDialog
import com.gartelor.android.util.UIStatusBarHelper
import com.gartelor.android.view.status.OnStatusChildClickListener
import com.gartelor.android.view.status.StatusLayoutManager
import com.lzy.okgo.OkGo
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import java.io.Serializable
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Built on the first showLoadingView call; until then hideLoadingView, showEmptyView and
     * showErrorView do nothing.
     */
    private var statusLayoutManager: StatusLayoutManager? = null

    /**实例中间对象*/
    private val tagInstances by lazy { HashMap<String, WeakReference<Any>>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Saved state is preferred because onSaveIntent copied the extras into it. After
        // recreation setupArguments also runs again from onRestoreInstanceState.
        if (savedInstanceState != null) {
            setupArguments(savedInstanceState)
        } else {
            intent?.let { setupArguments(it.extras) }
        }
        loadContentView()
        // The isRegistered check keeps a second register call from being made for the same
        // activity.
        if (isHaveEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Layouts without this id get no back handler, since findViewById returns null.
        findViewById<View>(R.id.iv_bar_back)?.setOnClickListener { finish() }
        initView(savedInstanceState)
        onStatusBarColor()
    }

    /**
     * 加载并设置布局
     */
    protected open fun loadContentView() {
        when {
            // A positive id wins; with 0 or below, getContentView is used, and if that is null no
            // content view is set.
            getLayoutId() > 0 -> setContentView(getLayoutId())
            else -> getContentView()?.let { setContentView(it) }
        }
    }

    /**
     * 是否开启event
     */
    protected open fun isHaveEventBus() = false

    /**获取布局控件*/
    protected open fun getContentView(): View? {
        return null
    }

    /**
     * 界面布局id
     */
    protected abstract fun getLayoutId(): Int

    /***
     * 初始化视图控件
     */
    protected abstract fun initView(savedInstanceState: Bundle?)

    /**
     * 接收传递过来的参数
     */
    protected open fun setupArguments(args: Bundle?) {

    }

    /**
     * 获取页面信息
     */
    open fun fetchPageInfo() {

    }

    /**
     * 显示加载页面
     */
    protected fun showLoadingView(wrapperView: View, emptyText: String = "暂无数据"): Unit {
        // Only the first call builds the manager, so a later wrapperView or emptyText is ignored
        // and the first one is reused.
        if (statusLayoutManager == null) {
            statusLayoutManager = StatusLayoutManager.Builder(wrapperView) //布局异常用于显示提示信息的默认文本。
                .setDefaultEmptyText(emptyText) //默认显示的文字
                .setDefaultEmptyClickViewVisible(false)
                .setDefaultErrorClickViewVisible(false)
                .setOnStatusChildClickListener(object : OnStatusChildClickListener {
                    // Empty, error and custom child clicks all retry through fetchPageInfo.
                    override fun onEmptyChildClick(view: View) {
                        fetchPageInfo()
                    }

                    override fun onErrorChildClick(view: View) {
                        fetchPageInfo()
                    }

                    override fun onCustomerChildClick(view: View) {
                        fetchPageInfo()
                    }
                }).build()
        }
        statusLayoutManager?.showLoadingLayout()
    }

    /**
     * 隐藏加载页面
     */
    fun hideLoadingView() {
        statusLayoutManager?.showSuccessLayout()
    }

    /**
     * 显示空数据页面
     */
    protected fun showEmptyView(emptyText: String = "暂无数据"): Unit {
        statusLayoutManager?.showEmptyLayout(emptyText)
    }

    /**
     * 显示错误页面
     */
    fun showErrorView(errorText: String? = "网络错误"): Unit {
        statusLayoutManager?.showErrorLayout(errorText)
    }

    /**
     * 透明状态栏
     */
    protected open fun isFullscreenStatus(): Boolean {
        return true
    }

    protected open fun onStatusBarColor() {
        if (isFullscreenStatus()) {
            // With a translucent bar, the toolbar gets a status-bar-height margin so it is not
            // drawn under the bar; light mode is applied in both branches.
            findViewById<View>(R.id.toolbar)?.let {
                UIStatusBarHelper.setViewForStatusBarMargin(it)
            }
            UIStatusBarHelper.translucent(this)
        } else {
            UIStatusBarHelper.setStatusbarBackground(this, ContextCompat.getColor(this, R.color.white))
        }
        UIStatusBarHelper.setStatusBarLightMode(this)
    }

    /**设置页面标题*/
    protected fun setActivityTitle(titleRes: Int) {
        setActivityTitle(getString(titleRes))
    }

    /**设置页面标题*/
    protected fun setActivityTitle(titleStr: String) {
        findViewById<TextView>(R.id.tv_bar_title)?.text = titleStr
    }

    private var progressDialog: LoadingDialog? = null

    /**
     * 显示进度窗口
     */
    fun showLoadingDialog() {
        try {
            // One dialog is created and reused; any exception from show is printed and swallowed.
            if (null == progressDialog) {
                progressDialog = LoadingDialog(this)
            }
            progressDialog?.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * 取消进度窗口
     */
    fun hideLoadingDialog() {
        try {
            progressDialog?.apply {
                if (isShowing) {
                    dismiss()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onStop() {
        // Dismisses the dialog before the activity stops being visible.
        hideLoadingDialog()
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Cancels OkGo requests that used this activity as their tag.
        OkGo.getInstance().cancelTag(this)
    }

    protected open fun addFragment(
        manager: FragmentManager,
        aClass: Class<out BaseFragment>,
        @IdRes containerId: Int,
        args: Bundle? = null
    ): Fragment? {
        var fragment: Fragment? = null
        // The class name is the tag, so each manager holds at most one fragment per class.
        val tag = aClass.name
        val existingFragment: Fragment? = manager.findFragmentByTag(tag)

        val ft = manager.beginTransaction()
        // Three cases: none yet means create and add; already added means show it if hidden; found
        // but not added means add it again.
        if (existingFragment == null) {
            try {
                // Needs an accessible no-arg constructor; on failure fragment stays null, nothing
                // is committed and null is returned.
                fragment = aClass.newInstance()
                ft.add(containerId, fragment, tag)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else if (existingFragment.isAdded) {
            if (existingFragment.isHidden) {
                ft.show(existingFragment)
            }
            fragment = existingFragment
        } else {
            fragment = existingFragment
            ft.add(containerId, fragment, tag)
        }

        if (fragment != null) {
            // Arguments are replaced even on a reused fragment, including with null.
            fragment.arguments = args
            hideBeforeFragment(manager, ft, fragment)
            // Lets the commit run after state is saved, at the cost of the change possibly being
            // lost on restore.
            ft.commitAllowingStateLoss()
        }
        return fragment
    }

    protected fun hideBeforeFragment(
        manager: FragmentManager,
        transaction: FragmentTransaction,
        currentFragment: Fragment
    ) {
        val fragments: List<Fragment> = manager.fragments
        for (fragment in fragments) {
            // A fragment just added in this transaction is not yet in manager.fragments, and
            // currentFragment is skipped explicitly.
            if (fragment != currentFragment && !fragment.isHidden) {
                transaction.hide(fragment)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        onSaveIntent(outState)
    }

    protected open fun onSaveIntent(savedInstanceState: Bundle) {
        // Example: an Int extra "id"=5 is saved via putInt, while a Double 2.5 falls to the else
        // branch and is saved as the String "2.5". Parcelable is tested before Serializable, so a
        // type that is both goes through putParcelable.
        if (intent != null) {
            intent.extras?.let {
                for (key in it.keySet()) {
                    it.get(key)?.let { data ->
                        when (data) {
                            is String -> savedInstanceState.putString(key, data)
                            is Int -> savedInstanceState.putInt(key, data)
                            is Boolean -> savedInstanceState.putBoolean(key, data)
                            is Float -> savedInstanceState.putFloat(key, data)
                            is Long -> savedInstanceState.putLong(key, data)
                            is Parcelable -> savedInstanceState.putParcelable(key, data)
                            is Serializable -> savedInstanceState.putSerializable(key, data)
                            else -> savedInstanceState.putString(key, data.toString())
                        }
                    }
                }
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        setupArguments(savedInstanceState)
    }

    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context with ViewPump so view inflation passes through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getTagInstances(tag: String): T? {
        // Returns null when the tag is missing or the object was collected; the cast is unchecked,
        // so a wrong T fails only where the value is used.
        return tagInstances[tag]?.get() as T?
    }

    fun saveTagInstances(tag: String, value: Any) {
        // Only a weak reference is kept, so the caller must hold the value strongly elsewhere;
        // reusing a tag overwrites the old entry.
        tagInstances[tag] = WeakReference(value)
    }

}
