/*
 * Base OkGo callback that parses each response into T and shows the given activity's loading
 * dialog from start until the result arrives. It adds the user token header and routes each
 * outcome into onCallSuccess or onCallError. For LzyResponse bodies it checks isOk first. A 401
 * code logs the user out and opens LoginActivity, and neither hook runs then, so Observables built
 * on it, like those in CommonRequests, neither emit nor terminate in that case.
 */
package com.gartelor.android.net

import com.gartelor.android.UserManager
import com.gartelor.android.activity.login.LoginActivity
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.util.GlobalActivityStack
import com.hjq.toast.ToastUtils
import com.lzy.okgo.callback.AbsCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * activity可传可不传，传入时在请求期间显示加载框
 *
 * 统一接口回调，减少回调中的调用判断
 * 统一处理异常
 * 统一处理token失效等问题
 */
abstract class SimpleHttpCallback<T>(
    private val isToastError: Boolean = true,
    private val activity: BaseActivity? = null,
    private var type: Type? = null,
    private val clazz: Class<T>? = null,
) : AbsCallback<T>() {
    private val ERROR_DEFALT = "接口请求失败"

    /**
     * A null body counts as a failure with the default message.
     */
    override fun onSuccess(response: Response<T>) {
        activity?.hideLoadingDialog()

        response.body()?.let {
            when (it) {
                is LzyResponse<*> -> {
                    if (it.isOk()) {
                        // The body was already parsed as T, so this cast only narrows back from
                        // the LzyResponse check.
                        onCallSuccess(it as T)
                    } else {
                        if (it.code == 401) {
                            ToastUtils.show("登录失效，请重新登录")
                            UserManager.justLogout()
                            GlobalActivityStack.startAndFinishOthersExceptMain(LoginActivity::class.java)
                        } else {
                            onCallError(if (it.msg.isNullOrEmpty()) ERROR_DEFALT else it.msg)
                        }
                    }
                }
                else -> {
                    // Bodies of other types skip any status check and always count as success.
                    onCallSuccess(it)
                }
            }
        } ?: onCallError(ERROR_DEFALT)
    }

    abstract fun onCallSuccess(response: T)

    /**
     * Overrides must call super to keep the toast when isToastError is true.
     */
    open fun onCallError(error: String?) {
        if (isToastError) ToastUtils.show(error)
    }

    override fun onError(response: Response<T>) {
        super.onError(response)
        activity?.hideLoadingDialog()

        // The raw OkGo exception is turned into a readable message by
        // ApiException.handleException.
        onCallError(ApiException.handleException(response.exception).message)
    }

    override fun onStart(request: Request<T, out Request<*, *>>?) {
        super.onStart(request)

        activity?.showLoadingDialog()

        // The header is added in onStart, before the request is sent, and only for a logged-in
        // user.
        if (UserManager.isLogin() && request != null) {
            request.headers("token", UserManager.userToken())
        }
    }

    /**
     * Cached data takes the same path as a network response, including the 401 handling.
     */
    override fun onCacheSuccess(response: Response<T>) {
        onSuccess(response)
    }

    /**
     * The type is chosen in this order: the explicit type, then clazz, then the subclass's generic
     * argument. For example, object : SimpleHttpCallback<LzyResponse<Boolean>>(false) resolves to
     * LzyResponse<Boolean>. This needs a subclass with a concrete type argument.
     */
    override fun convertResponse(response: okhttp3.Response): T {
        //重写 convertResponse，解析数据
        if (type == null) {
            if (clazz == null) {
                // 如果没有传入解析需要的Class，则根据泛型父类确定解析需要的类型
                val genType = javaClass.genericSuperclass
                //根据反射，获得当前 class 带有泛型的父类的对象，然后获取类型
                val type = (genType as ParameterizedType).actualTypeArguments[0]
                // The resolved type is stored in the field, so reflection runs once per callback
                // instance.
                this.type = type
            } else {
                //兼容解析
                return JsonConvert(clazz).convertResponse(response)
            }
        }
        return JsonConvert<T>(type!!).convertResponse(response)
    }
}
