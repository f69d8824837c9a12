/*
 * Supplies two linked wheel columns for a salary range picker, with the third column hidden and
 * empty. The first column holds "不限" and then 1 to 99 with the suffix. The second column holds
 * "不限" and then every value above the first choice, up to 100. Every find*Index returns 0, so the
 * wheels start on their first entries.
 */
package com.gartelor.android.dialog

import com.github.gzuliyujiang.wheelpicker.contract.LinkageProvider

class SalaryDataProvider(private val suffix: String = "K") : LinkageProvider {

    private val MAX = 100

    override fun provideFirstData(): MutableList<String> {
        val first = arrayListOf<String>("不限")
        // until excludes MAX, so the list has 100 entries and index i shows value i. For example,
        // index 5 is "5K".
        for (i in 1 until MAX) {
            val value = String.format("%d%s", i, suffix)
            first.add(value)
        }
        return first
    }

    override fun linkageSecondData(firstIndex: Int): MutableList<String> {
        // Index 0 is "不限" in the first column, so the upper bound can only be "不限" too.
        if (firstIndex == 0 || firstIndex == MAX) {
            return mutableListOf("不限")
        }
        val second = mutableListOf<String>()
        second.add("不限")
        // Because firstIndex equals the chosen number, the range starts one above it. firstIndex 5
        // gives "不限", "6K" … "100K", and firstIndex 99 gives "不限", "100K".
        for (i in firstIndex + 1..MAX) {
            val value = String.format("%d%s", i, suffix)
            second.add(value)
        }
        return second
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

}
