/*
 * Drives the form for publishing a live broadcast. Clicks on the date and time rows open wheel
 * pickers, and each picker writes its choice back into the matching text view. The pickers are
 * built lazily on the first click, which comes after initView has assigned the text views they
 * write into. The course-type group decides whether the date and time block is shown.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.SuperButton
import com.gartelor.android.R
import com.gartelor.android.adapter.user.CompanyEditAlbumAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.util.AndroidBug5497Workaround
import com.gartelor.android.util.UIStatusBarHelper
import com.github.gzuliyujiang.wheelpicker.DatePicker
import com.github.gzuliyujiang.wheelpicker.TimePicker
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.github.gzuliyujiang.wheelpicker.entity.TimeEntity
import com.github.gzuliyujiang.wheelpicker.impl.UnitDateFormatter
import com.github.gzuliyujiang.wheelpicker.impl.UnitTimeFormatter

/**
 *  @描述：个人直播间发布直播
 */
class CreateLiveActivity : BaseActivity(), View.OnClickListener{


    /**
     * This block holds the date and time rows and is shown only while liveTab1 is checked.
     */
    private lateinit var chooseTimeLayout: View

    private lateinit var courseTypeGroup: RadioGroup
    private lateinit var dateText: TextView
    private lateinit var dateBtn: LinearLayout
    private lateinit var timeText: TextView
    private lateinit var timeBtn: LinearLayout
    private lateinit var liveNameEt: EditText
    private lateinit var videoCoverRecyclerView: RecyclerView
    private lateinit var okBtn: SuperButton


    /** 年-月-日选择器  */
    private val monthDayPicker: DatePicker by lazy {
        val picker = DatePicker(this)
        val wheelLayout = picker.wheelLayout
        wheelLayout.setDateMode(0)
        wheelLayout.setDateFormatter(UnitDateFormatter())
        // Only dates from today up to one year ahead can be picked.
        wheelLayout.setRange(DateEntity.today(), DateEntity.yearOnFuture(1))
        // The year is left out of the label, so picking month 3, day 7 shows 3月7日.
        picker.setOnDatePickedListener { year: Int, month: Int, day: Int ->
            dateText.text = String.format("%d月%d日", month, day)
        }
        picker
    }

    /** 时-分选择器  */
    private val hourMinPicker: TimePicker by lazy {
        val picker = TimePicker(this)
        val wheelLayout = picker.wheelLayout
        wheelLayout.setTimeMode(0)
        wheelLayout.setTimeFormatter(UnitTimeFormatter())
        // The wheels start on the current time.
        wheelLayout.setDefaultValue(TimeEntity.now())
        wheelLayout.setResetWhenLinkage(false)
        // Hour and minute are printed without padding, so hour 9 with minute 5 shows as 9:5; the
        // third value is ignored.
        picker.setOnTimePickedListener { hour: Int, minute: Int, _: Int ->
            timeText.text = String.format("%d:%d", hour, minute)
        }
        picker
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_create_live
    }

    override fun initView(savedInstanceState: Bundle?){
        AndroidBug5497Workaround.assistActivity(this)
        setActivityTitle("我的直播")
        chooseTimeLayout = findViewById(R.id.chooseTimeLayout)
        courseTypeGroup = findViewById(R.id.courseTypeGroup)
        dateText = findViewById(R.id.dateText)
        dateBtn = findViewById(R.id.dateBtn)
        dateBtn.setOnClickListener(this)
        timeText = findViewById(R.id.timeText)
        timeBtn = findViewById(R.id.timeBtn)
        timeBtn.setOnClickListener(this)
        liveNameEt = findViewById(R.id.liveNameEt)
        videoCoverRecyclerView = findViewById(R.id.videoCoverRecyclerView)
        okBtn = findViewById(R.id.okBtn)

        // Checking liveTab1 shows the date and time rows. Any other id hides them with GONE, so
        // they take no space.
        courseTypeGroup.setOnCheckedChangeListener { _, checkedId ->
            chooseTimeLayout.visibility = if(checkedId == R.id.liveTab1) View.VISIBLE else View.GONE
        }

        // Covers are laid out three per row.
        videoCoverRecyclerView.layoutManager = GridLayoutManager(this, 3)
        // The adapter is given a new, empty list, so no existing covers are loaded here.
        videoCoverRecyclerView.adapter = CompanyEditAlbumAdapter(ArrayList(), 1, 0, false)

    }


    override fun onClick(v: View?) {
        // A null view maps to 0, which matches no branch, so the click is ignored.
        when(v?.id ?: 0){
            R.id.dateBtn -> {
                // The first click builds the picker, and later clicks reuse the same instance.
                monthDayPicker.show()
            }
            R.id.timeBtn -> {
                hourMinPicker.show()
            }
        }
    }

    override fun onStatusBarColor() {
        // The toolbar is styled only if the layout has one. It gets a white background and top
        // padding equal to the status bar height, so its content sits below the translucent bar.
        findViewById<View>(R.id.toolbar)?.let {
            it.setBackgroundColor(Color.WHITE)
            UIStatusBarHelper.setStatusBarHeightWithPadding(it)
        }
        UIStatusBarHelper.translucent(this)
        UIStatusBarHelper.setStatusBarLightMode(this)
    }

    companion object{

        /**
         * Opens the screen with no extras.
         */
        fun start(context: Context){
            val intent = Intent(context, CreateLiveActivity::class.java)
            context.startActivity(intent)
        }
    }
}
