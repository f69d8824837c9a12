/*
 * Provides a base fragment that inflates its layout once and reuses the same root view whenever
 * the view is recreated, handing it to the subclass through initView. Arguments reach
 * setupArguments in onCreate, are copied into the saved-state bundle on save, and that bundle is
 * passed to setupArguments again when view state is restored. EventBus registration is opt-in
 * through isHaveEventBus and happens in onActivityCreated. onDestroy unregisters it and cancels
 * the OkGo requests tagged with the fragment. Child fragments are added or shown by class-name tag
 * while their visible siblings are hidden, and a lazily built StatusLayoutManager switches between
 * loading, empty, error and content layouts, with each retry click calling fetchPageInfo.
 */
package com.gartelor.android.base

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.gartelor.android.view.status.OnStatusChildClickListener
import com.gartelor.android.view.status.StatusLayoutManager
import com.lzy.okgo.OkGo
import java.io.Serializable
import org.greenrobot.eventbus.EventBus

abstract class BaseFragment : Fragment() {

    /**
     * Assigned the host activity in both onAttach and onActivityCreated, so it is null only before
     * the fragment is attached.
     */
    protected var mContext: Context? = null// Fragment 需要的上下文 Activity

    /**
     * Kept across view destruction so onCreateView can return the same inflated view instead of
     * inflating the layout again.
     */
    protected var rootView: View? = null// 根布局 - 防止重复创建

    /**
     * Created by the first showLoadingView call; until then the hide, empty and error helpers do
     * nothing because they use safe calls.
     */
    private var statusLayoutManager: StatusLayoutManager? = null// 加载状态布局

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only the first call inflates. Later calls detach the cached view from its old parent,
        // because a view that still has a parent cannot be attached to the new container.
        if (rootView == null) {
            rootView = onCreateView(inflater, container)
        } else {
            (rootView?.parent as? ViewGroup)?.removeView(rootView)
        }
        val rootView = rootView!!
        // initView runs on every onCreateView, including when the cached view is reused, so
        // subclasses see the same view more than once.
        initView(rootView)
        return this.rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mContext = activity
        // The isRegistered check keeps a repeated onActivityCreated on the same instance from
        // registering a second time, which EventBus does not allow.
        if (isHaveEventBus()) {
            val eventBus = EventBus.getDefault()
            if (!eventBus.isRegistered(this@BaseFragment)) {
                eventBus.register(this@BaseFragment)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = activity
    }

    /**
     * Layout resource inflated by the default onLayoutInflaterView.
     */
    protected abstract fun getLayoutId(): Int

    /**
     * 加载 View
     * @param inflater LayoutInflater
     * @param container ViewGroup?
     * @return View
     */
    protected fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return onLayoutInflaterView(inflater, container)
    }

    /**
     * Inflates with attachToRoot false, so the parent only supplies layout params and the fragment
     * framework attaches the view. Subclasses can override this to build the view another way.
     */
    protected open fun onLayoutInflaterView(inflater: LayoutInflater, parentView: ViewGroup?): View {
        return inflater.inflate(getLayoutId(), parentView, false)
    }

    /**
     * 显示dialog
     */
    protected fun showLoadingDialog() {
        // Works only when the fragment's context is a BaseActivity; otherwise nothing is shown.
        if (context != null && context is BaseActivity) {
            (context as BaseActivity).showLoadingDialog()
        }
    }

    /**
     * 隐藏dialog
     */
    fun hideLoadingDialog() {
        if (context != null && context is BaseActivity) {
            (context as BaseActivity).hideLoadingDialog()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // EventBus is unregistered whenever it is registered, whether or not isHaveEventBus
        // returned true.
        OkGo.getInstance().cancelTag(this)
        val eventBus = EventBus.getDefault()
        if (eventBus.isRegistered(this@BaseFragment)) {
            EventBus.getDefault().unregister(this@BaseFragment)
        }
    }

    /**
     * 加载 Fragment 使用默认的动画
     *
     * @param aClass 扩展 com.gartelor.android.base.BaseFragment 的fragment
     * @param containerId 容器的 ID
     */
    protected open fun addFragment(aClass: Class<out BaseFragment>, containerId: Int, args: Bundle? = null) {
        // No animations, no lazy inflation and no back-stack entry.
        addFragment(aClass, containerId, null, false, false, args)
    }

    /**
     *
     * @param aClass Class<out BaseFragment>
     * @param containerId Int
     * @param animResArray Array<Int>? 需要 4 种类型入栈、出站动画的 Res id。格式如下：
     * <pre>arrayOf(enter, exit, popEnter, popExit)</pre>
     * @param inflateLazy Boolean 是否需要进入界面时才会加载布局
     * @param isNeedToAddBackStack Boolean 是否需要添加回退栈
     * @param args Bundle? 传递的数据
     * @return Fragment?
     */
    protected open fun addFragment(aClass: Class<out BaseFragment>, containerId: Int, animResArray: Array<Int>? = null, inflateLazy: Boolean = false, isNeedToAddBackStack: Boolean = false, args: Bundle? = null): Fragment? {
        val manager = childFragmentManager
        // The class name is the tag, so each class has at most one instance in the child manager.
        // If no fragment has that tag, one is created and added; if one is added but hidden, it is
        // shown; if one is found but not added, it is added again.
        val tag = aClass.name
        var fragment: Fragment? = manager.findFragmentByTag(tag)
        val transaction = manager.beginTransaction()
        var isExisting = true
        if (fragment == null) {
            isExisting = false
            try {
                // Needs a public no-argument constructor. If newInstance throws, the exception is
                // printed and fragment stays null, so nothing is committed and null is returned.
                fragment = aClass.newInstance()
                (fragment as? BaseLazyLoadFragment)?.setInflateLazy(inflateLazy)
                // All four ids are required in the order enter, exit, popEnter, popExit. With
                // fewer than four, no animations are set, and they apply only to a newly created
                // fragment.
                if (animResArray != null && animResArray.size >= 4) {
                    transaction.setCustomAnimations(animResArray[0], animResArray[1], animResArray[2], animResArray[3])
                }
                transaction.add(containerId, fragment, tag)
                if (isNeedToAddBackStack) {
                    // 将 Fragment 加入回退栈
                    transaction.addToBackStack(tag)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (fragment.isAdded) {
            if (fragment.isHidden) {
                transaction.show(fragment)
            }
        } else {
            transaction.add(containerId, fragment, tag)
        }

        if (fragment != null) {
            // 传递的数据
            if (args != null && !isExisting) {
                fragment.arguments = args
            }

            // 隐藏可能在前面的 Fragment
            hideBeforeFragment(manager, transaction, fragment)

            // Allows the commit even after state has been saved, at the cost of losing this change
            // if the state is restored.
            transaction.commitAllowingStateLoss()
        }
        return fragment
    }

    protected fun hideBeforeFragment(manager: FragmentManager, transaction: FragmentTransaction, currentFragment: Fragment) {
        // Covers every fragment in the child manager, including those in other containers.
        val fragments = manager.fragments
        for (f in fragments) {
            if (f != currentFragment && !f.isHidden) {
                transaction.hide(f)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setupArguments can run again later from onViewStateRestored with the saved copy of these
        // values.
        arguments?.let {
            setupArguments(it)
        }
    }

    @CallSuper
    override fun onSaveInstanceState(outState: Bundle) {
        // Subclass data is written into outState before the base class saves the fragment state.
        onSaveIntent(outState)
        super.onSaveInstanceState(outState)
    }

    /**
     * 主要用于保存特殊对象
     * @param savedInstanceState Bundle
     */
    protected open fun onSaveIntent(savedInstanceState: Bundle) {
        // 进行数据存储
        val arguments = arguments
        if (arguments != null) {
            // Each non-null argument is copied by the first type that matches, so a value that is
            // both Parcelable and Serializable is stored as Parcelable. Any other type is stored
            // as its toString text, so after restore setupArguments gets a String for that key.
            // Null values are skipped.
            val keySet = arguments.keySet()
            for (key in keySet) {
                val value = arguments.get(key)
                if (value != null) {
                    if (value is String) {
                        savedInstanceState.putString(key, value)
                    } else if (value is Int) {
                        savedInstanceState.putInt(key, value)
                    } else if (value is Boolean) {
                        savedInstanceState.putBoolean(key, value)
                    } else if (value is Float) {
                        savedInstanceState.putFloat(key, value)
                    } else if (value is Long) {
                        savedInstanceState.putLong(key, value)
                    } else if (value is Parcelable) {
                        savedInstanceState.putParcelable(key, value)
                    } else if (value is Serializable) {
                        savedInstanceState.putSerializable(key, value)
                    } else {
                        savedInstanceState.putString(key, value.toString())
                    }
                }
            }
        }
    }

    @CallSuper
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // On first creation the bundle is null and this is skipped. After recreation it holds the
        // values copied by onSaveIntent, so setupArguments runs a second time.
        savedInstanceState?.let {
            // 重新设置启动的参数
            setupArguments(it)
        }
    }

    /**
     * 是否需要[EventBus]
     * @return Boolean
     */
    protected open fun isHaveEventBus(): Boolean {
        // Subclasses that return true are registered in onActivityCreated.
        return false
    }

    /**
     * 解析 intent
     *
     * @param args Bundle
     */
    protected open fun setupArguments(args: Bundle?) {

    }

    /**
     * 初始化
     * @param view View
     */
    protected abstract fun initView(view: View)

    /**
     * 显示加载中布局
     */
    protected fun showLoadingView(wrapperView: View, emptyText: String = "空数据") {
        // Built once, around the first wrapperView passed. Later calls with another view or
        // emptyText keep using the first manager. The empty and error click views are hidden, yet
        // all three child click handlers retry through fetchPageInfo.
        if (statusLayoutManager == null) {
            statusLayoutManager = StatusLayoutManager.Builder(wrapperView)
                .setDefaultEmptyText(emptyText)
                .setDefaultEmptyClickViewVisible(false)
                .setDefaultErrorClickViewVisible(false)
                .setOnStatusChildClickListener(object : OnStatusChildClickListener {
                    override fun onEmptyChildClick(view: View) {
                        // 重试请求
                        fetchPageInfo()
                    }

                    override fun onErrorChildClick(view: View) {
                        // 重试请求
                        fetchPageInfo()
                    }

                    override fun onCustomerChildClick(view: View) {
                        // 重试请求
                        fetchPageInfo()
                    }
                })
                .build()
        }
        statusLayoutManager?.showLoadingLayout()
    }

    /**
     * 隐藏加载中布局
     */
    fun hideLoadingView() {
        // Switching to the success layout shows the wrapped content again.
        statusLayoutManager?.showSuccessLayout()
    }

    /**
     * 显示空布局
     */
    protected fun showEmptyView(emptyText: String = "暂无数据") {
        statusLayoutManager?.showEmptyLayout(emptyText)
    }

    /**
     * 显示错误布局
     */
    fun showErrorView(errorText: String? = "网络错误") {
        statusLayoutManager?.showErrorLayout(errorText)
    }

    /**
     * 初始化数据
     */
    protected open fun fetchPageInfo() {

    }
}
