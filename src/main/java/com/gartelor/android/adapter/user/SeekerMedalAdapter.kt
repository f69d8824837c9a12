/*
 * Binds each medal to a row showing its name, its count and a bar whose LinearLayout weight is the
 * medal's share of a total, which setTotalMedalCount must set before rows are bound.
 */
package com.gartelor.android.adapter.user

import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.MedalInfo

class SeekerMedalAdapter :
    BaseQuickAdapter<MedalInfo, BaseViewHolder>(R.layout.item_seeker_medal) {

    /*总徽章数*/
    private var totalMedalCount = 0

    fun setTotalMedalCount(totalMedalCount: Int) {
        this.totalMedalCount = totalMedalCount
    }


    override fun convert(helper: BaseViewHolder, item: MedalInfo) {
        helper.setText(R.id.lableText, item.medalName)
        val count = item.count
        val abilityLine = helper.getView<View>(R.id.abilityLine)
        val layoutParams = abilityLine.layoutParams
        (layoutParams as? LinearLayout.LayoutParams)?.let {

            // A zero total would mean dividing by zero, so the raw count is used as the weight
            // instead.
            if (totalMedalCount == 0) {
                // 所有技能点的数量都是0
                it.weight = count.toFloat() / 1

            } else {
                // For example, a count of 3 out of a total of 12 gives a weight of 0.25.
                it.weight = count.toFloat() / totalMedalCount
            }

        }
        helper.setText(R.id.abilityNumText, count.toString())

    }
}
