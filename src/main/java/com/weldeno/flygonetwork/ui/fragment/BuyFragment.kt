/*
 * Shows the buyable packages in a two-column grid under a header, split into three categories
 * keyed by Commont.SYMBOL1, SYMBOL2 and SYMBOL4 and chosen by three tab views. initData loads
 * every combo with NetUtil.getCombo and sorts the beans into commonList, advanceableList and
 * specialList by their size field. buy() then copies the list for the current symbol into
 * listData, the one list the BuyAdapter holds. Each tab click sets symbol, clears the isSelect
 * flags, calls buy() and asks getSupportInfo to rebuild the header's supported and unsupported
 * lines. The tab handlers dereference the category lists with !!, so initData must have created
 * them first.
 */
package com.weldeno.flygonetwork.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aliya.adapter.DecorAdapter
import com.aliya.adapter.divider.GridBuilder
import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.bean.responseBean.BaseResponse
import com.weldeno.flygonetwork.bean.responseBean.BuyRegionBean
import com.weldeno.flygonetwork.bean.responseBean.BuySupportBean
import com.weldeno.flygonetwork.inter.HttpCallBack
import com.weldeno.flygonetwork.inter.OnReclerViewClickListener
import com.weldeno.flygonetwork.net.NetUtil
import com.weldeno.flygonetwork.ui.activity.HistoryOrderActivity
import com.weldeno.flygonetwork.ui.activity.OrderSwichActivity
import com.weldeno.flygonetwork.ui.adapter.BuyAdapter
import com.weldeno.flygonetwork.utils.AppUtils
import com.weldeno.flygonetwork.utils.Commont
import com.weldeno.flygonetwork.utils.LanguageUtils
import com.weldeno.flygonetwork.utils.ToastUtils
import com.weldeno.flygonetwork.utils.ViewColorUtils
import com.weldeno.flygonetwork.utils.ViewLayoutUtils
import kotlin.jvm.internal.Ref

class BuyFragment : BaseFragment() {
    /**
     * True only between onViewCreated and onDestroyView; initData needs it together with
     * userVisibleHint, so a visibility callback that comes before the views exist starts no load.
     */
    var isCreatView = false

    lateinit var common:TextView
    lateinit var advanved:TextView
    lateinit var special:TextView
    lateinit var headerLinear: LinearLayout

    /**
     * The current category, read by buy() and by the combo response in initData; it starts at
     * SYMBOL1 to match the common tab, which onViewCreated draws as selected.
     */
    var symbol: String = Commont.SYMBOL1
    /**
     * Null until initData first runs; each load replaces them with fresh lists, which the response
     * then fills.
     */
    var advanceableList:ArrayList<BuyRegionBean>? = null
    var specialList:ArrayList<BuyRegionBean>? = null
    var commonList:ArrayList<BuyRegionBean>? = null
    /**
     * The same instance is handed to BuyAdapter below; buy() clears and refills it in place, so
     * the adapter keeps seeing this object.
     */
    var listData:ArrayList<BuyRegionBean>? = null

    lateinit var recycleView: RecyclerView
    lateinit var buyAdapter: BuyAdapter
    lateinit var decorAdapter: DecorAdapter

    var TAG = "BuyFragment"
    /**
     * False by default, matching the CNY button that starts highlighted; the adapter,
     * OrderSwichActivity and handleClick all read it to pick a price.
     */
    var isUSDPay = false
    lateinit var emptyHit:TextView

    lateinit var headerTitle:TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_home_buy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set before initData runs at the end of this method, so a fragment that is already
        // visible loads at once.
        isCreatView = true
        val title = view.findViewById<TextView>(com.aiguo.acgdareturnliapp.R.id.comm_title);
        val back = view.findViewById<ImageView>(com.aiguo.acgdareturnliapp.R.id.back);
        back.visibility = View.GONE
        val rightText = view.findViewById<TextView>(R.id.right_text);
        special = view.findViewById<TextView>(R.id.special);
        emptyHit = view.findViewById(R.id.empty_hit);

        rightText.text = LanguageUtils.getLanguageString(R.string.app_buy_hist_order)
        rightText.setOnClickListener { view ->
            startActivity(Intent(activity,HistoryOrderActivity::class.java))
        }
        title.text = LanguageUtils.getLanguageString(R.string.home_buy)

        common = view.findViewById<TextView>(R.id.common);
        advanved = view.findViewById<TextView>(R.id.advanved);

        var selectColor = ContextCompat.getColor(mActivity, R.color.color_4270fe)
        var unSelectColor = ContextCompat.getColor(mActivity, R.color.transparent)
        var textColorSlect = ContextCompat.getColor(mActivity, R.color.white)

        var dimensionDp = ViewLayoutUtils.getDimensionDp(mActivity, R.dimen.dp_16)
        // The special tab uses this array, so its left corners are rounded; the advanced tab uses
        // rightRadius, and the middle common tab gets radius 0.
        val leftRadius = floatArrayOf(
            dimensionDp.toFloat(), // 左上角 X 方向
            dimensionDp.toFloat(), // 左上角 Y 方向
            0f, 0f,              // 右上角
            0f, 0f,              // 右下角
            dimensionDp.toFloat(), // 左下角 X 方向
            dimensionDp.toFloat()  // 左下角 Y 方向
        )
        val rightRadius = floatArrayOf(
            0f, 0f,              // 左上角
            dimensionDp.toFloat(), // 右上角 X 方向
            dimensionDp.toFloat(), // 右上角 Y 方向
            dimensionDp.toFloat(), // 右下角 X 方向
            dimensionDp.toFloat(), // 右下角 Y 方向
            0f, 0f               // 左下角
        )

        //初始化
        advanved.setTextColor(selectColor)
        // The starting look matches the common click handler: common filled with white text, the
        // other two outlined in the select color.
        common.setTextColor(textColorSlect)
        special.setTextColor(selectColor)
        ViewColorUtils.setShapeSolidBg(common,selectColor,0)
        ViewColorUtils.setShapeStoreBg(advanved, unSelectColor,selectColor,rightRadius)
        ViewColorUtils.setShapeStoreBg(special, unSelectColor,selectColor,leftRadius)

        special.setOnClickListener { view ->
            advanved.setTextColor(selectColor)
            common.setTextColor(selectColor)
            special.setTextColor(textColorSlect)
            ViewColorUtils.setShapeSolidRadii(special, selectColor ,leftRadius)
            ViewColorUtils.setShapeStoreBg(advanved, unSelectColor,selectColor,rightRadius)
            ViewColorUtils.setShapeStoreBg(common, unSelectColor,selectColor,0)
            symbol = Commont.SYMBOL4
            // Clears any row highlight left by an earlier tap, since the row click listener sets
            // isSelect and nothing else resets it.
            for (index in 0 until specialList!!.size) {
                specialList!![index].isSelect = false
            }
            // The grid switches at once, while the header is only refilled when the support
            // request answers; the code is passed as a literal here, whereas initData passes
            // symbol itself.
            buy();
            getSupportInfo("4");

            headerTitle.text = LanguageUtils.getLanguageString(R.string.app_buy_preference_combo)
        }
         
        common.setOnClickListener { view ->
            advanved.setTextColor(selectColor)
            common.setTextColor(textColorSlect)
            special.setTextColor(selectColor)
            ViewColorUtils.setShapeSolidBg(common,selectColor,0)
            ViewColorUtils.setShapeStoreBg(advanved, unSelectColor,selectColor,rightRadius)
            ViewColorUtils.setShapeStoreBg(special, unSelectColor,selectColor,leftRadius)
            symbol = Commont.SYMBOL1
            for (index in 0 until commonList!!.size) {
                commonList!![index].isSelect = false
            }
            buy();
            getSupportInfo("1");

            headerTitle.text =  LanguageUtils.getLanguageString(R.string.app_buy_standard_combo)
        }

        // switchAdvanved repeats the same styling and steps for SYMBOL2 with its own copies of the
        // colors and radii.
        advanved.setOnClickListener { view -> switchAdvanved() }

        // The currency buttons start with CNY filled and USD transparent, in line with isUSDPay
        // being false.
        ViewColorUtils.setShapeSolidBg(
            view.findViewById(R.id.usd),
            ContextCompat.getColor(mActivity, R.color.transparent),
            ViewLayoutUtils.getDimensionDp(mActivity, R.dimen.dp_15))

        ViewColorUtils.setShapeSolidBg(
            view.findViewById(R.id.cny),
            ContextCompat.getColor(mActivity, R.color.color_4270fe),
            ViewLayoutUtils.getDimensionDp(mActivity, R.dimen.dp_15))

        view.findViewById<TextView>(R.id.usd).setOnClickListener {
            isUSDPay = true
            buyAdapter.isUSDPay = isUSDPay
            ViewColorUtils.setShapeSolidBg(
                view.findViewById(R.id.usd),
                ContextCompat.getColor(mActivity, R.color.color_4270fe),
                ViewLayoutUtils.getDimensionDp(mActivity, R.dimen.dp_15))

            ViewColorUtils.setShapeSolidBg(
                view.findViewById(R.id.cny),
                ContextCompat.getColor(mActivity, R.color.transparent),
                ViewLayoutUtils.getDimensionDp(mActivity, R.dimen.dp_15))

            // No data changes here; rebinding every row lets the adapter draw its prices for the
            // new currency flag.
            buyAdapter.notifyDataSetChanged()
        }

        view.findViewById<TextView>(R.id.cny).setOnClickListener {
            isUSDPay = false
            buyAdapter.isUSDPay = isUSDPay

            ViewColorUtils.setShapeSolidBg(
                view.findViewById(R.id.usd),
                ContextCompat.getColor(mActivity, R.color.transparent),
                ViewLayoutUtils.getDimensionDp(mActivity, R.dimen.dp_15))

            ViewColorUtils.setShapeSolidBg(
                view.findViewById(R.id.cny),
                ContextCompat.getColor(mActivity, R.color.color_4270fe),
                ViewLayoutUtils.getDimensionDp(mActivity, R.dimen.dp_15))

            buyAdapter.notifyDataSetChanged()
        }
         
        //recycleview
        recycleView = view.findViewById<RecyclerView>(com.aiguo.acgdareturnliapp.R.id.recyclerView);
        // Two columns; the header is placed by DecorAdapter, not by the layout manager.
        recycleView.setLayoutManager(GridLayoutManager(mActivity, 2))
        recycleView.addItemDecoration(GridBuilder(mActivity)
            .setSpace(20f).setIncludeEdge(false) // 设置边缘是否加间隔
            .build())

        listData = ArrayList()
        buyAdapter = BuyAdapter(listData!!)
        // DecorAdapter puts the header before the BuyAdapter rows, so every adapter position is
        // shifted by headerCount.
        decorAdapter = DecorAdapter(buyAdapter)

        val header = LayoutInflater.from(mActivity).inflate(R.layout.buy_header_item, recycleView, false);

        headerLinear = header.findViewById(R.id.header_linear);
        headerTitle = header.findViewById(R.id.header_title);
        decorAdapter.addHeaderView(header)
        recycleView.adapter = decorAdapter
        buyAdapter.setOnReclerViewClickListener1(object : OnReclerViewClickListener {
            override fun onClick(position: Int) {
                // Positions arrive in the decorated numbering: with one header, position 3 maps to
                // listData index 2.
                val bean: BuyRegionBean? = listData?.get(position - decorAdapter.headerCount)
                // The flag stays set until the tab of this category is clicked again and its loop
                // resets it.
                bean?.isSelect = true
                buyAdapter.notifyDataSetChanged()

                bean?.let {
                    var intent = Intent(activity,OrderSwichActivity::class.java)
                    intent.putExtra("id", it.id)
                    intent.putExtra("price", it.discountPrice)
                    intent.putExtra("usdPrice", it.discountUSDPrice)
                    intent.putExtra("name", it.name)
                    // The extra named symbol carries the bean's size, the same field initData uses
                    // to sort beans into categories.
                    intent.putExtra("symbol", it.size)
                    intent.putExtra("isUSDPay", isUSDPay)

                    Log.e(TAG,"pricePackageId==${it.id}   price==${it.discountPrice}   name==${it.name}   symbol==${it.size}")
                    startActivity(intent)
                }

            }

            override fun onLongClick(position: Int) {

            }
        })
        initData();
    }

    /**
     * Public, so other code can switch tabs; it rebuilds the colors and radii because the locals
     * of onViewCreated are out of reach here.
     */
    fun switchAdvanved() {
        var selectColor = ContextCompat.getColor(mActivity, R.color.color_4270fe)
        var unSelectColor = ContextCompat.getColor(mActivity, R.color.transparent)
        var textColorSlect = ContextCompat.getColor(mActivity, R.color.white)

        var dimensionDp = ViewLayoutUtils.getDimensionDp(mActivity, R.dimen.dp_16)
        val leftRadius = floatArrayOf(
            dimensionDp.toFloat(), // 左上角 X 方向
            dimensionDp.toFloat(), // 左上角 Y 方向
            0f, 0f,              // 右上角
            0f, 0f,              // 右下角
            dimensionDp.toFloat(), // 左下角 X 方向
            dimensionDp.toFloat()  // 左下角 Y 方向
        )
        val rightRadius = floatArrayOf(
            0f, 0f,              // 左上角
            dimensionDp.toFloat(), // 右上角 X 方向
            dimensionDp.toFloat(), // 右上角 Y 方向
            dimensionDp.toFloat(), // 右下角 X 方向
            dimensionDp.toFloat(), // 右下角 Y 方向
            0f, 0f               // 左下角
        )

        advanved.setTextColor(textColorSlect)
        common.setTextColor(selectColor)
        special.setTextColor(selectColor)

        ViewColorUtils.setShapeSolidRadii(advanved, selectColor,rightRadius)
        ViewColorUtils.setShapeStoreBg(special, unSelectColor,selectColor,leftRadius)
        ViewColorUtils.setShapeStoreBg(common, unSelectColor,selectColor,0)
        // After this line, buy() copies advanceableList, and the header asks for code "2".
        symbol = Commont.SYMBOL2
        for (index in 0 until advanceableList!!.size) {
            advanceableList!![index].isSelect = false
        }
        buy();

        getSupportInfo("2");

        headerTitle.text = LanguageUtils.getLanguageString( R.string.app_buy_advanced_combo)
    }

    fun initData() {
        // Runs from onViewCreated and from each setUserVisibleHint(true), so every time a visible
        // fragment with a view appears, the combos are fetched again.
        if (userVisibleHint && isCreatView) {

            // Fresh empty lists replace the old ones before the request, so a tab clicked while
            // the request is in flight shows an empty grid.
            advanceableList = ArrayList<BuyRegionBean>()
            commonList = ArrayList<BuyRegionBean>()
            specialList = ArrayList<BuyRegionBean>()

            // Both callbacks below dismiss the progress, on success and on failure alike.
            showProgress()
            NetUtil.getCombo(object : HttpCallBack<BaseResponse<ArrayList<BuyRegionBean>>> {

                override fun onResponse(baseResponse: BaseResponse<ArrayList<BuyRegionBean>>) {
                    dismissProgress()
                    // The code is compared as the string "200"; on any other code only the message
                    // is toasted and the category lists stay empty.
                    if (TextUtils.equals("200", baseResponse.code)) {
                        if (baseResponse.data != null) {
                            // Emptied again, so a second load that was sent before this answer
                            // arrived does not add its combos next to these.
                            advanceableList?.clear()
                            commonList?.clear()
                            specialList?.clear()
                            baseResponse.data.forEach {
                                // A bean whose size is empty or matches none of the three symbols
                                // goes into no list and is never shown.
                                if (!TextUtils.isEmpty(it.size)){
                                    if (TextUtils.equals(it.size, Commont.SYMBOL2)) {
                                        advanceableList?.add(it);
                                    } else if (TextUtils.equals(it.size, Commont.SYMBOL1)) {
                                        commonList?.add(it)
                                    }else if (TextUtils.equals(it.size,Commont.SYMBOL4)){
                                        specialList?.add(it)
                                    }
                                }
                            }
                            // Shows whichever category symbol currently selects, and requests
                            // the header description of that same category.
                            buy();
                            getSupportInfo(symbol);
                        }
                    } else {
                        ToastUtils.show(baseResponse.message)
                    }
                }

                override fun onFailure(code: Int, message: String) {
                    dismissProgress()
                    ToastUtils.showCenter(message)
                }
            })
        }
    }

    /**
     * size selects the category whose description is requested; the response rebuilds headerLinear
     * from its support and unsupport arrays.
     */
    fun getSupportInfo(size:String) {
        NetUtil.getSupportInfo(size,object : HttpCallBack<BaseResponse<BuySupportBean>> {
            override fun onResponse(response: BaseResponse<BuySupportBean>?) {
                // An answer that arrives after the fragment has been detached is dropped.
                val activity = activity ?: return
                // The header is emptied before the code check, so a non-200 answer leaves it
                // blank, while a failure callback keeps the old lines.
                headerLinear.removeAllViews();
                if (TextUtils.equals("200",response?.code)){
                    response?.data?.let {
                        val supportArray = it.support
                        // The index leaves the first supported line without a top margin; every
                        // later line gets 8dp, the unsupported ones included, e.g. two supported
                        // and one unsupported give margins 0, 8, 8.
                        supportArray?.forEachIndexed { index, item ->
                            var textView = TextView(activity)
                            textView.text = item
                            textView.textSize = AppUtils.sp2px(activity, 4f).toFloat()
                            textView.setTextColor(ContextCompat.getColor(activity, R.color.black))
                            textView.compoundDrawablePadding = AppUtils.dip2px(activity, 8)
                            // Supported lines get icon_done on the left; the unsupported loop
                            // below uses icon_close.
                            ViewLayoutUtils.setDrawableLeft(textView, R.drawable.icon_done)

                            val layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT,

                            )
                            if (index != 0) {
                                layoutParams.topMargin = AppUtils.dip2px(activity, 8)
                            }
                            textView.layoutParams = layoutParams

                            headerLinear.addView(textView)
                        }

                        val unSupportArray = it.unsupport
                        unSupportArray?.forEach {
                            var textView = TextView(activity)
                            textView.text = it
                            textView.textSize = AppUtils.sp2px(activity, 4f).toFloat()
                            textView.setTextColor(ContextCompat.getColor(activity, R.color.black))
                            textView.compoundDrawablePadding = AppUtils.dip2px(activity, 8)
                            ViewLayoutUtils.setDrawableLeft(textView, R.drawable.icon_close)
                            val layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                            )
                            layoutParams.topMargin = AppUtils.dip2px(activity, 8)

                            textView.layoutParams = layoutParams
                            headerLinear.addView(textView)

                        }
                    }


                }else{
                    // Appending "" makes a non-null String for the toast; a null message is
                    // rendered as the text null.
                    ToastUtils.show(response?.message + "")
                }

            }

            override fun onFailure(code: Int, message: String) {
                // On failure the header keeps its previous lines, and the toast puts a fixed label
                // before the message.
                ToastUtils.show("获取套餐描述信息" + message)
            }
        })
    }

    fun buy() {
        // Cleared first; if symbol matches none of the three branches, the grid stays empty and
        // emptyHit keeps its earlier visibility.
        listData?.clear()
        if (TextUtils.equals(Commont.SYMBOL2,symbol)){
            emptyHit.visibility = View.GONE
            listData?.addAll(advanceableList!!)
        }else if(TextUtils.equals(Commont.SYMBOL1,symbol)){
            emptyHit.visibility = View.GONE
            listData?.addAll(commonList!!)
        }else if (TextUtils.equals(Commont.SYMBOL4,symbol)){
            // Only the SYMBOL4 category shows the empty hint, while its list is empty. The other
            // two branches hide it whether or not their list is empty.
            if (specialList!!.isEmpty()){
                // The hint is a separate view, shown next to the header while the grid has no
                // rows.
                emptyHit.visibility = View.VISIBLE
            }else{
                emptyHit.visibility = View.GONE
            }
            listData?.addAll(specialList!!)
        }

        // One full rebind, because the list contents were replaced wholesale.
        buyAdapter.notifyDataSetChanged()
    }

    /**
     * When the fragment becomes visible, a reload follows; initData ignores the call until the
     * view exists, and onViewCreated covers that case by calling initData itself.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            initData()
        }
    }


    override fun onDestroyView() {
        // Cleared before super, so a visibility hint after this point starts no load against
        // released views.
        isCreatView = false
        super.onDestroyView()
    }

    companion object {
        /**
         * A tap on a package row view: that row becomes the choice (lastChoice keeps the one
         * before), with its price in the shown currency, and opens as a row tap does.
         */
        fun handleClick(fragment: BuyFragment, indexTemp: Ref.IntRef, lastChoice: Ref.IntRef, indexTempPrice: FloatArray,
                        activityChoice: Ref.IntRef, activityPrice: FloatArray, view: View) {
            // The position is in the DecorAdapter numbering; getOrNull returns null for the header
            // (0 minus 1 is -1) or for a detached view (NO_POSITION -1 minus 1 is -2), and then
            // the method stops.
            val position = fragment.recycleView.getChildAdapterPosition(view)
            val bean = fragment.listData?.getOrNull(position - fragment.decorAdapter.headerCount) ?: return
            // The caller's previous choice is saved before activityChoice is overwritten; the refs
            // and arrays act as out-values for the caller.
            lastChoice.element = activityChoice.element
            indexTemp.element = position
            activityChoice.element = position
            // Only element 0 of each array is written, with the USD or CNY discount price chosen
            // by isUSDPay and converted to Float.
            indexTempPrice[0] = (if (fragment.isUSDPay) bean.discountUSDPrice else bean.discountPrice).toFloat()
            activityPrice[0] = indexTempPrice[0]
            // Forwards the decorated position to the listener set in onViewCreated, which
            // subtracts headerCount again; with no listener set, nothing opens.
            fragment.buyAdapter.onReclerViewClickListener?.onClick(position)
        }
    }
}
