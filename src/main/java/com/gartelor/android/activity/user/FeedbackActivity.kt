/*
 * Collects a feedback text, a contact string and up to nine images, then posts them to the
 * feedback endpoint. initView binds the views, keeps a character counter in step with the text,
 * and sets up a three-column image grid backed by mData, whose last entry is an add-image
 * placeholder while the grid has room. The picker fills the grid and the delete button empties it,
 * and both keep the placeholder in place. submit validates the two fields, shows a loading dialog,
 * uploads any picked image files, and then hands the returned paths to submitContent, which sends
 * the JSON request and closes the screen on success.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.SuperButton
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.adapter.user.FeedbackImageAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.MediaInfo
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.AndroidBug5497Workaround
import com.gartelor.android.util.CommonKt
import com.gartelor.android.util.SimpleTextWatcher
import com.gartelor.android.util.UIStatusBarHelper
import com.gartelor.android.util.upJsonParam
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo

/**
 * 意见反馈
 */
class FeedbackActivity : BaseActivity() {

    private val layoutId = R.layout.activity_feedback

    private lateinit var editText: EditText
    private lateinit var numberText: TextView
    private lateinit var imageRecyclerView: RecyclerView
    private lateinit var connectEditText: EditText
    private lateinit var okBtn: SuperButton

    /**
     * The 200 limit is used here only to build the counter text shown in numberText.
     */
    private val maxLength = 200
    private val maxImageCount = 9
    /**
     * This single placeholder instance is what contains and remove look for in mData, so it must
     * stay the same object for the whole lifetime of the activity.
     */
    private val addImageData = MediaInfo()
    /**
     * Picked images come first and the placeholder comes last while fewer than nine images are
     * held. The adapter shares this list, so every change to it is followed by
     * notifyDataSetChanged.
     */
    private val mData: ArrayList<MediaInfo> = ArrayList()

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, FeedbackActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = layoutId

    override fun initView(savedInstanceState: Bundle?) {
        AndroidBug5497Workaround.assistActivity(this)
        setActivityTitle("意见反馈")

        editText = findViewById(R.id.editText)
        numberText = findViewById(R.id.numberText)
        imageRecyclerView = findViewById(R.id.imageRecyclerView)
        connectEditText = findViewById(R.id.connectEditText)
        okBtn = findViewById(R.id.okBtn)

        okBtn.setOnClickListener {
            submit()
        }

        editText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                setTextCount()
            }
        })

        // The grid starts with only the add tile. Clearing first means the placeholder is never
        // added twice if initView runs again.
        mData.clear()
        mData.add(addImageData)

        imageRecyclerView.layoutManager = GridLayoutManager(this, 3)

        val adapter = FeedbackImageAdapter(mData)
        adapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.addImageBtn) {
                // The picker limit is the number of free slots. For example, with four images
                // already held it receives 9 - 4 = 5.
                CommonKt.albumPick(this@FeedbackActivity, 0, maxImageCount - getCurrentImage()) { result ->
                    val newData = result.map {
                        MediaInfo(it.path)
                    }
                    // Inserting at index 0 keeps the placeholder as the last tile.
                    mData.addAll(0, newData)
                    // With four images held and five picked, the count reaches 9, so the add tile
                    // is removed and no more images can be picked.
                    if (getCurrentImage() >= maxImageCount) {
                        mData.remove(addImageData)
                    }
                    adapter.notifyDataSetChanged()
                }
            } else if (view.id == R.id.deleteBtn) {
                mData.remove(adapter.getItem(position))
                // If the grid was full, the placeholder was removed, so a delete appends it again
                // at the end to restore the add tile.
                if (!mData.contains(addImageData)) {
                    mData.add(addImageData)
                }
                adapter.notifyDataSetChanged()
            }
        }
        imageRecyclerView.adapter = adapter
    }

    /**
     * 提交
     */
    private fun submit() {
        // 验证数据
        if (editText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入内容")
            return
        }
        if (connectEditText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入联系方式")
            return
        }

        // The dialog is hidden on every way out: a failed upload, a successful post and a post
        // error.
        showLoadingDialog()

        // Only entries whose isAddImageType() returns false are kept, and only their mediaPath
        // values are uploaded.
        val images = mData.filter { !it.isAddImageType() }.map { it.mediaPath }

        if (images.isNotEmpty()) {
            CommonKt.uploadFile(this, images) { list ->
                // Fewer paths than images means an upload failed: nothing is sent.
                if (list.size < images.size) {
                    hideLoadingDialog()
                    ToastUtils.show("上传失败")
                    return@uploadFile
                }
                // 提交数据
                submitContent(list)
            }
        } else {
            // 提交数据
            submitContent(null)
        }
    }

    /**
     * 提交
     */
    private fun submitContent(images: List<String>?) {
        // The JSON body carries content, phone and imgPaths. imgPaths is null when no images were
        // picked, and otherwise it holds the list returned by uploadFile.
        OkGo.post<LzyResponse<Boolean>>(Constants.addFeedback).upJsonParam(
            mapOf(
                "content" to editText.text.toString(),
                "phone" to connectEditText.text.toString(),
                "imgPaths" to images
            )
        )
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>() {
                override fun onCallSuccess(response: LzyResponse<Boolean>) {
                    hideLoadingDialog()
                    ToastUtils.show("提交成功")
                    finish()
                }

                override fun onCallError(error: String?) {
                    // The base callback runs first, and then the dialog is hidden. The activity
                    // stays open so the user can submit again.
                    super.onCallError(error)
                    hideLoadingDialog()
                }
            })
    }

    /**
     * 获取已添加的图片数量
     */
    private fun getCurrentImage(): Int = if (mData.contains(addImageData)) mData.size - 1 else mData.size

    /**
     * The counter reads the live text length. For example, 15 typed characters show "15/200" and
     * empty text shows "0/200".
     */
    private fun setTextCount() {
        if (TextUtils.isEmpty(editText.text)) {
            numberText.text = "0/$maxLength"
        } else {
            numberText.text = "${editText.text.toString().length}/$maxLength"
        }
    }

    /**
     * The toolbar lookup is nullable, so the white background and the status-bar padding are
     * skipped when the layout has no toolbar. The translucent and light-mode settings are applied
     * in either case.
     */
    override fun onStatusBarColor() {
        findViewById<View?>(R.id.toolbar)?.let {
            it.setBackgroundColor(Color.WHITE)
            UIStatusBarHelper.setStatusBarHeightWithPadding(it)
        }
        UIStatusBarHelper.translucent(this)
        UIStatusBarHelper.setStatusBarLightMode(this)
    }
}
