/*
 * A bottom popup that lists the given tags in a vertical RecyclerView through ChooseGroupAdapter
 * and reports the chosen tag when the save control is tapped. showDialog builds and shows the
 * popup in one step. Its default selectPostion of -1 hands the adapter no preselected row.
 */
package com.gartelor.android.dialog

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ch.xpopup.XPopup
import com.ch.xpopup.core.BottomPopupView
import com.ch.xpopup.util.XPopupUtils
import com.gartelor.android.R
import com.gartelor.android.adapter.main.ChooseGroupAdapter

class ChooseGroupDialog(context: Context, private val tags: List<String>,private val selectPostion:Int,private val action: ((Int,String) -> Unit?)) : BottomPopupView(context) {

    private lateinit var tagRecyclerView: RecyclerView

    override fun getPopupHeight(): Int {
        // Fixes the popup at half the window height, for example 800 px for a 1600 px window.
        return (XPopupUtils.getWindowHeight(context) * .5f).toInt()
    }


    override fun getImplLayoutId(): Int {
        return R.layout.dialog_choose_group
    }

    companion object {
        fun showDialog(context: Context, tags: List<String>, selectPostion: Int = -1, action: ((Int,String) -> Unit?)) {
            XPopup.Builder(context).asCustom(ChooseGroupDialog(context, tags,selectPostion, action)).show()
        }
    }

    override fun onCreate() {
        super.onCreate()
        //初始化控件
        tagRecyclerView = findViewById(R.id.tagRecyclerView)
        tagRecyclerView.layoutManager = LinearLayoutManager(context)
        val tagAdapter = ChooseGroupAdapter(tags,selectPostion)
        tagRecyclerView.adapter = tagAdapter
        val saveBtn = findViewById<View>(R.id.saveBtn)
        saveBtn.setOnClickListener {
            // With no selection (-1), save only closes the popup. Otherwise the action gets the
            // selected index and that tag's text.
            if (tagAdapter.selectPosition != -1) {
                action.invoke((tagAdapter.selectPosition),tagAdapter.getItem(tagAdapter.selectPosition)!!)
            }
            dismiss()
        }

    }

}
