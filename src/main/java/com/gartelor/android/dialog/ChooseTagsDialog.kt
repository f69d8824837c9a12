/*
 * A bottom popup for picking several tags of any TextProvider type, laid out with
 * FlexboxLayoutManager so that tags wrap across rows. showDialog creates and shows the popup, and
 * onCreate hands the full tag list and the optional preselected tags to ChooseTagAdapter. The ok
 * control passes the adapter's chooseTags list to the action and closes the popup. The cancel
 * control closes it without calling the action.
 */
package com.gartelor.android.dialog

import android.content.Context
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ch.xpopup.XPopup
import com.ch.xpopup.core.BottomPopupView
import com.ch.xpopup.util.XPopupUtils
import com.gartelor.android.R
import com.gartelor.android.adapter.main.ChooseTagAdapter
import com.github.gzuliyujiang.wheelview.contract.TextProvider
import com.google.android.flexbox.FlexboxLayoutManager

class ChooseTagsDialog<T : TextProvider>(context: Context, private val tags: List<T>, private val choosedTags: List<T>? = null,private val action: ((ArrayList<T>) -> Unit?)) : BottomPopupView(context) {

    private lateinit var tagRecyclerView: RecyclerView
    private lateinit var cancleBtn: TextView
    private lateinit var okBtn: TextView

    override fun getMaxHeight(): Int {
        // Limits the popup to 70% of the window height, for example 1400 px for a 2000 px window.
        return (XPopupUtils.getWindowHeight(context) * .7f).toInt()
    }


    override fun getImplLayoutId(): Int {
        return R.layout.dialog_choose_tags
    }

    companion object {
        fun <T:TextProvider> showDialog(context: Context, tags: List<T>, choosedTags: List<T>? = null,action: ((ArrayList<T>) -> Unit?)) {
            XPopup.Builder(context).asCustom(ChooseTagsDialog(context, tags, choosedTags,action)).show()
        }
    }

    override fun onCreate() {
        super.onCreate()
        //初始化控件
        cancleBtn = findViewById(R.id.cancleBtn)
        okBtn = findViewById(R.id.okBtn)
        tagRecyclerView = findViewById(R.id.tagRecyclerView)
        tagRecyclerView.layoutManager = FlexboxLayoutManager(context)
        // A null preselected list is passed through as null.
        val tagAdapter = ChooseTagAdapter(tags, choosedTags)
        tagRecyclerView.adapter = tagAdapter
        cancleBtn.setOnClickListener {
            dismiss()
        }
        okBtn.setOnClickListener {
            // chooseTags is read when ok is tapped, so the action gets whatever the adapter holds
            // at that moment.
            action.invoke(tagAdapter.chooseTags)
            dismiss()
        }
    }

}
