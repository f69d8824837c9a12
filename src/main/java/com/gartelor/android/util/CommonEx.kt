package com.gartelor.android.util

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.gartelor.android.App
import com.gartelor.android.base.BaseActivity
import com.github.gzuliyujiang.wheelview.contract.TextProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.hjq.toast.ToastUtils
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.random.Random

/**
 * Static helpers (the name Common.kt is taken by object CommonKt, so they live here).
 */
object Common {

    /** An empty list counts as null. */
    @JvmStatic
    fun isNull(list: Collection<*>?): Boolean = list.isNullOrEmpty()

    /** Opens the dialer with the number filled in; nothing happens without a number. */
    fun call(context: Context, phone: String?) {
        if (phone.isNullOrEmpty()) return
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** Full years since a "yyyy-MM-dd" birthday; 0 when it is missing or unreadable. */
    fun getAge(birthday: String?): Int {
        val date = parse(birthday, "yyyy-MM-dd") ?: return 0
        val born = Calendar.getInstance().apply { time = date }
        val now = Calendar.getInstance()
        var age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR)
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH) ||
            (now.get(Calendar.MONTH) == born.get(Calendar.MONTH) &&
                    now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))
        ) age--
        return maxOf(age, 0)
    }

    /**
     * 1 when [date1] is earlier than [date2] (a valid start-end pair, as WorkTimeDataProvider
     * expects), -1 when it is later, 0 when equal or unreadable.
     */
    fun compareDate(date1: String?, date2: String?, pattern: String): Int {
        val d1 = parse(date1, pattern) ?: return 0
        val d2 = parse(date2, pattern) ?: return 0
        return d2.compareTo(d1)
    }

    private fun parse(text: String?, pattern: String) = try {
        if (text.isNullOrEmpty()) null else SimpleDateFormat(pattern, Locale.CHINA).parse(text)
    } catch (e: Exception) {
        null
    }

    /** Hands the point to the installed map apps through Android's chooser. */
    fun showMoreDaohang(context: Context, latitude: Double, longitude: Double) {
        val geo = Intent(Intent.ACTION_VIEW, Uri.parse("geo:$latitude,$longitude?q=$latitude,$longitude"))
        val chooser = Intent.createChooser(geo, "选择导航应用")
        if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }

    /** Saves the bitmap as a JPEG in the cache dir and returns its path; throws when it can't. */
    fun saveBitmap(context: Context, bitmap: Bitmap): String {
        val file = File(context.externalCacheDir ?: context.cacheDir, "${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.path
    }

    /**
     * The directory [path] under the app's files dir, created when missing, ending with "/".
     */
    fun getAutoMkdirsFileParentPath(path: String): String {
        val context = App.getContext()
        val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, path)
        dir.mkdirs()
        return dir.absolutePath + File.separator
    }

    /** 6-12 random characters: letters only when [onlyLetters], else letters and digits. */
    fun randomString(onlyLetters: Boolean): String {
        val chars = ('a'..'z') + ('A'..'Z') + if (onlyLetters) emptyList<Char>() else ('0'..'9').toList()
        return (1..Random.nextInt(6, 13)).map { chars.random() }.joinToString("")
    }
}

fun Context.toast(message: CharSequence?) {
    ToastUtils.show(message)
}

fun Context.toastError(message: String?) {
    ToastUtils.show(if (message.isNullOrEmpty()) "网络错误" else message)
}

/**
 * Runs [create] (which builds and shows a dialog) and keeps the result under [tag], so the caller
 * can show it again through getTagInstances(tag).
 */
fun <T : Any> BaseActivity.register(tag: String, create: () -> T): T {
    val instance = create()
    saveTagInstances(tag, instance)
    return instance
}

/** The text parsed as a JSON object; null when it is not one. */
val String.asJsonObjectByJsonElement: JsonObject?
    get() = try {
        JsonParser.parseString(this).takeIf { it.isJsonObject }?.asJsonObject
    } catch (e: Exception) {
        null
    }

/** The upload answer: data is the stored file's URL. */
class UploadResponse {
    var success: Boolean? = null
    var data: String? = null
}

/**
 * A single-choice list dialog: the action runs with the checked index and item when its button is
 * pressed. Items show TextProvider text, or toString().
 */
class MessengerDialog<T> private constructor(
    private val context: Context,
    private val title: CharSequence,
    private val items: List<T>
) {
    private var actionText: CharSequence = "确定"
    private var action: ((Int, T) -> Unit)? = null

    fun addAction(text: CharSequence, action: (Int, T) -> Unit): MessengerDialog<T> {
        actionText = text
        this.action = action
        return this
    }

    fun show(): Dialog {
        val labels = items.map { (it as? TextProvider)?.provideText() ?: it.toString() }.toTypedArray<CharSequence>()
        var checked = -1
        return AlertDialog.Builder(context)
            .setTitle(title)
            .setSingleChoiceItems(labels, checked) { _, which -> checked = which }
            .setPositiveButton(actionText) { _, _ ->
                if (checked >= 0) action?.invoke(checked, items[checked])
            }
            .show()
    }

    companion object {
        fun <T> newSinglePicker(context: Context, title: CharSequence, items: List<T>) =
            MessengerDialog(context, title, items)
    }
}
