/*
 * Supplies two linked wheel columns for choosing a work month. The first column runs "至今", then
 * the years from the current year down to 1990, then "1990以前". The second column shows months 1 to
 * 12 for a year, or the single matching label for either end entry. The companion compare checks
 * the order of two stored values: it handles the two labels directly and passes the other values
 * to Common.compareDate with the pattern "yyyy-M".
 */
package com.gartelor.android.dialog

import com.gartelor.android.util.Common
import com.github.gzuliyujiang.wheelpicker.contract.LinkageProvider
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity

class WorkTimeDataProvider : LinkageProvider {

    /**
     * lazy is needed because startValue and endValue are declared below and are still unset while
     * earlier initializers run. Deferring the work until the first provideFirstData call ensures
     * both exist.
     */
    private val firstData: List<String> by lazy {
        val first = arrayListOf(TODAY)
        val startYear = startValue.year
        val endYear = endValue.year
        // 从今年倒序到 1990 年
        if (endYear <= startYear) {
            var currYear = startYear
            while (true) {
                first.add(currYear.toString())
                // The year 1990 is added before the loop stops, and endYear <= startYear
                // guarantees the decrement reaches it.
                if (currYear == endYear) {
                    break
                }
                currYear--
            }
        }
        first.add(AGO)
        return@lazy first
    }

    private val secondNormalMonths = (1..12).map { it.toString() }
    private val secondFirstData = listOf(TODAY)
    private val secondLastData = listOf(AGO)
    /**
     * Taken when the provider is constructed, so the year list reflects that date.
     */
    private val startValue = DateEntity.today()
    private val endValue = DateEntity.target(1990, 12, 31)


    override fun provideFirstData(): List<String> {
        return firstData
    }

    override fun linkageSecondData(firstIndex: Int): List<String> {
        return when {
            firstIndex == 0 -> {
                secondFirstData
            }
            // The last first-column entry is always "1990以前", so its month column carries only
            // that label.
            firstIndex == firstData.size - 1 -> {
                secondLastData
            }
            else -> {
                secondNormalMonths
            }
        }
    }

    override fun linkageThirdData(firstIndex: Int, secondIndex: Int): MutableList<String> {
        return mutableListOf()
    }

    override fun findFirstIndex(firstValue: Any): Int {
        return 0
    }

    override fun findSecondIndex(firstIndex: Int, secondValue: Any): Int {
        return 0
    }

    override fun findThirdIndex(firstIndex: Int, secondIndex: Int, thirdValue: Any): Int {
        return 0
    }

    override fun firstLevelVisible(): Boolean {
        return true
    }

    override fun thirdLevelVisible(): Boolean {
        return false
    }

    companion object {

        private const val TODAY = "至今"
        private const val AGO = "1990以前"

        /**
         * 任一为空返回 false；“至今”和“1990以前”单独处理，其余按 yyyy-M 比较
         */
        fun compare(start: String?, end: String?): Boolean {
            if (start.isNullOrEmpty() || end.isNullOrEmpty()) {
                return false
            }
            // A start of "至今" is accepted only together with an end of "至今".
            if (start == TODAY && end != TODAY) {
                return false
            }
            if (start == AGO && end != AGO) {
                return false
            }
            // Once the start checks pass, any end of "至今" is accepted. For example, ("2019-5",
            // "至今") gives true.
            if (end == TODAY) {
                return true
            }
            // This is reached only when end is also "1990以前", because the earlier check returned
            // false otherwise.
            if (start == AGO) {
                return true
            }
            // Otherwise the result is true only when compareDate returns 1 for the two "yyyy-M"
            // strings.
            return Common.compareDate(start, end, "yyyy-M") == 1
        }

    }

}
