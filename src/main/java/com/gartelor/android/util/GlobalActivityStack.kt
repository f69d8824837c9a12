package com.gartelor.android.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.gartelor.android.App
import com.gartelor.android.activity.main.MainActivity

/**
 * The activities alive in the app, oldest first. App registers this object, which keeps the list
 * up to date.
 */
object GlobalActivityStack : Application.ActivityLifecycleCallbacks {
    private val activities = mutableListOf<Activity>()

    /** Finishes every activity, which ends the app's UI. */
    fun finishAll() {
        activities.toList().forEach { it.finish() }
    }

    /** Starts [cls] and finishes every activity that was open before. */
    fun startAndFinishOthers(cls: Class<out Activity>) {
        start(cls, activities.toList())
    }

    /** Starts [cls] and finishes every activity before it except MainActivity. */
    fun startAndFinishOthersExceptMain(cls: Class<out Activity>) {
        start(cls, activities.filter { it !is MainActivity })
    }

    private fun start(cls: Class<out Activity>, toFinish: List<Activity>) {
        val context: Context = activities.lastOrNull { !it.isFinishing } ?: App.getContext()
        val intent = Intent(context, cls)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        toFinish.forEach { it.finish() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
