/*
 * Extension helpers for Android views: two-digit number padding, rows of equal-width filter
 * buttons added to a MultiLineRadioGroup, styled tag buttons added to a FlexboxLayout, two-way
 * syncing of a ViewPager with a CommonTabLayout, visibility setters and queries, and thin wrappers
 * that pass click and text-change handling to Views. The builders create children with the
 * receiver's context and add them to the receiver in list order. No state is shared between the
 * helpers.
 */
package com.gartelor.android.view

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Space
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.MarginLayoutParamsCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.allen.library.SuperButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.util.CommonKt
import com.gartelor.android.view.layout.dp
import com.gartelor.android.view.layout.match_parent
import com.gartelor.android.view.layout.wrap_content
import com.gartelor.android.view.layout.bold
import com.gartelor.android.view.layout.gravity_center
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.github.gzuliyujiang.wheelview.contract.TextProvider
import com.google.android.flexbox.FlexboxLayout
import com.gartelor.android.util.CommonKt.parseLong

 /**
  * Values below 10 get a leading "0", so 7 becomes "07" while 12 stays "12".
  */
 fun Int.formatTwo():String{
    return if(this<10)  "0$this" else this.toString()
}

/**
 * 动态添加点击筛选
 */
fun <T> MultiLineRadioGroup.appendRadioButtons(
    value: List<T>,
    lineCount: Int = 3,
    isMulti: Boolean = false
): MultiLineRadioGroup {
    // Items are laid out in chunks of lineCount, one LinearLayout row per chunk; with 7 items and
    // lineCount 3 the rows start at index 0, 3 and 6, and the last row holds one button and two
    // Space fillers.
    value.apply {
        var index = 0
        while (index < size) {
            //创建一行的线性布局
            LinearLayout(context).apply row@{
                //横向
                var rowWidth = match_parent
                // Only a positive size is converted as dp; a non-positive sentinel such as
                // match_parent is kept as it is.
                if (rowWidth > 0) {//正数按dp换算
                    rowWidth = rowWidth.dp
                }
                // Width is set first; the next assignment builds new params that read the width
                // back and set the height to 36dp. The first row then gets no top margin and each
                // later row gets 10dp.
                layoutParams = ViewGroup.MarginLayoutParams(rowWidth, layoutParams?.height ?: 0)
                layoutParams = ViewGroup.MarginLayoutParams(layoutParams?.width ?: 0, 36.dp)
                (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin =
                    if (index == 0) (0.dp) else 10.dp
                // Every row gets exactly lineCount cells, whether or not items remain.
                for (lindex in 0 until lineCount) {


                    // A real button is made while items remain; otherwise a Space takes the cell
                    // so the last row's buttons keep the same width as the rows above.
                    if (index + lindex < size) {
                        //新增一个点击
                        if (isMulti) {
                            CheckBox(context).apply {
                                // Width 0 with weight 1 in the LinearLayout params below splits
                                // the row evenly among its cells.
                                layoutParams = ViewGroup.MarginLayoutParams(0, layoutParams?.height ?: 0)
                                var itemHeight = match_parent
                                if (itemHeight > 0) {
                                    itemHeight = itemHeight.dp
                                }
                                layoutParams = ViewGroup.MarginLayoutParams(layoutParams?.width ?: 0, itemHeight)
                                layoutParams = LinearLayout.LayoutParams(
                                    layoutParams.width, layoutParams.height
                                ).apply {
                                    // The earlier params are MarginLayoutParams rather than
                                    // LinearLayout params, so this cast yields null and gravity
                                    // falls back to -1.
                                    gravity = (layoutParams as? LinearLayout.LayoutParams)?.gravity
                                        ?: -1
                                    weight = 1F
                                }
                                // The id is the item's absolute index in value, so a checked
                                // view's id maps straight back to its list position, starting at
                                // 0.
                                id = index + lindex
                                (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                                    // Only column 1 gets 9dp start and end margins; with the
                                    // default lineCount of 3 this puts the gaps on both sides of
                                    // the middle cell.
                                    val margin = if (lindex == 1) {
                                        9.dp
                                    } else {
                                        0.dp
                                    }
                                    MarginLayoutParamsCompat.setMarginStart(it, margin)
                                    MarginLayoutParamsCompat.setMarginEnd(it, margin)
                                }
                                // The check mark is removed, so the selector background and text
                                // color are what show the checked state.
                                buttonDrawable = null
                                // Items implementing TextProvider show provideText(); any other
                                // item shows toString().
                                text =
                                    if (value[index + lindex] is TextProvider) (value[index + lindex] as TextProvider).provideText() else value[index + lindex].toString()
                                textSize = 12F
                                setBackgroundResource(R.drawable.selector_filter_bg)
                                setTypeface(typeface, bold)
                                setTextColor(
                                    ContextCompat.getColorStateList(
                                        context,
                                        R.color.selector_filter_text_color
                                    )
                                )
                                gravity = gravity_center
                                this@row.addView(this)
                            }
                        } else {
                            // The single-choice branch builds a RadioButton with the same size,
                            // id, margins and styling as the CheckBox branch.
                            RadioButton(context).apply {
                                layoutParams = ViewGroup.MarginLayoutParams(0, layoutParams?.height ?: 0)
                                var itemHeight = match_parent
                                if (itemHeight > 0) {
                                    itemHeight = itemHeight.dp
                                }
                                layoutParams = ViewGroup.MarginLayoutParams(layoutParams?.width ?: 0, itemHeight)
                                layoutParams = LinearLayout.LayoutParams(
                                    layoutParams.width, layoutParams.height
                                ).apply {
                                    gravity = (layoutParams as? LinearLayout.LayoutParams)?.gravity
                                        ?: -1
                                    weight = 1F
                                }
                                id = index + lindex
                                (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                                    val margin = if (lindex == 1) {
                                        9.dp
                                    } else {
                                        0.dp
                                    }
                                    MarginLayoutParamsCompat.setMarginStart(it, margin)
                                    MarginLayoutParamsCompat.setMarginEnd(it, margin)
                                }
                                buttonDrawable = null
                                text =
                                    if (value[index + lindex] is TextProvider) (value[index + lindex] as TextProvider).provideText() else value[index + lindex].toString()
                                textSize = 12F
                                setBackgroundResource(R.drawable.selector_filter_bg)
                                setTypeface(typeface, bold)
                                setTextColor(
                                    ContextCompat.getColorStateList(
                                        context,
                                        R.color.selector_filter_text_color
                                    )
                                )
                                gravity = gravity_center
                                this@row.addView(this)
                            }
                        }
                    } else {
                        //补充一个空填充
                        Space(
                            context
                        ).apply {
                            // The filler gets the same weight and margins as a button so the
                            // columns line up; it gets no id and no text.
                            layoutParams = ViewGroup.MarginLayoutParams(0, layoutParams?.height ?: 0)
                            var itemHeight = match_parent
                            if (itemHeight > 0) {
                                itemHeight = itemHeight.dp
                            }
                            layoutParams = ViewGroup.MarginLayoutParams(layoutParams?.width ?: 0, itemHeight)
                            layoutParams = LinearLayout.LayoutParams(
                                layoutParams.width, layoutParams.height
                            ).apply {
                                gravity = (layoutParams as? LinearLayout.LayoutParams)?.gravity
                                    ?: -1
                                weight = 1F
                            }
                            (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                                val margin = if (lindex == 1) {
                                    9.dp
                                } else {
                                    0.dp
                                }
                                MarginLayoutParamsCompat.setMarginStart(it, margin)
                                MarginLayoutParamsCompat.setMarginEnd(it, margin)
                            }
                            this@row.addView(this)
                        }
                    }
                }

                // The row is added to the group only after all its cells are in place.
                this@appendRadioButtons.addView(this)

            }

            // Moves to the first item of the next row.
            index += lineCount
        }
        // Returns the receiver so calls can be chained.
        return this@appendRadioButtons
    }
}

/**
 * 添加标签列表
 */
fun FlexboxLayout.appendTags(tags:List<String>,buider:(SuperButton.()->Unit)?=null){
    // Each string gets its own SuperButton, added in list order.
    tags.apply {
        forEach {
            SuperButton(context).apply {
                var tagWidth = wrap_content
                if(tagWidth>0){//正数按dp换算
                    tagWidth=tagWidth.dp
                }
                // Width stays wrap_content so each tag fits its text; the next line fixes the
                // height at 20dp.
                layoutParams=ViewGroup.MarginLayoutParams(tagWidth, layoutParams?.height ?: 0)
                layoutParams=ViewGroup.MarginLayoutParams(layoutParams?.width ?: 0, 20.dp)
                setPadding(6.dp,paddingTop,6.dp,paddingBottom)
                (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                    // Tags get an 8dp end margin and an 8dp top margin, which space them apart
                    // when the flexbox wraps them onto new lines.
                    MarginLayoutParamsCompat.setMarginEnd(it, 8.dp)
                }
                (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin=8.dp
                text=it
                textSize=10F
                setTextColor(ContextCompat.getColorStateList(context, R.color.colorPrimary))
                setTypeface(typeface,bold)
                // invoke returns Unit, which is non-null, so the default 2-pixel corner radius and
                // light fill are applied only when no builder is passed.
                buider?.invoke(this)?:run{
                    setShapeCornersRadius(2F)
                    setShapeSolidColor(Color.parseColor("#EAF3FF"))
                }
                // Called after the builder or the defaults have set the shape values.
                setUseShape()
                this@appendTags.addView(this)
            }
        }
    }
}

/**
 * viewpager 相关扩展
 */
fun ViewPager.bindCommonTabLayout(tab:CommonTabLayout){
    // Selecting a tab moves the pager to that page; reselecting a tab does nothing.
    tab.setOnTabSelectListener(object : OnTabSelectListener {
        override fun onTabSelect(position: Int) {
            this@bindCommonTabLayout.currentItem = position
        }

        override fun onTabReselect(position: Int) {

        }
    })
    this.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        // Swiping or otherwise changing the page moves the tab selection, completing the two-way
        // link.
        override fun onPageSelected(position: Int) {
            tab.currentTab=position
        }

    })
}
/**
 * textview 针对输入框为整数的显示
 */
fun TextView.formatLong(text: String?){
    // The text is run through parseLong and the resulting number is displayed in its string form.
    this.text= text.parseLong().toString()
}


fun <T>RecyclerView.getQuickAdapter():BaseQuickAdapter<T,BaseViewHolder>?{
    // Returns null when the adapter is not a BaseQuickAdapter; because of type erasure, the
    // element type T is not checked at runtime.
    return this.adapter as? BaseQuickAdapter<T,BaseViewHolder>
}

fun RecyclerView.bindAdapter(adapter: BaseQuickAdapter<*, *>){
    // The empty-state layout is given to the adapter, with this RecyclerView passed as its parent,
    // before the adapter is attached.
    adapter.setEmptyView(R.layout.layout_status_layout_manager_empty_wrap,this)
    this.adapter=adapter
}
/**
 * view隐藏
 */
fun View.hide(isTrue: Boolean=true){
    // hide(false) makes the view visible again.
    this.setVisibility(if(isTrue) View.GONE else View.VISIBLE)
}
fun View.show(isTrue: Boolean=true){
    // show(false) sets the view to GONE, not INVISIBLE.
    this.setVisibility(if(isTrue) View.VISIBLE else View.GONE)
}
fun View.invisible(isTrue: Boolean=true){
    // invisible(false) makes the view visible again.
    this.setVisibility(if(isTrue) View.INVISIBLE else View.VISIBLE)
}
/**
 * True only for VISIBLE; a view that is INVISIBLE or GONE reports false. isShow below is an alias.
 */
val View.isVisible:Boolean
    get() = visibility == View.VISIBLE
val View.isShow:Boolean
    get() = isVisible
val View.isInvisible:Boolean
    get() = visibility == View.INVISIBLE

/**
 * isHide below is an alias for this check.
 */
val View.isGone:Boolean
    get() = visibility == View.GONE
val View.isHide:Boolean
    get() = isGone

/**
 * 点击监听
 */
fun View.onClick(doActionAfterTimes: Int = 1,millisecondInterval: Int=800,
                 action: () -> Unit){
    // Passes the view, the tap count, the interval in milliseconds and the action unchanged to
    // Views.onClick.
    Views.onClick(this,doActionAfterTimes,millisecondInterval,action)
}
/**
 * viewID生成
 */
val View.viewId: Int
    get() {
        // An id already set on the view is returned as it is.
        val id = getId()
        if (id == View.NO_ID) {
            // The generated value is returned but never assigned to the view, so repeated reads on
            // a view with no id can each give a different number. Below API 17 the view's hashCode
            // is returned instead.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                View.generateViewId()
            } else {
                hashCode()
            }
        }
        return id
    }

/**
 * edittext输入监听
 */
fun EditText.textChange(timeout: Int=300,ignoreEmpty:Boolean=false, action: (String) -> Unit){
    // Passes the EditText, the timeout, the ignoreEmpty flag and the callback unchanged to
    // Views.textChange.
    Views.textChange(this,timeout,ignoreEmpty,action)
}
