package com.gartelor.android.util

import com.gartelor.android.App

/**
 * dp -> px
 *
 * @receiver Float
 * @return Int
 */
fun Float.getDp(): Int = getDp2px()

/**
 * sp -> px
 *
 * @receiver Float
 * @return Int
 */
fun Float.getSp(): Int = getSp2px()

/**
 * dp -> px
 *
 * @receiver Int
 * @return Int
 */
fun Int.getDp(): Int = toFloat().getDp()

/**
 * sp -> px
 *
 * @receiver Int
 * @return Int
 */
fun Int.getSp(): Int = toFloat().getSp()

/**
 * dp -> px
 *
 * @receiver Float
 * @return Int
 */
fun Float.getDp2px(): Int = (this * (App.getContext().resources.displayMetrics.density) + 0.5F).toInt()

/**
 * dp -> px
 *
 * @receiver Int
 * @return Int
 */
fun Int.getDp2px(): Int = toFloat().getDp2px()

/**
 * sp -> px
 *
 * @receiver Float
 * @return Int
 */
fun Float.getSp2px(): Int = (this * (App.getContext().resources.displayMetrics.scaledDensity) + 0.5F).toInt()
/**
 * sp -> px
 *
 * @receiver Int
 * @return Int
 */
fun Int.getSp2px(): Int = toFloat().getSp2px()

/**
 * px -> dp
 *
 * @receiver Float
 * @return Int
 */
fun Float.getPx2dp(): Int = (this / (App.getContext().resources.displayMetrics.density) + 0.5F).toInt()

/**
 * px -> dp
 *
 * @receiver Int
 * @return Int
 */
fun Int.getPx2dp(): Int = toFloat().getPx2dp()

/**
 * px -> sp
 *
 * @receiver Float
 * @return Int
 */
fun Float.getPx2sp(): Int = (this / (App.getContext().resources.displayMetrics.scaledDensity) + 0.5F).toInt()

/**
 * px -> sp
 *
 * @receiver Int
 * @return Int
 */
fun Int.getPx2sp(): Int = toFloat().getPx2sp()
