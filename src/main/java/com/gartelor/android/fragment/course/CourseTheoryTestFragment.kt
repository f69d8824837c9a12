/*
 * Runs a chapter's theory quiz inside a course detail screen: it fetches an exercise set for the
 * chosen chapter, walks the user through its questions one at a time, submits the answers, and
 * then shows a score with a grid of the answered questions. A chapter comes either from the course
 * chapter tree, where the first entry is picked automatically, or from a ChapterTheoryNotifyEvent.
 * chooseChapter fetches the set, and loadExercisesInfo then chooses between the question pages and
 * the result page. Answers are kept in the chooseUUIDs of each QuestionInfo in
 * courseExercisesInfoDTO; onChange writes them there whenever the option adapter reports a change,
 * and currentQuestionIndex picks which question is shown. Tapping a cell of the result grid
 * reopens that question read-only until the back button returns to the results.
 */
package com.gartelor.android.fragment.course

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.SuperButton
import com.ch.xpopup.XPopup
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.adapter.course.CourseTheoryResultAdapter
import com.gartelor.android.adapter.course.CourseTheoryTestAdapter
import com.gartelor.android.adapter.course.OnChooseResultChangeListener
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.dialog.ExamFullDialog
import com.gartelor.android.entity.ChapterSkillNotifyEvent
import com.gartelor.android.entity.ChapterTheoryNotifyEvent
import com.gartelor.android.entity.CourseExamChapterInfo
import com.gartelor.android.entity.CourseExamThirdInfo
import com.gartelor.android.entity.CourseExercisesInfoDTO
import com.gartelor.android.entity.CourseInfoDTO
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.QuestionInfo
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.CommonKt
import com.gartelor.android.util.upJsonParam
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.gartelor.android.util.CommonKt.parseFloat

class CourseTheoryTestFragment :
    BaseCourseDetailFragment(),
    View.OnClickListener,
    OnChooseResultChangeListener {
    /**
     * Current exercise set. Its question list also stores the answers, because onChange writes
     * each selection into the matching QuestionInfo.
     */
    private var courseExercisesInfoDTO: CourseExercisesInfoDTO? = null
    /**
     * Zero-based position in courseExercisesInfoDTO.question. Every loadExercisesInfo resets it to
     * 0, and reviewing a result sets it to the tapped cell.
     */
    private var currentQuestionIndex: Int = 0
    /**
     * Chapter whose exercises were last requested. It is assigned before the request returns, so
     * skip and retest act on it, and chooseChapter ignores a repeat of the same chapterNo.
     */
    private var chooseChapterInfo: CourseExamThirdInfo? = null

    private lateinit var questionTypeText: TextView
    private lateinit var questionNumberIndexText: TextView
    private lateinit var questionTitleText: TextView
    private lateinit var questionItemRecyclerView: RecyclerView

    private lateinit var scoreText: TextView
    private lateinit var reTestBtn: SuperButton
    private lateinit var skipBtn: SuperButton
    private lateinit var resultRecyclerView: RecyclerView

    private lateinit var nextQuestionBtn: SuperButton
    private lateinit var preQuestionBtn: SuperButton
    private lateinit var submitBtn: SuperButton
    /**
     * Question pages and result page: every place in this class that shows one of them hides the
     * other.
     */
    lateinit var theoryContentLayout: View
    private lateinit var backCardBtn: View
    lateinit var theoryFinishLayout: View
    private lateinit var resultAdapter: CourseTheoryResultAdapter
    private lateinit var mAdapter: CourseTheoryTestAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_course_theory_test
    }

    override fun isHaveEventBus(): Boolean {
        return true
    }

    override fun initView(view: View) {
        questionTypeText = view.findViewById(R.id.questionTypeText)
        questionNumberIndexText = view.findViewById(R.id.questionNumberIndexText)
        questionTitleText = view.findViewById(R.id.questionTitleText)
        questionItemRecyclerView = view.findViewById(R.id.questionItemRecyclerView)
        nextQuestionBtn = view.findViewById(R.id.nextQuestionBtn)
        preQuestionBtn = view.findViewById(R.id.preQuestionBtn)
        submitBtn = view.findViewById(R.id.submitBtn)
        nextQuestionBtn.setOnClickListener(this)
        submitBtn.setOnClickListener(this)
        preQuestionBtn.setOnClickListener(this)

        theoryContentLayout = view.findViewById(R.id.theoryContentLayout)
        scoreText = view.findViewById(R.id.scoreText)
        resultRecyclerView = view.findViewById(R.id.resultRecyclerView)
        skipBtn = view.findViewById(R.id.skipBtn)
        skipBtn.setOnClickListener(this)
        reTestBtn = view.findViewById(R.id.reTestBtn)
        reTestBtn.setOnClickListener(this)
        backCardBtn = view.findViewById(R.id.backCardBtn)
        backCardBtn.setOnClickListener(this)
        theoryFinishLayout = view.findViewById(R.id.theoryFinishLayout)

        questionItemRecyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = CourseTheoryTestAdapter(this)
        questionItemRecyclerView.adapter = mAdapter
        resultAdapter = CourseTheoryResultAdapter()
        // Tapping a result cell opens that question in read-only review. The cell position serves
        // as the question index because the grid holds the same question list.
        resultAdapter.setOnItemClickListener { _, _, position ->
            val questionInfo = resultAdapter.getItem(position) ?: return@setOnItemClickListener
            currentQuestionIndex = position
            loadErrorQuestionView(questionInfo)
        }
        // Six cells per row, so 10 questions fill one full row and four cells of a second row.
        resultRecyclerView.layoutManager = GridLayoutManager(this.context, 6)
        resultRecyclerView.adapter = resultAdapter

        // The content layout stays behind the loading view until the first chapter fetch calls
        // hideLoadingView, showEmptyView or showErrorView.
        showLoadingView(theoryContentLayout)
        super.initView(view)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.skipBtn -> {
                // Hands the current chapter to other subscribers; does nothing before a chapter
                // has been chosen.
                chooseChapterInfo?.let {
                    EventBus.getDefault().post(ChapterSkillNotifyEvent(it))
                }
            }

            R.id.reTestBtn -> {
                // Forces a fresh fetch with isReExam set, which bypasses the same-chapter check in
                // chooseChapter.
                chooseChapterInfo?.let { chooseChapter(it, true) }
            }

            R.id.nextQuestionBtn -> {
                val currentSize = courseExercisesInfoDTO?.question?.size ?: 0
                // Stops at the last question. With 5 questions, index 4 gives 4 + 1 >= 5 and
                // returns; with no set loaded the size is 0, so it always returns.
                if (currentQuestionIndex + 1 >= currentSize) return
                // Moving forward needs a selection on the shown question; moving back does not.
                if (mAdapter.getChooseUUIDs().isEmpty()) {
                    ToastUtils.show("请选择选项")
                    return
                }
                currentQuestionIndex++
                loadQuestionInfo()
            }

            R.id.preQuestionBtn -> {
                if (currentQuestionIndex <= 0) return
                currentQuestionIndex--
                loadQuestionInfo()
            }

            R.id.submitBtn -> {
                // Submission is blocked while any question has no selected option, so finding the
                // first empty one is enough to stop it.
                val unfinishedQuestionInfo = courseExercisesInfoDTO?.question?.firstOrNull {
                    it.chooseUUIDs.isNullOrEmpty()
                }
                if (unfinishedQuestionInfo != null) {
                    ToastUtils.show("还有习题未做额")
                    return
                }
                val questionInfo =
                    if ((courseExercisesInfoDTO != null && courseExercisesInfoDTO!!.question.isNullOrEmpty()) || courseExercisesInfoDTO!!.question!!.size <= currentQuestionIndex)
                        null
                    else
                        courseExercisesInfoDTO!!.question!![currentQuestionIndex]
                // Sends the set id plus one questionId/uuidList pair per question as a JSON body,
                // using PUT on the same endpoint the set was fetched from.
                OkGo.put<LzyResponse<CourseExercisesInfoDTO>>(Constants.courseExercises).upJsonParam(
                    mapOf(
                        "id" to courseExercisesInfoDTO?.id,
                        "answerResult" to courseExercisesInfoDTO?.question?.map { questionInfo ->
                            mapOf("questionId" to questionInfo.id, "uuidList" to questionInfo.chooseUUIDs)
                        })
                )
                    .tag(this)
                    .execute(object : SimpleHttpCallback<LzyResponse<CourseExercisesInfoDTO>>(
                        activity = activity as? BaseActivity
                    ) {
                        override fun onCallSuccess(response: LzyResponse<CourseExercisesInfoDTO>) {
                            // The full-score dialog appears only when both values parse to the
                            // same float; the returned set is loaded either way.
                            response.data?.let { data ->
                                if (data.score.parseFloat() == data.fullScore.parseFloat()) {
                                    XPopup.Builder(requireContext())
                                            .asCustom(
                                                    ExamFullDialog(
                                                            requireContext()
                                                    )
                                            )
                                            .show()
                                }
                                // Reloading resets the index to 0 and lets the returned state
                                // choose between the result page and the question pages.
                                loadExercisesInfo(data)
                            }
                        }
                    })
            }

            R.id.backCardBtn -> {
                // Leaves review mode by returning to the result page; the next loadQuestionInfo
                // hides this button again.
                theoryContentLayout.isVisible = false
                theoryFinishLayout.isVisible = true
            }
        }
    }

    override fun onChange() {
        // The option adapter calls this after each selection change. It copies the adapter's
        // current selection into the shown question, and the size check means an out-of-range
        // index writes nothing.
        courseExercisesInfoDTO?.question?.takeIf { it.size > currentQuestionIndex }?.let {
            it[currentQuestionIndex].chooseUUIDs = mAdapter.getChooseUUIDs()
        }
    }

    override fun loadCourseChapterInfo(data: CourseExamChapterInfo) {
        super.loadCourseChapterInfo(data)
        // The first third-level entry of the first chapter is picked automatically only while no
        // chapter has been chosen yet; a chosen chapter stays as it is.
        val chooseChapterInfo =
            if (this.chooseChapterInfo != null) null
            else if (data.courseChapterTree.isEmpty()
                || data.courseChapterTree[0].thirds.isEmpty()
            )
                null
            else
                data.courseChapterTree[0].thirds[0]
        // Nothing is fetched for an already chosen chapter. The empty view appears only when no
        // chapter has been chosen and the tree offers none.
        if (chooseChapterInfo != null) {
            chooseChapter(chooseChapterInfo)
        } else if (this.chooseChapterInfo == null) {
            showEmptyView()
        }
    }

    private fun chooseChapter(chooseChapterInfo: CourseExamThirdInfo, isReExam: Boolean = false) {
        // Refetches on a retest, on the first choice, or when chapterNo differs; choosing the same
        // chapterNo again does nothing.
        if (isReExam || this.chooseChapterInfo == null || this.chooseChapterInfo!!.chapterNo != chooseChapterInfo.chapterNo) {
            this.chooseChapterInfo = chooseChapterInfo
            OkGo.get<LzyResponse<CourseExercisesInfoDTO>>(Constants.courseExercises)
                .params("chapterId", chooseChapterInfo.chapterId)
                .params("isReExam", isReExam)
                .tag(this)
                .execute(object : SimpleHttpCallback<LzyResponse<CourseExercisesInfoDTO>>(
                    activity = if (isReExam) activity as? BaseActivity else null
                ) {
                    override fun onCallSuccess(response: LzyResponse<CourseExercisesInfoDTO>) {
                        theoryContentLayout.isVisible = true
                        theoryFinishLayout.isVisible = false
                        response.data?.let {
                            // The loading and empty views are driven only by a non-retest fetch,
                            // so a retest leaves them alone.
                            if (!isReExam) {
                                hideLoadingView()
                            }
                            loadExercisesInfo(it)
                        } ?: run {
                            if (!isReExam) {
                                showEmptyView()
                            }
                        }
                    }

                    // On failure the question pages are shown anyway; the error view appears only
                    // for a non-retest fetch.
                    override fun onCallError(errorStr: String?) {
                        super.onCallError(errorStr)
                        theoryContentLayout.isVisible = true
                        theoryFinishLayout.isVisible = false
                        if (!isReExam) {
                            showErrorView(errorStr)
                        }
                    }
                })
        }
    }

    fun loadExercisesInfo(data: CourseExercisesInfoDTO) {
        courseExercisesInfoDTO = data
        currentQuestionIndex = 0
        // 是否做完
        if (data.state == 2) {
            // State 2 opens the result page; any other state starts at the first question.
            theoryContentLayout.isVisible = false
            theoryFinishLayout.isVisible = true
            loadExamResultInfo()
        } else {
            theoryContentLayout.isVisible = true
            theoryFinishLayout.isVisible = false
            loadQuestionInfo()
        }
    }

    private fun loadExamResultInfo() {
        courseExercisesInfoDTO?.let {
            // Fills the grid with the same question list the quiz used, so each cell position
            // matches a question index.
            resultAdapter.setNewData(it.question)
            scoreText.text = it.score
        }
    }

    private fun loadErrorQuestionView(questionInfo: QuestionInfo) {
        theoryContentLayout.isVisible = true
        theoryFinishLayout.isVisible = false
        loadQuestionInfo(questionInfo)
        // Review mode locks the options and hides navigation and submit, leaving only the back
        // button.
        mAdapter.setCanChoose(false)
        preQuestionBtn.isVisible = false
        nextQuestionBtn.isVisible = false
        submitBtn.isVisible = false
        backCardBtn.isVisible = true
    }

    private fun loadQuestionInfo() {
        courseExercisesInfoDTO?.let {
            // Does nothing when the set has no questions or the index is past its end.
            if (!it.question.isNullOrEmpty() && it.question!!.size > currentQuestionIndex) {
                loadQuestionInfo(it.question!![currentQuestionIndex])
            }
        }
    }

    private fun loadQuestionInfo(questionInfo: QuestionInfo) {
        // Type 1 shows the single-choice label, and every other type shows the multiple-choice
        // label.
        questionTypeText.text = if (questionInfo.type == 1) "单选" else "多选"
        val currentSize = courseExercisesInfoDTO?.question?.size ?: 0
        // Shows a one-based position; for example, index 2 of 5 questions reads 3/5.
        questionNumberIndexText.text = String.format("%d/%d", currentQuestionIndex + 1, currentSize)
        questionTitleText.text = questionInfo.title
        mAdapter.loadQuestionInfo(questionInfo)
        // With 3 questions, index 0 hides previous and submit, and index 2 hides next and shows
        // submit, so submit appears only on the last question.
        preQuestionBtn.isGone = currentQuestionIndex == 0
        nextQuestionBtn.isGone = currentQuestionIndex + 1 == currentSize
        submitBtn.isGone = currentQuestionIndex + 1 != currentSize
        backCardBtn.isVisible = false
    }

    override fun loadPageInfo(data: CourseInfoDTO) {
    }

    /**
     * Runs on the main thread when a theory chapter is announced. A null thirdInfo is ignored, and
     * the same chapterNo is not fetched again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChapterNotifyEvent(event: ChapterTheoryNotifyEvent) {
        event.thirdInfo?.let { chooseChapter(it) }
    }

    companion object {
        /**
         * Builds the fragment with the course id in its arguments under the key "id".
         */
        fun newInstance(courseId: String): CourseTheoryTestFragment = CourseTheoryTestFragment().apply {
            arguments = Bundle().apply {
                putString("id", courseId)
            }
            setInflateLazy(true)
        }
    }
}
