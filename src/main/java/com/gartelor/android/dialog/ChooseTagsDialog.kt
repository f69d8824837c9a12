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

    /**
     * Limits growth to 70% of the window height, so long tag lists scroll.
     */
    override fun getMaxHeight(): Int {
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
        // Flexbox wraps the tags into rows instead of a single column.
        tagRecyclerView.layoutManager = FlexboxLayoutManager(context)
        // T extends TextProvider, so the preselected list is handed to the adapter typed as
        // TextProvider. A null list is passed through as null.
        val tagAdapter = ChooseTagAdapter(tags, choosedTags as List<TextProvider>?)
        tagRecyclerView.adapter = tagAdapter
        cancleBtn.setOnClickListener {
            dismiss()
        }
        okBtn.setOnClickListener {
            // The cast is unchecked because of erasure. It holds only if the adapter keeps its
            // selections in an ArrayList of the original T items.
            action.invoke((tagAdapter.chooseTags as ArrayList<T>))
            dismiss()
        }
    }

}
