/*
 * Shows a bottom sheet with an optional title, a cancel control and a list of strings in which one
 * row is drawn in a highlight color. Callers fill a Builder with chained setters and call build,
 * or use buildGender or buildMajors, which wrap a fresh preset Builder in an XPopup custom popup.
 * onCreate reads every Builder field, and a row tap records the new selection, reports it through
 * onItemClick, redraws the rows and closes the sheet.
 */
package com.gartelor.android.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ch.xpopup.XPopup
import com.ch.xpopup.core.BottomPopupView
import com.ch.xpopup.util.XPopupUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R

class BottomListDialog(private val builder: Builder) : BottomPopupView(builder.context) {
    /**
     * Index of the highlighted row. It is copied from the Builder's position in onCreate and
     * compared with each row's adapter position while binding.
     */
    private var selectPosition = 0

    override fun onCreate() {
        super.onCreate()
        val content = findViewById<TextView>(R.id.titleText)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // A null or empty title hides the title view instead of leaving a blank line.
        if (builder.titleText == null || builder.titleText!!.isEmpty()) {
            content.visibility = View.GONE
        } else content.text = builder.titleText
        findViewById<View>(R.id.cancleBtn).setOnClickListener { dismiss() }

        selectPosition = builder.position
        val adapter: BaseQuickAdapter<String, BaseViewHolder> =
            object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_bottom_list, builder.list) {
                override fun convert(helper: BaseViewHolder, item: String) {
                    val textView = helper.getView<TextView>(R.id.itemText)
                    textView.text = item
                    textView.setTextColor(
                        Color.parseColor(
                            if (selectPosition == helper.adapterPosition) "#FC0100" else "#333333"
                        )
                    )
                }
            }
        adapter.setOnItemClickListener { _, _, position ->
            selectPosition = position
            // The callback runs before the redraw and the dismissal, with the index the adapter
            // reported, so a tap on row 1 yields (1, the row 1 string).
            builder.onItemClick?.invoke(position, adapter.getItem(position) as String)
            adapter.notifyDataSetChanged()
            dismiss()
        }
        recyclerView.adapter = adapter
    }

    override fun getMaxHeight(): Int {
        // Caps the sheet at 70% of the window height, for example 700 px for a 1000 px window.
        return (XPopupUtils.getWindowHeight(context) * 0.7f).toInt()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_choose_relationship
    }

    class Builder(val context: Context) {
        lateinit var list: List<String>
        var titleText: String? = null
        var onItemClick: ((Int, String) -> Unit)? = null
        var position: Int = 0

        fun title(title: String): Builder {
            titleText = title
            return this
        }

        fun choosePosition(position: Int): Builder {
            this.position = position
            return this
        }

        fun contentList(list: List<String>): Builder {
            this.list = list
            return this
        }

        fun onItemClick(onItemClick: ((Int, String) -> Unit)): Builder {
            this.onItemClick = onItemClick
            return this
        }

        fun buildGender(onItemClick: ((Int, String) -> Unit)): BottomListDialog {
            return XPopup.Builder(context).asCustom(Builder(context)
                    .title("性别")
                    .contentList(listOf("男", "女"))
                    .choosePosition(-1)
                    .onItemClick(onItemClick).build()) as BottomListDialog
        }


        fun buildMajors(onItemClick: ((Int, String) -> Unit)): BottomListDialog {
            return XPopup.Builder(context).asCustom(Builder(context)
                    .title("学历")
                    .contentList(listOf("博士","硕士", "本科", "大专", "高中", "初中", "小学"))
                    .choosePosition(-1)
                    .onItemClick(onItemClick).build()) as BottomListDialog
        }

        fun build(): BottomListDialog {
            return BottomListDialog(this)
        }

    }
}
