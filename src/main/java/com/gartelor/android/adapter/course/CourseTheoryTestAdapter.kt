/*
 * Renders one theory question's answers and tracks the picked answer uuids. loadQuestionInfo
 * resets the adapter for each question, and taps toggle or replace picks and then notify the
 * listener. setCanChoose(false) ignores taps and switches rows to showing each answer's chosen and
 * correct flags from the data.
 */
package com.gartelor.android.adapter.course

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.AnswerInfo
import com.gartelor.android.entity.QuestionInfo

class CourseTheoryTestAdapter(private val listener: OnChooseResultChangeListener) :
    BaseQuickAdapter<AnswerInfo, BaseViewHolder>(R.layout.item_course_theory_test) {

    private var isMutiChoose = true
    /**
     * Picked uuids in order; getChooseUUIDs returns this same list, so callers see later taps.
     */
    private val chooseUUIDs = ArrayList<String>()
    private var canChoose: Boolean = true

    fun setCanChoose(canChoose: Boolean) {
        this.canChoose = canChoose
        notifyDataSetChanged()
    }

    fun getChooseUUIDs(): ArrayList<String> = chooseUUIDs

    fun loadQuestionInfo(questionInfo: QuestionInfo) {

        // Re-enables taps, since a previous question may have been locked for review.
        this.canChoose = true

        // Type 1 gives single choice; any other type gives multiple choice.
        setMutiChoose(questionInfo.type != 1)
        // Picks are copied in, so taps do not change questionInfo.chooseUUIDs.
        setChooseUUIDs(questionInfo.chooseUUIDs)
        setNewData(questionInfo.answerItem)
    }

    init {
        setOnItemClickListener { _, _, position ->

            if (!canChoose) {
                return@setOnItemClickListener
            }

            val answerInfo = getItem(position) ?: return@setOnItemClickListener

            if (isMutiChoose) {
                if (chooseUUIDs.contains(answerInfo.uuid)) {
                    chooseUUIDs.remove(answerInfo.uuid)
                } else {
                    chooseUUIDs.add(answerInfo.uuid)
                }
                notifyItemChanged(position)
            } else {
                // Single choice keeps at most one uuid: tapping B after A leaves only B.
                if (chooseUUIDs.size > 0) {
                    chooseUUIDs.clear()
                }
                chooseUUIDs.add(answerInfo.uuid)
                // The previously chosen row's position is not tracked, so every row is rebound.
                notifyDataSetChanged()
            }
            listener.onChange()
        }
    }

    private fun setMutiChoose(isMutiChoose: Boolean) {
        this.isMutiChoose = isMutiChoose
    }

    override fun convert(helper: BaseViewHolder, item: AnswerInfo) {

        val checker = helper.getView<ImageView>(R.id.checkbox)

        helper.setText(R.id.questionTitleText, item.answer)

        // In review mode the chosen and correct flags come from the answer item, not from
        // chooseUUIDs.
        if (canChoose) {
            checker.setImageResource(
                if (isMutiChoose) R.drawable.selector_course_multi_choose else R.drawable.selector_course_single_choose
            )
            checker.isActivated = chooseUUIDs.contains(item.uuid)
        } else {
            checker.setImageResource(
                if (isMutiChoose) R.drawable.selector_course_multi_choose_for_error else R.drawable.selector_course_single_choose_for_error
            )
            checker.isActivated = item.isIsChoose
            checker.isSelected = item.isIsTrue
        }
    }

    private fun setChooseUUIDs(data: ArrayList<String>?) {
        chooseUUIDs.clear()
        if (!data.isNullOrEmpty()) {
            chooseUUIDs.addAll(data)
        }
    }
}
