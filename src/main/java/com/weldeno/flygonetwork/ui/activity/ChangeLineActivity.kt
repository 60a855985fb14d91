/*
 * Lists server-provided lines in two groups and lets the user switch the active line through a
 * confirm dialog. initView puts a nested list of common lines inside the outer list's header,
 * between two labels. It then calls getList, which fills both lists from one response, and
 * getVpnInfo, which marks the current line. Both adapters are given the same checkedId, both after
 * the current-line fetch and after a successful switch. currName and changeName carry display
 * names from a click into the confirm text and into changeLine's success branch.
 */
package com.weldeno.flygonetwork.ui.activity

import android.graphics.Color
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.bean.responseBean.BaseResponse
import com.weldeno.flygonetwork.bean.responseBean.GetAllLine
import com.weldeno.flygonetwork.bean.responseBean.SwichLine
import com.weldeno.flygonetwork.bean.responseBean.VpnConnMessage
import com.weldeno.flygonetwork.inter.HttpCallBack
import com.weldeno.flygonetwork.net.NetUtil
import com.weldeno.flygonetwork.ui.adapter.SwichLineAdapter
import com.weldeno.flygonetwork.utils.LanguageUtils
import com.weldeno.flygonetwork.utils.ToastUtils
import com.weldeno.flygonetwork.utils.UserModel
import com.weldeno.flygonetwork.utils.ViewColorUtils
import com.weldeno.flygonetwork.utils.ViewLayoutUtils
import com.weldeno.flygonetwork.utils.confirmHandle
import com.weldeno.flygonetwork.utils.getDp

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class ChangeLineActivity : BaseActivity() {
    override fun getLayout(): Int = R.layout.activity_swich_line
    /**
     * Display name of the line marked as current, as "country-location". It stays empty until
     * getVpnInfo succeeds, so a click before that shows an empty old name in the confirm text.
     */
    var currName = ""
    /**
     * Set on every click, but copied into currName only when the switch succeeds. A declined or
     * failed switch leaves currName as it was.
     */
    var changeName = ""
    override fun initData() {
    }

    val headAdapter: SwichLineAdapter by lazy {
        SwichLineAdapter()
    }
    /**
     * This list is not placed in the layout. It is added as a header of swichLineAdapter, so the
     * common lines scroll together with the advanced lines.
     */
    val headRecyclerView: RecyclerView by lazy {
        RecyclerView(this).apply {
            apply {
                layoutManager = LinearLayoutManager(this@ChangeLineActivity)
                adapter = headAdapter
            }
        }
    }
    /**
     * Header views show in the order they are added: common label, nested common list, advanced
     * label. This keeps both groups above the outer list's own rows.
     */
    val swichLineAdapter: SwichLineAdapter by lazy {
        SwichLineAdapter().apply {
            addHeaderView(TextView(this@ChangeLineActivity).apply {
                text = LanguageUtils.getLanguageString(R.string.app_change_common_line)
                setPadding(0, 0, 0, getDp(12))
                textColor = Color.parseColor("#999999")
                textSize = 14f
            })
            addHeaderView(headRecyclerView)
            addHeaderView(TextView(this@ChangeLineActivity).apply {
                text = LanguageUtils.getLanguageString(R.string.app_change_advanced_line)
                setPadding(0, getDp(12), 0, getDp(12))
                textColor = Color.parseColor("#999999")
                textSize = 14f
            })
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.comm_title).setText(LanguageUtils.getLanguageString(R.string.app_change_switch_line))
        ViewColorUtils.setShapeSolidBg(
            findViewById<View>(R.id.search_bg),
            ContextCompat.getColor(this, R.color.color_f3f7fc),
            ViewLayoutUtils.getDimensionDp(this, R.dimen.dp_5)
        )
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@ChangeLineActivity)
            adapter = swichLineAdapter
        }
        // A serviceFlag of "0" blocks switching and shows a single-button notice. Any other value
        // goes on to the switch confirmation.
        swichLineAdapter.setOnItemClickListener { adapter, view, position ->
            if (UserModel.userInfo.serviceFlag == "0") {
                supportFragmentManager.confirmHandle(
                    LanguageUtils.getLanguageString(R.string.app_change_no_switch_line),
                    LanguageUtils.getLanguageString(R.string.app_inknow),
                    isSingle = true
                ) {
                    it.dismiss()
                }
            } else {
                // The cast holds for both adapters because both are filled with GetAllLine items.
                // That is why headAdapter can reuse this same listener.
                val data = adapter.data[position] as GetAllLine
                // For example, country "JP" and location "Tokyo" give "JP-Tokyo", which is shown
                // after currName in the confirm text.
                changeName = "${data.country}-${data.location}"
                supportFragmentManager.confirmHandle(
                    String.format(
                        LanguageUtils.getLanguageString(R.string.app_change_is_switch_line_hint),
                        currName,
                        changeName
                    )
                ) {
                    // Runs only from the dialog's confirm action, so dismissing the dialog sends
                    // no request.
                    changeLine(data.id)
                }
            }
        }
        // The common lines in the nested list switch the same way.
        headAdapter.setOnItemClickListener(swichLineAdapter.getOnItemClickListener())
        getList()
        getVpnInfo()
    }

    private fun changeLine(id: String) {
        // Both callbacks dismiss the progress indicator, whichever way the request ends.
        showProgress()
        NetUtil.swichLine(id, object : HttpCallBack<SwichLine> {
            override fun onResponse(response: SwichLine) {
                dismissProgress()
                if (response.isSuccess()) {
                    currName = changeName
                    // Both adapters take the same id, so the highlight moves in whichever list
                    // holds the chosen line.
                    swichLineAdapter.checkedId = id
                    swichLineAdapter.notifyDataSetChanged()
                    headAdapter.checkedId = id
                    headAdapter.notifyDataSetChanged()
                }
                // The code is checked apart from isSuccess. Codes "003.004" and "014.003" show a
                // dialog whose action opens MainActivity with extra "ext" set to "buy". Code "200"
                // shows the server message in a single-button dialog, and any other code toasts
                // it.
                if (response.code == "003.004" || response.code == "014.003") {
                    supportFragmentManager.confirmHandle(
                        response.message,
                        LanguageUtils.getLanguageString(R.string.confirm),
                        LanguageUtils.getLanguageString(R.string.app_immediately_updata)
                    ) {
                        startActivity<MainActivity>("ext" to "buy")
                    }
                } else if (response.code == "200") {
                    supportFragmentManager.confirmHandle(
                        response.message,
                        isSingle = true
                    ) {
                        it.dismiss()
                    }
                } else {
                    Toast.makeText(this@ChangeLineActivity,response.message,Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(code: Int, message: String?) {
                dismissProgress()
                // A null message shows nothing; the progress indicator has already been dismissed.
                if (message != null) {
                    ToastUtils.show(message)
                }
            }

        })
    }

    /**
     * 获取列表
     */
    fun getList() {
        NetUtil.getAllLines(true, object : HttpCallBack<BaseResponse<ArrayList<GetAllLine>>> {
            override fun onResponse(response: BaseResponse<ArrayList<GetAllLine>>) {
                if (response.code == "200") {
                    val headList = mutableListOf<GetAllLine>()
                    val unHeadList = mutableListOf<GetAllLine>()
                    // Items are split by the first character of their id. For example, "105" goes
                    // to the common list, "230" to the advanced list, and "305" to neither, so it
                    // is dropped.
                    for (item in response.data) {
                        if (item.id.startsWith("1")) {
                            headList.add(item)
                        } else if (item.id.startsWith("2")) {
                            unHeadList.add(item)
                        }
                    }
                    headAdapter.setNewInstance(headList)
                    // The empty-state text is set only when a group has no items, so each list
                    // shows either its rows or its notice.
                    if (headList.isEmpty()) {
                        headAdapter.setEmptyView(TextView(this@ChangeLineActivity).apply {
                            text = LanguageUtils.getLanguageString(R.string.app_change_no_switch_common_line)
                            setPadding(0, 0, 0, getDp(12))
                            textColor = Color.BLACK
                            textSize = 14f
                        })
                    }
                    // Each setNewInstance replaces that adapter's whole list, so calling getList
                    // again does not duplicate rows.
                    swichLineAdapter.setNewInstance(unHeadList)
                    if (unHeadList.isEmpty()) {
                        swichLineAdapter.setEmptyView(TextView(this@ChangeLineActivity).apply {
                            text = LanguageUtils.getLanguageString(R.string.app_change_no_switch_advanced_line)
                            setPadding(0, 0, 0, getDp(12))
                            textColor = Color.BLACK
                            textSize = 14f
                        })
                    }
                } else {
                    // A non-"200" code leaves both lists with whatever they held before and only
                    // toasts the server message.
                    com.weldeno.flygonetwork.utils.ToastUtils.show(response.message)
                }
            }

            override fun onFailure(code: Int, message: String?) {
                if (message != null) {
                    com.weldeno.flygonetwork.utils.ToastUtils.show(message)
                }
            }

        })
    }

    fun getVpnInfo() {
        NetUtil.getVpnMessage(object : HttpCallBack<BaseResponse<VpnConnMessage>> {
            override fun onResponse(response: BaseResponse<VpnConnMessage>) {
                if (response.code == "200") {
                    // The response is stored in UserModel before the current name and id are taken
                    // from its regionConfigDTO.
                    UserModel.saveVpnInfo(response.data)
                    currName =
                        "${response.data.regionConfigDTO.country}-${response.data.regionConfigDTO.location}"
                    // The checked id can arrive before or after getList fills the lists.
                    // notifyDataSetChanged redraws rows either way, so the order of the two
                    // responses does not matter.
                    swichLineAdapter.checkedId = response.data.regionConfigDTO.id
                    swichLineAdapter.notifyDataSetChanged()
                    headAdapter.checkedId = response.data.regionConfigDTO.id
                    headAdapter.notifyDataSetChanged()
                } else {
                    com.weldeno.flygonetwork.utils.ToastUtils.show(response.message)
                }
            }

            override fun onFailure(code: Int, message: String) {
                // Unlike the other failure callbacks, this message is non-null and is always shown
                // after a fixed prefix.
                com.weldeno.flygonetwork.utils.ToastUtils.show("获取连接信息错误" + message)
            }
        })
    }
}
