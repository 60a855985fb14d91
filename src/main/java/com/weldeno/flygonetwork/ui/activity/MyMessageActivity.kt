/*
 * Shows a titled, vertically scrolling message list backed by a MyMessageAdapter created in
 * initView; initData does nothing.
 */
package com.weldeno.flygonetwork.ui.activity

import androidx.recyclerview.widget.LinearLayoutManager

import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.ui.adapter.MyMessageAdapter
import com.weldeno.flygonetwork.utils.LanguageUtils

import kotlinx.android.synthetic.main.activity_my_message.*

class MyMessageActivity : BaseActivity() {

    override fun initView() {
        comm_title.text= LanguageUtils.getLanguageString(R.string.app_my_message)
        recyclerView.layoutManager=LinearLayoutManager(this)
        myMessageAdapter = MyMessageAdapter()
        recyclerView.adapter=myMessageAdapter
    }

    override fun getLayout()=R.layout.activity_my_message

    override fun initData() {

    }

    // Assigned only in initView; reading it before then throws
    // UninitializedPropertyAccessException.
    lateinit var myMessageAdapter: MyMessageAdapter
}
