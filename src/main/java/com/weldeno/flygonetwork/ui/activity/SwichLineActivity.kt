/*
 * Shows the list of lines returned for a symbol and hands the one the user taps back to the
 * caller. initView builds the adapter, gives it the caller's checkedId, attaches it to the
 * RecyclerView, wires the click handler and then calls getList. getList asks
 * NetUtil.getPackageLine for the lines and fills the adapter when the response code is "200",
 * otherwise it toasts the server message. A tap returns result code 100 with the extras
 * "line_name" and "id", then closes the screen.
 */
package com.weldeno.flygonetwork.ui.activity

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.bean.responseBean.BaseResponse
import com.weldeno.flygonetwork.bean.responseBean.GetAllLine
import com.weldeno.flygonetwork.inter.HttpCallBack
import com.weldeno.flygonetwork.net.NetUtil
import com.weldeno.flygonetwork.ui.adapter.SwichLineAdapter
import com.weldeno.flygonetwork.utils.LanguageUtils
import com.weldeno.flygonetwork.utils.ToastUtils
import com.weldeno.flygonetwork.utils.ViewColorUtils
import com.weldeno.flygonetwork.utils.ViewLayoutUtils

class SwichLineActivity : BaseActivity() {
    lateinit var swichLineAdapter: SwichLineAdapter
    override fun initView() {
        findViewById<TextView>(R.id.comm_title).setText(LanguageUtils.getLanguageString(R.string.app_swich_line_title))
        ViewColorUtils.setShapeSolidBg(
            findViewById<View>(R.id.search_bg),
            ContextCompat.getColor(this, R.color.color_f3f7fc),
            ViewLayoutUtils.getDimensionDp(this, R.dimen.dp_5)
        )
        swichLineAdapter = SwichLineAdapter()
        // Reading checkedId here is its first access, so the lazy property pulls it from the
        // launching intent now, or uses an empty string if the extra is absent.
        swichLineAdapter.checkedId = checkedId
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = swichLineAdapter
        swichLineAdapter.setOnItemClickListener { adapter, view, position ->
            var intent = Intent()
            var data = swichLineAdapter.data[position]
            // The name is built as country, a hyphen, then location, e.g. "Japan" and "Tokyo" give
            // "Japan-Tokyo".
            intent.putExtra("line_name", data.country+"-"+data.location)
            intent.putExtra("id", data.id)
            // The result code is 100, not RESULT_OK, so the caller has to test for 100 to read
            // these extras.
            setResult(100, intent)
            finish()

        }
        // This runs after swichLineAdapter is assigned, because the callback writes into that
        // lateinit field.
        getList()

    }

    val symbol: String by lazy {
        intent.getStringExtra("symbol") ?: ""
    }

    val checkedId: String by lazy {
        intent.getStringExtra("checkedId") ?: ""
    }

    fun getList() {
        NetUtil.getPackageLine(symbol, object : HttpCallBack<BaseResponse<ArrayList<GetAllLine>>> {
            override fun onResponse(response: BaseResponse<ArrayList<GetAllLine>>?) {
                // A null response is dropped with no toast, leaving the list as it was.
                response ?: return

                if (response.code == "200") {
                    swichLineAdapter.setNewInstance(response.data)
                } else {
                    ToastUtils.show(response.message)
                }
            }

            override fun onFailure(code: Int, message: String?) {
                ToastUtils.show("获取线路列表" + message)
            }
        })
    }

    override fun getLayout() = R.layout.activity_swich_line

    override fun initData() {
    }
}
