package com.weldeno.flygonetwork.ui.activity

import android.view.LayoutInflater
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.bean.responseBean.BaseResponse
import com.weldeno.flygonetwork.bean.responseBean.GetDevice
import com.weldeno.flygonetwork.inter.HttpCallBack
import com.weldeno.flygonetwork.net.NetUtil
import com.weldeno.flygonetwork.ui.adapter.UnBindAdapter
import com.weldeno.flygonetwork.utils.confirmHandle
import com.weldeno.flygonetwork.utils.LanguageUtils
import com.weldeno.flygonetwork.utils.ToastUtils
import com.weldeno.flygonetwork.utils.UserModel

import unnamed.EmptyView

class UnBindActivity : BaseActivity() {

    /**
     * Being lazy, the header and listener are attached exactly once, when initView first reads
     * mAdapter.
     */
    val mAdapter: UnBindAdapter by lazy {
        val mAdapter = UnBindAdapter()
        var view = LayoutInflater.from(this).inflate(R.layout.unbind_header_item, null)
        mAdapter.addHeaderView(view)
        view.findViewById<TextView>(R.id.account_number).text = UserModel.userInfo.id

        // The position is captured at click time and only used later, after the dialog's confirm
        // button is pressed.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->

            supportFragmentManager.confirmHandle(
                LanguageUtils.getLanguageString(R.string.app_unbind_confirm),
                onConfirmClickListener = {
                    unbindDevice(position)
                }
            )

        }
        mAdapter
    }

    fun unbindDevice(position: Int) {
        // Both callbacks below call dismissProgress, so the progress shown here is closed on
        // success, on a server error code and on failure.
        showProgress()
        NetUtil.unbindDevice(
            mAdapter.data[position].deviceId,
            object : HttpCallBack<BaseResponse<Any>> {
                override fun onResponse(baseResponse: BaseResponse<Any>) {
                    dismissProgress()
                    if (baseResponse.code == "200") {
                        ToastUtils.show(LanguageUtils.getLanguageString(R.string.app_unbind_success))
                        // The row leaves the list only after a "200" answer, so a rejected or
                        // failed request leaves it unchanged.
                        mAdapter.removeAt(position)
                    } else {
                        ToastUtils.show(baseResponse.message)
                    }
                }

                override fun onFailure(code: Int, message: String) {
                    dismissProgress()
                    ToastUtils.show(message)
                }
            })
    }

    override fun initView() {
        findViewById<TextView>(R.id.comm_title).setText(LanguageUtils.getLanguageString(R.string.app_homeleft_unbind_device))
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

        // The fetch starts after the adapter is attached, because the callback fills mAdapter
        // directly.
        getBindDevice()
    }

    fun getBindDevice() {
        NetUtil.getBindDevice(object : HttpCallBack<BaseResponse<ArrayList<GetDevice>>> {
            override fun onResponse(response: BaseResponse<ArrayList<GetDevice>>?) {
                response ?: return
                if (response.code == "200") {
                    mAdapter.setNewInstance(response.data)
                    // The empty view is set only when the returned list has no entries, showing
                    // the no-bound-device text.
                    if (response.data.isEmpty()) {
                        mAdapter.setEmptyView(EmptyView(this@UnBindActivity, 0, desc = LanguageUtils.getLanguageString(R.string.app_unbind_nobind_device)))
                    }
                } else {
                    ToastUtils.show(response.message)
                }
            }

            override fun onFailure(code: Int, message: String?) {
                // Appending an empty string makes a String from a nullable message, so a null
                // message is shown as the text null.
                ToastUtils.show(message + "")
            }
        })
    }

    override fun getLayout() = R.layout.activity_un_bind
    override fun initData() {
    }
}
