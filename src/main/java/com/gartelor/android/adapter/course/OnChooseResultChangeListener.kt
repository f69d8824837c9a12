/*
 * Notified by the theory test adapter after each change to the selected answers.
 */
package com.gartelor.android.adapter.course

interface OnChooseResultChangeListener {

    fun onChange()
}
