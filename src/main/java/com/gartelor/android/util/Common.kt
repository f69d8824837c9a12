/*
 * Collects app-wide helpers in the CommonKt object. It covers OkGo file download and multipart
 * upload, pickers fed by cached list requests, selectable tab strips, album and file pickers
 * behind storage permission, address and city parsing, lenient string-to-number extensions,
 * launching other apps, notifications, version comparison and pinyin grouping. Uploads report
 * through callbacks, and an empty URL means failure. The list upload and the video upload both
 * chain the single-file upload. State outside a single call is the cached androidId, the
 * ActivityMessenger.sRequestCode counter, and dialogs that BaseActivity keeps under tag strings.
 * The number parsers build on each other: parseSalary calls parseInt, which calls parseFloat.
 */
package com.gartelor.android.util

import android.app.Activity
import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.Html
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.ViewGroup.MarginLayoutParams
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.MarginLayoutParamsCompat

import com.bumptech.glide.Glide
import com.ch.xpopup.XPopup
import com.gartelor.android.App
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.activity.main.MainActivity
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.dialog.MessageInfoDialog
import com.gartelor.android.entity.CategoryInfo
import com.gartelor.android.entity.CourseInfoDTO
import com.gartelor.android.entity.KeyValuePair
import com.gartelor.android.entity.LocationInfo
import com.gartelor.android.entity.PinYinCallback
import com.gartelor.android.entity.PinYinSectionEntity
import com.gartelor.android.entity.UserRole
import com.gartelor.android.util.messenger.ActivityMessenger
import com.gartelor.android.util.messenger.GhostFragment
import com.gartelor.android.view.layout.dp
import com.gartelor.android.view.onClick
import com.github.gzuliyujiang.wheelpicker.AddressPicker
import com.github.gzuliyujiang.wheelpicker.annotation.AddressMode
import com.github.promeg.pinyinhelper.Pinyin
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpHeaders
import com.lzy.okgo.model.Response
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.File
import java.util.regex.Pattern

import kotlin.jvm.internal.Ref
import kotlin.random.Random

object CommonKt {

    fun TextView.formatHtml(value: String?) {
        // Null and "" both clear the text. Any other value is parsed as HTML, so markup shows as
        // styling rather than as literal tags.
        text = if (value.isNullOrEmpty()) {
            ""
        } else {
            Html.fromHtml(value)
        }
    }

    /**
     * Opens the file in another app through ACTION_VIEW with a content URI. NEW_TASK lets the
     * start work from any context, and the two grant flags give the receiving app read and write
     * access through the URI.
     */
    fun openThirdByFile(context: BaseActivity, file: File) {
        val intent = Intent()
        intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.action = Intent.ACTION_VIEW
        // The authority is the package name plus ".album.fileprovider". FileProvider throws
        // IllegalArgumentException when no declared provider matches that authority, or when the
        // file lies outside the paths that provider exposes.
        val u = FileProvider.getUriForFile(
            context,
            "${context.applicationContext.packageName}.album.fileprovider",
            file
        )
        intent.setDataAndType(
            u,
            FileUtil.getMimeType(
                file
            )
        )
        // When no installed app handles the file's MIME type, startActivity throws
        // ActivityNotFoundException to the caller.
        context.startActivity(intent)
    }

    fun downloadFile(context: BaseActivity, fileUrl: String?, action: (File) -> Unit) {
        // With both storage permissions already held, the download starts at once. Otherwise they
        // are requested at runtime and the download runs from onGranted. A denial ends silently,
        // and action is never called.
        if (AndPermission.hasPermissions(
                context,
                Permission.READ_EXTERNAL_STORAGE,
                Permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            innerDownloadFile(context, fileUrl, action)
        } else {
            AndPermission
                .with(context)
                .runtime()
                .permission(
                    Permission.READ_EXTERNAL_STORAGE,
                    Permission.WRITE_EXTERNAL_STORAGE
                )
                .onGranted {
                    innerDownloadFile(context, fileUrl, action)
                }
                .onDenied {

                }
                .start()
        }
    }

    /**
     * Downloads into the temp picture folder and hands the saved File to action on the main
     * callback path. A failure shows a toast instead.
     */
    private fun innerDownloadFile(context: BaseActivity, fileUrl: String?, action: (File) -> Unit) {
        // A null or empty URL returns with no toast and no callback.
        if (fileUrl.isNullOrEmpty()) {
            return
        }
        // The target name is the directory path, the current time in milliseconds and the
        // extension taken from the URL. For example, a URL ending ".pdf" saves as <dir>12345.pdf.
        // Tagging the request with context lets it be cancelled by that tag.
        OkGo.get<File>(fileUrl).tag(context)
            .execute(object : FileCallback(
                "${Common.getAutoMkdirsFileParentPath(Constants.pictureTempPath)}${System.currentTimeMillis()}${
                    FileUtil.getFileExt(
                        fileUrl
                    )
                }"
            ) {
                override fun onSuccess(t: Response<File>?) {
                    // A success whose body has no path still counts as a failure: the toast is
                    // shown and action is not called.
                    if (t?.body()?.path.isNullOrEmpty()) {
                        context.toast("文件下载失败")
                    } else {
                        action.invoke(t!!.body())
                    }
                }

                override fun onError(response: Response<File>?) {
                    super.onError(response)
                    context.toast("文件下载失败")
                }
            })
    }

    /**
     * Makes a cover image from the video, then uploads the video and the cover. action gets
     * (videoUrl, coverUrl), and errorAction covers every failure: frame decoding, saving, either
     * upload, or an empty saved path.
     */
    fun uploadVideo(
        context: BaseActivity,
        videoFilePath: String,
        action: (String, String) -> Unit,
        errorAction: () -> Unit
    ) {
        // submit().get() blocks until Glide has decoded the bitmap, and Glide throws when get()
        // runs on the main thread. This emitter therefore depends on the composed transformer for
        // its thread.
        Observable.create(ObservableOnSubscribe<String> {
            try {
                it.onNext(
                    Common.saveBitmap(
                        context,
                        Glide.with(context)
                            .asBitmap()
                            .load(videoFilePath)
                            .submit().get()
                    )
                )
                // onComplete follows the single onNext, so the subscriber sees exactly one cover
                // path or one error.
                it.onComplete()
            } catch (e: Exception) {
                it.onError(e)
            }
        })
            .compose(RxThreadUtils.newThreadMain(context))
            .subscribe({ coverPath ->
                if (coverPath.isNullOrEmpty()) {
                    // An empty path from saveBitmap counts as a failure before any network call is
                    // made.
                    errorAction()
                } else {
                    //先上传视频，再上传封面
                    // An empty URL is a failed upload.
                    uploadFile(context, videoFilePath) { videoUrl ->
                        if (videoUrl.isEmpty()) errorAction() else uploadFile(context, coverPath) { coverUrl ->
                            if (coverUrl.isEmpty()) errorAction() else action.invoke(videoUrl, coverUrl)
                        }
                    }
                }
            }, { errorAction() })
    }

    fun uploadFile(context: BaseActivity, files: List<String>, action: (List<String>) -> Unit) {
        val observableList: ArrayList<Observable<String>> =
            ArrayList(
                files.size
            )
        // Creating these Observables starts nothing. Each upload begins only when concat
        // subscribes to it, which happens after the previous one has completed.
        files.forEachIndexed { fileIndex, file ->
            val fileUpload = Observable.create(ObservableOnSubscribe<String> { emitter ->
                uploadFile(context, file) { url ->
                    if (url.isEmpty()) {
                        // An empty URL becomes an error whose message is the file path. The return
                        // keeps onNext and onComplete from also being signalled.
                        emitter.onError(Throwable(file))
                        return@uploadFile
                    }
                    emitter.onNext(url)
                    emitter.onComplete()
                }
            })
            observableList.add(fileUpload)
        }
        // concat uploads the files one after another, so the URLs passed to action follow the
        // order of files. A failed upload stops the rest, and action gets the URLs uploaded
        // before it, fewer than files. An empty files list completes at once, and action gets an
        // empty list.
        Observable.concat(observableList)
            .subscribe(object : Observer<String> {
                // Holds the URLs in arrival order. The same list object goes to action on both
                // completion and error.
                var list = ArrayList<String>()
                override fun onSubscribe(d: Disposable) {
                    //开始执行
                }

                override fun onNext(s: String) {
                    list.add(s)
                    //每上传成功一个文件返回一个地址，会调用多次
                }

                override fun onError(e: Throwable) {
                    //请求错误调用
                    action.invoke(list)
                }

                override fun onComplete() {
                    //全部执行完成，并且没有错误
                    action.invoke(list)
                }
            })
    }

    fun uploadFile(context: BaseActivity, file: String, action: (String) -> Unit) {
        // The path is wrapped as a File with no existence check. The upload callbacks report any
        // problem.
        uploadFile(context, File(file), action)
    }

    fun uploadFile(context: BaseActivity, file: File, action: (String) -> Unit) {
        // Sends the file as the multipart field "file" to Constants.upload. Tagging with context
        // ties the request to that activity for cancellation.
        OkGo.post<String>(Constants.upload)
            .isMultipart(true).params("file", file).tag(context)
            .execute(object : StringCallback() {
                override fun onSuccess(t: Response<String>?) {
                    val data = Gson().fromJson(
                        t?.body()?.asJsonObjectByJsonElement,
                        UploadResponse::class.java
                    )
                    // action gets the URL when the server reports success, and an empty string on
                    // a failed or unparseable response. A successful response with null data throws
                    // at the !! operator.
                    if (data?.success == true) {
                        action.invoke(data.data!!)
                    } else {
                        action.invoke("")
                    }
                }

                // A network failure is reported as a failed upload, with an empty string.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    action.invoke("")
                }

            })
    }

    /**
     * Shows a single-choice education picker. It passes the chosen index and pair to onItemClick.
     */
    fun showEducationChooseDialog(context: BaseActivity, onItemClick: (Int, KeyValuePair) -> Unit) {
        val dialog: Dialog? = context.getTagInstances("EducationChoose")
        // When a dialog is already stored under "EducationChoose", it is shown again with no
        // request, and it keeps the choices it was built with.
        if (dialog == null) {
            // IF_NONE_CACHE_REQUEST uses a cached response when one exists and goes to the network
            // only when none does.
            OkGo.get<String>(Constants.getEducationList).tag(context)
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .execute(object : StringCallback() {
                    override fun onSuccess(t: Response<String>?) {
                        val keyValuePairs = mutableListOf<KeyValuePair>()
                        // Each element of the "data" array becomes a pair of its "key" and "value"
                        // strings, and a missing field gives null. With no array, the list holds
                        // only the entry added below.
                        val data = t?.body()?.asJsonObjectByJsonElement?.getAsJsonArray("data")
                        data?.forEach {
                            keyValuePairs.add(
                                KeyValuePair(
                                    it.asJsonObject["key"]?.asString,
                                    it.asJsonObject["value"]?.asString
                                )
                            )
                        }
                        // Keys sort as integers, and null or non-numeric keys count as 0. sortBy
                        // is stable, so equal keys keep their server order. For example, keys "3",
                        // "1", "x" become "x", "1", "3".
                        keyValuePairs.sortBy {
                            it.key?.toIntOrNull() ?: 0
                        }
                        // This entry is added after sorting, so it is always last. In the example
                        // above it sits at index 3, after "x", "1", "3".
                        keyValuePairs.add(KeyValuePair("0", "不限"))
                        context.run {
                            // The picker is built inside register using the same tag string as the
                            // lookup above.
                            register("EducationChoose") {
                                MessengerDialog.newSinglePicker(
                                    context,
                                    "请选择学历", keyValuePairs
                                )
                                    .addAction("确定") { index, _ ->
                                        onItemClick.invoke(index, keyValuePairs[index])
                                    }
                                    .show()
                            }
                        }
                    }

                    // A list kept from an earlier request takes the same path as a fresh one.
                    override fun onCacheSuccess(response: Response<String>?) = onSuccess(response)

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        // The exception message may be null when the response carries no
                        // exception.
                        context.toastError(response?.getException()?.message)
                    }
                })
        } else {
            dialog.show()
        }
    }

    /**
     * Rebuilds the row as one selectable TextView per label, with at most one tab selected at a
     * time.
     */
    fun appendTabs(
        context: Context,
        jobTabLayout: LinearLayout,
        lables: List<String>,
        onPageChange: (Int) -> Unit
    ) {
        // Old tabs are removed first, so repeated calls replace the row instead of adding to it.
        jobTabLayout.removeAllViews()
        // The click lambdas write into this IntRef. Only its starting value of 0 is read after the
        // loop.
        val defaultIndex = Ref.IntRef()
        lables.forEachIndexed { index, label ->
            val tab = TextView(context)
            //宽度
            tab.layoutParams =
                MarginLayoutParams(
                    MarginLayoutParams.WRAP_CONTENT,
                    tab.layoutParams?.height ?: 0
                )
            //高度
            tab.layoutParams =
                MarginLayoutParams(
                    tab.layoutParams?.width ?: 0,
                    MarginLayoutParams.MATCH_PARENT
                )
            // A fresh TextView has no params, so the two steps above produce WRAP_CONTENT width
            // with height 0, and then WRAP_CONTENT by MATCH_PARENT. The earlier params are
            // MarginLayoutParams rather than LinearLayout.LayoutParams, so the weight comes out as
            // 0f.
            tab.layoutParams = LinearLayout.LayoutParams(
                tab.layoutParams.width,
                tab.layoutParams.height
            ).also {
                it.weight = (tab.layoutParams as? LinearLayout.LayoutParams)?.weight ?: 0f
                it.gravity = Gravity.CENTER_HORIZONTAL
            }
            tab.gravity = Gravity.CENTER_VERTICAL
            //外边距
            (tab.layoutParams as? MarginLayoutParams)?.let {
                MarginLayoutParamsCompat.setMarginEnd(
                    it,
                    10.dp
                )
            }
            //填充
            tab.setPadding(
                6.dp,
                tab.paddingTop,
                6.dp,
                tab.paddingBottom
            )
            // The selector background and the color state list both follow isSelected, which the
            // click handler sets.
            tab.setBackgroundResource(R.drawable.selector_main_tb_bg)
            tab.textSize = 12.0f
            tab.setTextColor(
                ContextCompat.getColorStateList(
                    tab.context,
                    R.color.main_tab_text_color
                )
            )
            tab.text = label
            tab.isSingleLine = true
            // The handler clears selection on every child, selects this tab, records its index,
            // then reports it. Selection is therefore always exclusive.
            tab.onClick {
                (0 until jobTabLayout.childCount).forEach {
                    jobTabLayout.getChildAt(it).isSelected = false
                }
                tab.isSelected = true
                defaultIndex.element = index
                onPageChange.invoke(index)
            }
            jobTabLayout.addView(tab)
        }
        // No tab has been clicked while the row is built, so the index is still 0. Clicking the
        // first tab selects it and calls onPageChange(0). With no labels, getChildAt returns null
        // and nothing happens.
        jobTabLayout.getChildAt(defaultIndex.element)?.performClick()
    }

    /**
     * Builds the same kind of tab row inside a FlexboxLayout, using category titles and no end
     * margin.
     */
    fun appendTabs(
        context: Context,
        courseTabLayout: FlexboxLayout,
        categoryInfos: List<CategoryInfo<CourseInfoDTO>>?,
        onPageChange: (Int) -> Unit
    ) {

        courseTabLayout.removeAllViews()
        val defaultIndex = Ref.IntRef()

        // Clearing happens before this check, so a null or empty list leaves the layout empty and
        // never calls onPageChange.
        if (categoryInfos.isNullOrEmpty()) return
        categoryInfos.forEachIndexed { index, category ->
            val tab = TextView(context)
            //宽度
            tab.layoutParams =
                MarginLayoutParams(
                    MarginLayoutParams.WRAP_CONTENT,
                    tab.layoutParams?.height ?: 0
                )
            //高度
            tab.layoutParams =
                MarginLayoutParams(
                    tab.layoutParams?.width ?: 0,
                    MarginLayoutParams.MATCH_PARENT
                )
            // The params are built as LinearLayout.LayoutParams, the same as in the LinearLayout
            // overload.
            tab.layoutParams = LinearLayout.LayoutParams(
                tab.layoutParams.width,
                tab.layoutParams.height
            ).also {
                it.weight = (tab.layoutParams as? LinearLayout.LayoutParams)?.weight ?: 0f
                it.gravity = Gravity.CENTER_HORIZONTAL
            }
            tab.gravity = Gravity.CENTER_VERTICAL
            //填充
            tab.setPadding(
                6.dp,
                tab.paddingTop,
                6.dp,
                tab.paddingBottom
            )

            tab.setBackgroundResource(R.drawable.selector_main_tb_bg)
            tab.textSize = 12.0f
            tab.setTextColor(
                ContextCompat.getColorStateList(
                    tab.context,
                    R.color.main_tab_text_color
                )
            )
            tab.text = category.categoryTitle
            tab.isSingleLine = true
            tab.onClick {
                (0 until courseTabLayout.childCount).forEach {
                    courseTabLayout.getChildAt(it).isSelected = false
                }
                tab.isSelected = true
                defaultIndex.element = index
                onPageChange.invoke(index)
            }
            courseTabLayout.addView(tab)
        }
        // The list is non-empty at this point, so child 0 exists. The first category is selected
        // and onPageChange(0) fires.
        courseTabLayout.getChildAt(defaultIndex.element).performClick()
    }

    /**
     * Works like the education chooser, but for job statuses. Both the lookup and register use the
     * tag "jobStatus".
     */
    fun showJobStatusChooseDialog(context: BaseActivity, onItemClick: (Int, KeyValuePair) -> Unit) {
        val dialog: Dialog? = context.getTagInstances("jobStatus")
        if (dialog == null) {
            OkGo.get<String>(Constants.getJobStatusList).tag(context)
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .execute(object : StringCallback() {
                    override fun onSuccess(t: Response<String>?) {
                        val keyValuePairs = mutableListOf<KeyValuePair>()
                        val data = t?.body()?.asJsonObjectByJsonElement?.getAsJsonArray("data")
                        data?.forEach {
                            keyValuePairs.add(
                                KeyValuePair(
                                    it.asJsonObject["key"]?.asString,
                                    it.asJsonObject["value"]?.asString
                                )
                            )
                        }
                        // Sorts by the same integer-key rule as the education list, and the "0"
                        // entry is appended last.
                        keyValuePairs.sortBy {
                            it.key?.toIntOrNull() ?: 0
                        }
                        keyValuePairs.add(KeyValuePair("0", "不限"))
                        context.run {
                            register("jobStatus") {
                                MessengerDialog.newSinglePicker(
                                    context,
                                    "请选择求职状态", keyValuePairs
                                )
                                    .addAction("确定") { index, _ ->
                                        onItemClick.invoke(index, keyValuePairs[index])
                                    }
                                    .show()
                            }
                        }
                    }

                    // A list kept from an earlier request takes the same path as a fresh one.
                    override fun onCacheSuccess(response: Response<String>?) = onSuccess(response)

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        context.toastError(response?.getException()?.message)
                    }
                })
        } else {
            dialog.show()
        }
    }

    /**
     * Lets the user pick any openable document. The chosen URI is passed to action as a string.
     */
    fun filePick(activity: Activity, action: Action<String>) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        val ghostFragment = GhostFragment()
        // The shared counter is incremented first, so each pick uses a request code not used by an
        // earlier one.
        ActivityMessenger.sRequestCode++
        ghostFragment.init(ActivityMessenger.sRequestCode, intent) { result: Intent? ->
            //回传选中文件的地址，然后移除临时Fragment
            result?.data?.let { action.onAction(it.toString()) }
            // The helper fragment is removed after every result, including a cancel. action runs
            // only when the result carries a URI.
            activity.fragmentManager.beginTransaction()
                .remove(ghostFragment)
                .commitAllowingStateLoss()
        }
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state, where commit would throw.
        activity.fragmentManager.beginTransaction()
            .add(ghostFragment, GhostFragment::class.java.simpleName)
            .commitAllowingStateLoss()
    }

    /**
     * albumType selects the media kind: 1 is video, 2 is Album.album, and any other value,
     * including the default 0, is images. multipleCount caps the selection size.
     */
    fun albumPick(context: Context, albumType: Int = 0, multipleCount: Int = 1, action: Action<List<AlbumFile>>) {
        // Storage permissions gate the picker the same way they gate downloads. A denial ends
        // silently with no callback.
        if (AndPermission.hasPermissions(
                context,
                Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            realAlbumPick(context, albumType, multipleCount, action)
        } else {
            AndPermission.with(context)
                .runtime()
                .permission(Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE)
                .onGranted {
                    realAlbumPick(context, albumType, multipleCount, action)
                }
                .onDenied {}
                .start()
        }
    }

    /**
     * Chooses one of six Album builders from albumType and multipleCount. Every builder shows
     * three columns with a camera entry, and a cancel does nothing.
     */
    private fun realAlbumPick(
        context: Context, albumType: Int, multipleCount: Int = 1, action: Action<List<AlbumFile>>) {
        when (albumType) {
            1 -> {
                // Only counts above 1 switch to multiple choice. For example, (2, 9) opens
                // Album.album allowing up to 9 items, while counts of 1 or less give single
                // choice.
                if (multipleCount > 1) {
                    Album.video(context)
                        .multipleChoice()
                        .columnCount(3)
                        .selectCount(multipleCount)
                        .camera(true)
                        .onResult {
                            action.onAction(it)
                        }
                        .onCancel {
                        }
                        .start()
                } else {
                    Album.video(context)
                        .singleChoice()
                        .columnCount(3)
                        .camera(true)
                        .onResult {
                            action.onAction(it)
                        }
                        .onCancel {
                        }
                        .start()
                }
            }
            2 -> {
                if (multipleCount > 1) {
                    Album.album(context)
                        .multipleChoice()
                        .columnCount(3)
                        .selectCount(multipleCount)
                        .camera(true)
                        .onResult {
                            action.onAction(it)
                        }
                        .onCancel {
                        }
                        .start()
                } else {
                    Album.album(context)
                        .singleChoice()
                        .columnCount(3)
                        .camera(true)
                        .onResult {
                            action.onAction(it)
                        }
                        .onCancel {
                        }
                        .start()
                }
            }
            else -> {
                if (multipleCount > 1) {
                    Album.image(context)
                        .multipleChoice()
                        .columnCount(3)
                        .selectCount(multipleCount)
                        .camera(true)
                        .onResult {
                            action.onAction(it)
                        }
                        .onCancel {
                        }
                        .start()
                } else {
                    Album.image(context)
                        .singleChoice()
                        .columnCount(3)
                        .camera(true)
                        .onResult {
                            action.onAction(it)
                        }
                        .onCancel {
                        }
                        .start()
                }
            }
        }
    }

    /**
     * Opens an address wheel and returns the picked place as a LocationInfo.
     */
    fun chooseCity(context: Activity, showCountry: Boolean = true, action: (LocationInfo) -> Unit) {
        val picker = AddressPicker(context)
        // true adds the county level. false stops at city, so the listener's county is null and
        // LocationInfo gets null county fields.
        if (showCountry) {
            picker.setAddressMode(AddressMode.PROVINCE_CITY_COUNTY)
        } else {
            picker.setAddressMode(AddressMode.PROVINCE_CITY)
        }
        // When a current location is known, the wheels start on its province, city and the county
        // taken from its country field. Otherwise they start at the picker's default.
        TheLocationManager.getInstance().currentLocation?.apply {
            picker.setDefaultValue(province, city, country)
        }
        picker.setOnAddressPickedListener { province, city, county ->
            action.invoke(
                LocationInfo(
                    province.code,
                    province.name,
                    city?.code,
                    city?.name,
                    county?.code,
                    county?.name
                )
            )
        }
        picker.show()
    }

    fun showMessageInfoDialog(context: Context, content: String, call: (() -> Unit)? = null) {
        // The popup is destroyed on dismiss, so every call builds a new one. A touch outside does
        // not close it, and call is handed to MessageInfoDialog.
        XPopup.Builder(context).setIsDestroyOnDismiss(true)
            .dismissOnTouchOutside(false)
            .asCustom(
                MessageInfoDialog(context, content, call)
            )
            .show()
    }

    /**
     * Returns true only for a non-finishing Activity, or for an android.view.ContextThemeWrapper
     * whose direct base is one. Null, the application context and deeper wrappers all give false.
     */
    fun isActivityRunning(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        if (context is Activity) {
            return !context.isFinishing
        } else if (context is ContextThemeWrapper) {
            val baseContext = context.baseContext
            if (baseContext is Activity) {
                return !baseContext.isFinishing
            }
        }
        return false
    }

    /**
     * 空字符串
     */
    fun String?.parseEmpty(empty: String = ""): String {
        // Null and "" both return the default. A whitespace-only string is returned as it is.
        return if (this.isNullOrEmpty()) {
            empty
        } else {
            this
        }
    }

    /**
     * Each single character outside 0–9 is one match, including '.' and '-'.
     */
    val nonDigitPattern: Pattern = Pattern.compile("[^0-9]")

    /**
     * 性别字符串
     */
    fun String?.parseGender(): String {
        // Only the exact codes "F" and "M" are mapped; the match is case-sensitive. Null becomes
        // "", and any other code passes through unchanged.
        return when (this.parseEmpty()) {
            "F" -> "女"
            "M" -> "男"
            else -> this.parseEmpty()
        }
    }

    /**
     * 工资
     */
    fun String?.parseSalary(): Int {
        // Turns a salary label into a whole number. The result is 0 for null, empty, "不限" or
        // unparseable text.
        if (this.isNullOrEmpty()) {
            return 0
        }
        if (this == "不限") {
            return 0
        } else if (this.endsWith("K")) {
            return this.removeSuffix("K").parseInt()
        } else if (this.endsWith("年")) {
            // The "年" suffix is handled the same way: "3年" gives 3.
            return this.removeSuffix("年").parseInt()
        } else {
            // Each non-digit becomes a space before parsing. "15万" becomes "15 ", and parseFloat
            // trims the space to give 15. Text that does not reduce to one number gives 0.
            return nonDigitPattern.matcher(this).replaceAll(" ").parseInt()
        }
    }

    /**
     * 源需求名称
     */
    fun String?.parseDemand(): String {
        // The three English keys map to entries of Constants.positionDirections. Any other value
        // passes through unchanged, and null or empty gives "".
        if (this.isNullOrEmpty()) {
            return ""
        }
        return when (this) {
            "marketing" -> Constants.positionDirections[1]
            "manage" -> Constants.positionDirections[2]
            "technology" -> Constants.positionDirections[0]
            else -> this
        }
    }

    /**
     * 解析范围 例如薪资
     */
    fun parseRangeLable(min: Int?, max: Int?, unit: String = "K"): String {
        // When either bound is missing or 0, each side gets its own label. For example, (10, null)
        // gives "10K-不限". When both bounds are set, the unit appears once at the end: (10, 20)
        // gives "10-20K".
        return if (min == null || min == 0 || max == null || max == 0) {
            String.format("%s-%s", min.parseRangeLable(unit), max.parseRangeLable(unit))
        } else {
            String.format(
                "%s-%s%s",
                min.parseRangeLable(null),
                max.parseRangeLable(null),
                unit
            )
        }
    }

    /**
     * 解析范围 例如薪资
     */
    fun Int?.parseRangeLable(unit: String? = "K"): String {
        // Null and 0 both mean no limit. A null unit becomes "" through parseEmpty, so 10 with a
        // null unit gives "10".
        return if (this == null || this == 0) {
            "不限"
        } else {
            String.format("%d%s", this, unit.parseEmpty())
        }
    }

    fun String?.parseFloat(): Float {
        // Null and unparseable text give 0.0f instead of throwing.
        return try {
            this?.toFloat() ?: 0.0f
        } catch (e: Exception) {
            0.0f
        }
    }

    fun String?.parseDouble(): Double {
        // Null and unparseable text give 0.0 instead of throwing.
        return try {
            this?.toDouble() ?: 0.0
        } catch (e: Exception) {
            0.0
        }
    }

    /**
     * Lets a prefix ending in 市 be narrowed to one of these four city names when it contains one.
     */
    private val citys = listOf("北京市", "重庆市", "天津市", "上海市")

    /**
     * Extracts a city name from either a hyphen-joined address or a plain address string. Null or
     * empty input gives "".
     */
    fun getCityName(addressCodeName: String?): String? {
        if (addressCodeName.isNullOrEmpty()) {
            return ""
        }
        val addressCodeNames = addressCodeName.split("-")
        if (addressCodeNames.isEmpty()) {
            return ""
        }
        // With a hyphen form of two or more parts, the second part is the city. For example,
        // "广东省-深圳市-南山区" gives "深圳市".
        if (addressCodeNames.size >= 2) {
            return addressCodeNames[1]
        }
        var cityName: String? = null
        // Without hyphens, the city group of the first regex match is used when it is non-empty.
        // The string rules below apply only after that.
        val addressInfo = addressResolution(addressCodeName)
        if (addressInfo.isNotEmpty()) {
            val city = addressInfo[0]["city"]
            if (city.isNullOrEmpty().not()) {
                cityName = city
            }
        }
        if (cityName.isNullOrEmpty()) {
            if (addressCodeName.indexOf("省") != -1) {
                // With both 省 and 市 present, the result is the text after the first 省 through the
                // first 市. Without 市, it is everything after the first 省.
                if (addressCodeName.indexOf("市") != -1) {
                    cityName = addressCodeName.substring(
                        addressCodeName.indexOf("省") + 1,
                        addressCodeName.indexOf("市") + 1
                    )
                } else {
                    cityName = addressCodeName.substring(addressCodeName.indexOf("省") + 1)
                }
            } else if (addressCodeName.indexOf("市") != -1) {
                // With only 市 present, the result is the prefix through the first 市. It is
                // replaced by a name from citys when it contains one.
                cityName = addressCodeName.substring(0, addressCodeName.indexOf("市") + 1)
                if (!cityName.isNullOrEmpty()) {
                    val findName = citys.find { cityName.contains(it) }
                    if (!findName.isNullOrEmpty()) {
                        cityName = findName
                    }
                }
            } else {
                // With neither marker present, the whole string, which is the only part, is
                // returned.
                cityName = addressCodeNames[0]
            }
        }
        return cityName
    }

    /**
     * Splits an address into the named groups province, city, county, town and village. It returns
     * one map per regex match, or an empty list when nothing matches. For example, "浙江省杭州市西湖区"
     * gives 浙江省, 杭州市 and 西湖区, with empty town and village.
     */
    fun addressResolution(address: String): List<MutableMap<String, String>> {
        val regex =
            "(?<province>[^省]+自治区|.*?省|.*?行政区|.*?市)(?<city>[^市]+自治州|.*?地区|.*?行政单位|.+盟|市辖区|.*?市|.*?县)(?<county>[^县]+县|.+区|.+市|.+旗|.+海域|.+岛)?(?<town>[^区]+区|.+镇)?(?<village>.*)"
        val m = Pattern.compile(regex).matcher(address)
        val table = mutableListOf<MutableMap<String, String>>()
        while (m.find()) {
            val item = mutableMapOf<String, String>()
            // An unmatched optional group gives "". The trim removes characters up to and
            // including the space character from both ends.
            item["province"] = m.group("province")?.trim { it <= ' ' } ?: ""
            item["city"] = m.group("city")?.trim { it <= ' ' } ?: ""
            item["county"] = m.group("county")?.trim { it <= ' ' } ?: ""
            item["town"] = m.group("town")?.trim { it <= ' ' } ?: ""
            item["village"] = m.group("village")?.trim { it <= ' ' } ?: ""
            table.add(item)
        }
        return table
    }

    fun String?.parseInt(): Int {
        return try {
            // The value is floored rather than truncated. "12.7" gives 12 and "-1.5" gives -2,
            // while null and unparseable text give 0.
            Math.floor(this?.parseFloat()?.toDouble()?:0.0).toInt()
        } catch (e: Exception) {
            0
        }
    }

    fun String?.parseLong(): Long {
        return try {
            // The double is truncated toward zero. "-1.5" gives -1 and "3.9" gives 3, while
            // unparseable text gives 0.
            this?.toDouble()?.toLong() ?: 0
        } catch (e: Exception) {
            0
        }
    }

    fun String?.appendPlus(): String? {
        return try {
            // Adds a leading plus sign only when no sign is present. "5" becomes "+5", while "-5"
            // and "+5" stay unchanged.
            if ((this?.startsWith("-") == true).not() && (this?.startsWith("+") == true).not()) {
                String.format("+%s", this)
            } else {
                this
            }
        } catch (e: Exception) {
            this ?: ""
        }
    }

    /**
     * Caches the Android ID after the first non-empty read. A null or empty read is retried on the
     * next call, and the getter returns "" until a value is read.
     */
    private var androidId: String? = null
    fun getAndroidId(): String {
        if (androidId.isNullOrEmpty()) {
            androidId = Settings.Secure.getString(
                App.getContext().contentResolver,
                Settings.Secure.ANDROID_ID
            )
        }
        return androidId ?: ""
    }

    /**
     * Returns true only after actually starting the app's launcher activity. When the package or a
     * launcher activity cannot be found, it returns false and starts nothing.
     */
    fun isInstalledPackageAndToStart(context: Context, packageName: String): Boolean {
        val packageContext = getPackageContext(context, packageName)
        val intent = getAppOpenIntentByPackageName(context, packageName)
        return if (packageContext == null || intent == null) {
            false
        } else {
            packageContext.startActivity(intent)
            true
        }
    }

    /**
     * Launches the app when it is found. Otherwise it opens its store page.
     */
    fun openPackage(context: Context, packageName: String) {
        val packageContext = getPackageContext(context, packageName)
        val intent = getAppOpenIntentByPackageName(context, packageName)
        if (packageContext == null || intent == null) {
            goToMarket(context, packageName)
        } else {
            packageContext.startActivity(intent)
        }
    }

    fun goToMarket(context: Context, packageName: String) {
        var uri = Uri.parse("market://details?id=${packageName}")
        var intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a launcher intent pointing at the first matching activity of the package. It returns
     * null when the package has none.
     */
    private fun getAppOpenIntentByPackageName(context: Context, packageName: String): Intent? {
        val pi = context.packageManager
        val resolveIntent = Intent(Intent.ACTION_MAIN, null)
        resolveIntent.setPackage(packageName)
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        // NEW_TASK is required because the intent is started from a package context rather than an
        // Activity, and startActivity throws without it.
        resolveIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        val apps = pi.queryIntentActivities(resolveIntent, PackageManager.MATCH_ALL)
        var className: String? = null
        // Only an activity belonging to the requested package is accepted. The first one found is
        // used.
        for (app in apps) {
            if (app.activityInfo.packageName == packageName) {
                className = app.activityInfo.name
                break
            }
        }
        if (className.isNullOrEmpty()) {
            return null
        }
        resolveIntent.component = ComponentName(packageName, className)
        return resolveIntent
    }

    /**
     * Returns the caller's own context for its own package, a context created for any other
     * installed package, and null when that package is not installed.
     */
    private fun getPackageContext(context: Context, packageName: String): Context? {
        var pkgContext: Context? = context
        if (context.packageName != packageName) {
            pkgContext = try {
                context.createPackageContext(
                    packageName,
                    Context.CONTEXT_IGNORE_SECURITY or Context.CONTEXT_INCLUDE_CODE
                )
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                null
            }
        }
        return pkgContext
    }

    /**
     * Opens the system notification settings for this app. The result comes back to
     * onActivityResult with requestCode.
     */
    fun getHangUpPermission(context: Activity, requestCode: Int) {

        val intent = Intent()
        // From Android O, the screen for PUSH_CHANNEL_ID is opened. Earlier versions use the
        // app-level screen, which takes the package and uid extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.action = Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS
            intent.putExtra(
                Settings.EXTRA_APP_PACKAGE,
                context.applicationContext.packageName
            )
            intent.putExtra(
                Settings.EXTRA_CHANNEL_ID,
                PUSH_CHANNEL_ID
            );
        } else {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra(
                "app_package",
                context.applicationContext.packageName
            )
            intent.putExtra("app_uid", context.applicationInfo.uid)
        }
        context.startActivityForResult(intent, requestCode)
    }

    /**
     * This channel id is shared by showNotify and the settings screen above, so both refer to the
     * same channel.
     */
    val PUSH_CHANNEL_ID = "FT_PUSH_ID"
    val PUSH_CHANNEL_NAME = "moneymaker"
    fun showNotify(context: Context, contentTitle: String, contentText: String) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Recreating a channel that already exists with the same id leaves the existing one in
        // place, so calling this on every notification is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //进行8.0的适配
            val channel = NotificationChannel(
                PUSH_CHANNEL_ID,
                PUSH_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
        }

        val intent = Intent(context, MainActivity::class.java)
        //FLAG_ACTIVITY_CLEAR_TOP 如果你启动一个Activity的时候，这个Activity已经存在，那么这个Activity之上的堆栈上的所有其它的Activity将被销毁。
        intent.addFlags(FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 and FLAG_ONE_SHOT give a pending intent that can be sent only once. The
        // same intent serves as both the tap action and the full-screen intent.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT)
        val ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notification =
            NotificationCompat.Builder(context, PUSH_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher_background)//设置小图标
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                .setContentTitle(contentTitle) //设置通知的标题
                .setContentText(contentText) //设置通知的内容
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSound(ringUri)
                .setContentIntent(pendingIntent) //设置通知的点击事件
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setFullScreenIntent(pendingIntent, true)
        //参数：通知的id（用于在更新通知的内容的时候使用），通知对象
        notificationManager.notify(1000, notification.build())
    }

    /**
     * Random.nextInt(1, 5) excludes 5, so between one and four random name–value pairs are added
     * to header.
     */
    @JvmStatic
    fun <T> appendRandomHeader(header: HttpHeaders) {

        (1..Random.nextInt(1, 5)).forEach {
            header.put(
                Common.randomString(true), Common.randomString(
                    false
                )
            )
        }
    }

    /**
     * 是不是新版本
     */
    @JvmStatic
    fun isNewVersion(version: String?, newVersion: String?): Boolean {
        // A missing current version always counts as outdated. A missing new version never counts
        // as newer. Otherwise newVersion must compare strictly higher.
        if (version.isNullOrEmpty()) {
            return true
        } else {
            if (newVersion.isNullOrEmpty()) {
                return false
            } else {
                return compareVersion(version, newVersion) < 0
            }
        }
    }

    /**
     * if v1 > v2, return 1
    if v1 = v2, return 0
    if v1 < v2, return -1
     */
    private fun compareVersion(v1: String?, v2: String?): Int {
        // Compares dot-separated parts as integers, and every part must parse, since toInt throws
        // otherwise. Examples: "1.10" vs "1.9" gives 1. "1.2" vs "1.2.1" gives -1 because the
        // extra part is positive. "1.2" vs "1.2.0" gives 0 because extra zero parts are ignored.
        if (v1 == v2) {
            return 0
        }
        val versions1 = v1!!.split(".")
        val versions2 = v2!!.split(".")
        var i = 0
        val minLen = Math.min(versions1.size, versions2.size)
        var diff = 0
        while (i < minLen) {
            diff = versions1[i].toInt() - versions2[i].toInt()
            i++
            if (diff != 0) {
                break
            }
        }
        if (diff == 0) {
            for (index in i until versions1.size) {
                if (versions1[index].toInt() > 0) {
                    return 1
                }
            }
            for (index in i until versions2.size) {
                if (versions2[index].toInt() > 0) {
                    return -1
                }
            }
            return 0
        }
        return if (diff > 0) 1 else -1
    }

    /**
     * Both focus flags are switched together. With false, neither a touch nor a focus request can
     * focus the field.
     */
    fun EditText.isEdit(isEdit: Boolean) {
        if (isEdit) {
            this.setFocusable(true)
            this.setFocusableInTouchMode(true)
        } else {
            this.setFocusable(false)
            this.setFocusableInTouchMode(false)
        }
    }

    @JvmStatic
    fun String?.isPasswordValid() = !isNullOrEmpty()

    @JvmStatic
    fun String?.isPhoneValid() = !isNullOrEmpty()

    @JvmStatic
    fun String?.isSmsCodeValid() = !isNullOrEmpty()

    /**
     * Defines the 27 section keys: 26 letters plus "#", which catches everything else.
     */
    val DEFAULT_INDEX = arrayOf(
        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
        "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"
    )

    /**
     * Groups items into sections keyed by the first letter of their index name's pinyin. The
     * output is flat: a header entity for each non-empty section, followed by its items in input
     * order.
     */
    fun <T : PinYinCallback> parsePinYinSection(data: List<T>): List<PinYinSectionEntity<T>> {
        // Every key starts mapped to null, so containsKey below can check whether a letter is one
        // of the 27 keys.
        val groupMap = hashMapOf<String, ArrayList<T>?>(*(DEFAULT_INDEX.map { it to null }.toTypedArray()))
        val result = mutableListOf<PinYinSectionEntity<T>>()
        data.forEach {
            //它的索引名是什么，没有则是null
            val pyIndexName = it.getPyIndexName()
            // Only the first character of the index name is converted. For example, a name
            // starting with 张 has pinyin beginning with Z and lands in section "Z".
            val firstShortName = if (pyIndexName.isNullOrEmpty().not()) {
                //取第一个
                val canFindFirstPinyin = pyIndexName!![0]
                //取该字对应的拼音
                val indexShortName = Pinyin.toPinyin(canFindFirstPinyin)
                    .ifEmpty {
                    null
                }
                // A character with empty pinyin goes to "#".
                if (indexShortName == null) {
                   "#"
                } else {
                    //把该第一个拼音转为大写
                    indexShortName[0].uppercaseChar().toString()
                }
            } else {
                //没有索引名就归入#
                "#"
            }
            // A first letter that is not one of the keys also falls back to "#".
            val indexName = if (groupMap.containsKey(firstShortName)) {
                firstShortName
            } else {
                "#"
            }
            //没有就创建新的
            val items = groupMap[indexName] ?: ArrayList()
            items.add(it)
            //置换队列
            groupMap[indexName] = items
        }
        // The sections follow HashMap iteration order, not the A–Z then # order of DEFAULT_INDEX.
        // Empty sections are skipped.
        groupMap.forEach { (indexName, items) ->
            if (items.isNullOrEmpty().not()) {
                result.add(PinYinSectionEntity(indexName))
                items?.forEach {
                    result.add(PinYinSectionEntity(it))
                }
            }
        }
        return result
    }

    fun getUserRoleByRemote(remote: String): UserRole {
        // Returns the first role whose remote value equals the string. Any unknown value gives
        // Seeker.
        return UserRole.values().firstOrNull { it.remote == remote }
            ?: UserRole.Seeker
    }
}
