/*
 * Shows addresses in a vertical list, with a toolbar button that opens the address creation
 * screen. It also offers a static entry point that opens the list through a headless GhostFragment
 * and runs a callback when a result comes back. choose() adds that fragment under its class simple
 * name and hands it the intent along with a newly incremented request code. On a non-null result
 * the caller's action runs. The fragment is then detached in both cases.
 */
package com.gartelor.android.activity.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.allen.library.SuperButton
import com.gartelor.android.R
import com.gartelor.android.adapter.user.AddressAdapter
import com.gartelor.android.base.BaseListActivity
import com.gartelor.android.util.messenger.ActivityMessenger
import com.gartelor.android.util.messenger.GhostFragment
import com.gartelor.android.util.messenger.putExtras

class AddressListActivity : BaseListActivity() {

    override fun getLayoutId(): Int
        = R.layout.activity_address_list

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setActivityTitle("请选择工作地址")
        // Both buttons are lateinit and are only bound here, so they must be found before any
        // listener or text is set on them.
        saveBtn = findViewById(R.id.saveBtn)
        tvBarRightBtn = findViewById(R.id.tvBarRightBtn)
        tvBarRightBtn.text = "添加地址"
        tvBarRightBtn.visibility = View.VISIBLE
        tvBarRightBtn.setOnClickListener {
            CreateAddressActivity.start(this)
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        // A new AddressAdapter is created each time the view is set up, and nothing is passed into
        // it.
        recyclerView.adapter = AddressAdapter()

        saveBtn.setOnClickListener {
        }

    }


    companion object {
        /**
         * The intent carries no extras, so the list screen starts with no preselected address.
         */
        fun choose(context: Activity, action: () -> Unit) {
            val intent = Intent(context, AddressListActivity::class.java).putExtras(
                *arrayOf()
            )
            GhostFragment().also {
                // The fragment removes itself once a result has been delivered
                it.init(++ActivityMessenger.sRequestCode, intent) { result ->
                    if (result != null) {
                        action.invoke()
                    }
                    // Removal sits outside the null check, so a cancelled or empty result also
                    // detaches the fragment.
                    context.fragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
                }
            }.let {
                // commitAllowingStateLoss lets the add go through even if the calling activity has
                // already saved its state, where a plain commit would throw.
                context.fragmentManager.beginTransaction().add(it, GhostFragment::class.java.simpleName).commitAllowingStateLoss()
            }
        }
    }

    private lateinit var saveBtn: SuperButton
    private lateinit var tvBarRightBtn: TextView
}
