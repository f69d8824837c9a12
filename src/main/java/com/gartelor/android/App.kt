package com.gartelor.android

import android.app.Application
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.gartelor.android.util.GlobalActivityStack
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumConfig
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.AlbumLoader
import io.github.inflationx.viewpump.ViewPump

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        registerActivityLifecycleCallbacks(GlobalActivityStack)
        // Before the user has agreed (PrivacyDialog), the libraries are set up only on agreement.
        if (UserManager.isPopuAgreement) initThirdSdk()
    }

    /**
     * Sets up the libraries the app uses: requests, toasts, the album picker (images drawn by
     * Glide) and view inflation.
     */
    fun initThirdSdk() {
        OkGo.getInstance().init(this)
        ToastUtils.init(this)
        Album.initialize(AlbumConfig.newBuilder(this).setAlbumLoader(GlideAlbumLoader).build())
        ViewPump.init(ViewPump.builder().build())
    }

    private object GlideAlbumLoader : AlbumLoader {
        override fun load(imageView: ImageView, albumFile: AlbumFile) = load(imageView, albumFile.path)

        override fun load(imageView: ImageView, url: String) {
            Glide.with(imageView).load(url).into(imageView)
        }
    }

    companion object {
        private lateinit var instance: App

        /** The application; it is also the context for code that has none of its own. */
        @JvmStatic
        fun getContext(): App = instance
    }
}
