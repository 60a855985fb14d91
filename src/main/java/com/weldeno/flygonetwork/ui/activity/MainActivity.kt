/*
 * Runs the app's main screen, a four-page ViewPager of fragments tied to a TabLayout whose tabs
 * get custom icon-and-title views. initData uses the views that initView looks up, so initView
 * must run first. Leaving the first page while HomeFragment reports no login sends the pager back
 * to page 0 and opens LoginActivity. At startup the screen asks the server for messages and shows
 * them as dialogs. Two back presses within 2000 ms end the process, and an "ext" extra on a new
 * intent can jump to the buy or help page.
 */
package com.weldeno.flygonetwork.ui.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.fm.openinstall.OpenInstall
import com.fm.openinstall.listener.AppWakeUpAdapter
import com.fm.openinstall.model.AppData
import com.google.android.material.tabs.TabLayout
import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.bean.responseBean.BaseResponse
import com.weldeno.flygonetwork.bean.responseBean.Rolling
import com.weldeno.flygonetwork.inter.HttpCallBack
import com.weldeno.flygonetwork.net.NetUtil
import com.weldeno.flygonetwork.ui.fragment.BuyFragment
import com.weldeno.flygonetwork.ui.fragment.HelpFragment
import com.weldeno.flygonetwork.ui.fragment.HomeFragment
import com.weldeno.flygonetwork.ui.fragment.UseFragment
import com.weldeno.flygonetwork.ui.view.CustomViewPager
import com.weldeno.flygonetwork.utils.LanguageUtils
import com.weldeno.flygonetwork.utils.Task
import com.weldeno.flygonetwork.utils.ToastUtils
import com.weldeno.flygonetwork.utils.ViewColorUtils
import com.weldeno.flygonetwork.utils.ViewLayoutUtils
import com.weldeno.flygonetwork.utils.confirmHandle

import kotlin.system.exitProcess

class MainActivity : BaseActivity() {
    var TAG = "MainActivity"
    lateinit var mTabLayout: TabLayout
    lateinit var mViewPager: CustomViewPager
    lateinit var mFragmentList: ArrayList<Fragment>
    lateinit var mTitles: MutableList<String>
    /**
     * Set by the first back press and cleared by the handler's message 1 after 2000 ms; a back
     * press while it is true exits.
     */
    var isExit = false
    /**
     * Passed to OpenInstall.getWakeUp in initView and onNewIntent, and set to null in onDestroy.
     */
    var wakeUpAdapter: AppWakeUpAdapter? = object : AppWakeUpAdapter() {
        override fun onWakeUp(appData: AppData) {
            Log.d("OpenInstall", "getWakeUp : wakeupData = $appData")
            //获取渠道数据
            val channelCode: String? = appData.getChannel()
            //获取绑定数据
            val bindData: String? = appData.getData()
        }
    }
    /**
     * Kept as fields so the page listener can ask about login state and onNewIntent can call
     * buyFragment.switchAdvanved.
     */
    lateinit var homeFragment: HomeFragment
    lateinit var buyFragment: BuyFragment
    lateinit var helpFragment: HelpFragment
    lateinit var icons: Array<Drawable>


    override fun initView() {
        //注册拉取OpenInstall数据
        OpenInstall.getWakeUp(intent, wakeUpAdapter)
        mTabLayout = findViewById(R.id.tabLayout)
        mViewPager = findViewById<CustomViewPager>(R.id.viewPager)
        // The later setShapeSolidRadii call gives the first four radius arguments the dp_30 value
        // and the last four zero.
        ViewColorUtils.setShapeSolidBg(
            mTabLayout,
            ContextCompat.getColor(this, R.color.white),
            ViewLayoutUtils.getDimensionDp(this, R.dimen.dp_15)
        )
        val color = ContextCompat.getColor(this, R.color.white)
        val radius = ViewLayoutUtils.getDimensionDp(this, R.dimen.dp_30).toFloat()
        ViewColorUtils.setShapeSolidRadii(
            mTabLayout,
            color,
            radius,
            radius,
            radius,
            radius,
            0f,
            0f,
            0f,
            0f
        )
    }

    override fun initData() {
        // Index i in mTitles, mFragmentList and icons all describe the same tab, so the three
        // lists must keep the same order.
        mTitles = ArrayList()
        mTitles.add(LanguageUtils.getLanguageString(R.string.home_shouye))
        mTitles.add(LanguageUtils.getLanguageString(R.string.home_daohang))
        mTitles.add(LanguageUtils.getLanguageString(R.string.home_buy))
        mTitles.add(LanguageUtils.getLanguageString(R.string.home_help))


        mFragmentList = java.util.ArrayList()
        homeFragment = HomeFragment()
        mFragmentList.add(homeFragment)
        mFragmentList.add(UseFragment())
        buyFragment = BuyFragment()
        mFragmentList.add(buyFragment)
        helpFragment = HelpFragment()
        mFragmentList.add(helpFragment)

        icons = arrayOf<Drawable>(

            resources.getDrawable(R.drawable.home_bg),
            resources.getDrawable(R.drawable.home_use_bg),
            resources.getDrawable(R.drawable.home_buy_bg),
            resources.getDrawable(R.drawable.home_service_bg)
        )

        // setupWithViewPager makes one tab per adapter page, and the loop below then gives each of
        // them a custom view.
        mViewPager.setAdapter(MyPagerAdapter(supportFragmentManager))
        mTabLayout.setupWithViewPager(mViewPager)

        // The limit equals the page count (4), so every fragment stays alive while the user
        // switches pages.
        mViewPager.setOffscreenPageLimit(mFragmentList.size)//缓存全部页面
        mViewPager.setCurrentItem(0)

        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // For example, a logged-out user selecting page 2 is snapped to page 0 and sent to
                // login. The resulting onPageSelected(0) passes this check, so nothing loops.
                if (!homeFragment.isLogin() && position != 0) {
                    mViewPager.setCurrentItem(0)
                    startActivity(
                        Intent(
                            this@MainActivity,
                            LoginActivity::class.java
                        )
                    )
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

        })

        for (i in mTitles.indices) {
            // The !! relies on setupWithViewPager having already made one tab for each title.
            val tab: TabLayout.Tab = mTabLayout.getTabAt(i)!!
            val view: View =
                LayoutInflater.from(this)
                    .inflate(R.layout.main_fragment_item, mTabLayout, false)
            val tvName: TextView = view.findViewById<TextView>(R.id.name)
            val image: ImageView = view.findViewById<ImageView>(R.id.image)
            image.setImageDrawable(icons[i])
            tvName.text = mTitles[i]
            tab.customView = view
        }
        NetUtil.getDialog(object : HttpCallBack<BaseResponse<List<Rolling>?>?> {
            override fun onResponse(response: BaseResponse<List<Rolling>?>?) {
                // A null response or null data ends the callback with no dialog.
                if (response == null) return
                val data = response.data ?: return
                if (!data.isEmpty()) {
                    // With an empty token, only the first entry is shown, whatever its type. With
                    // a token, each entry of type "1" gets a confirm dialog and each of type "5"
                    // an "i know" dialog. Entries of any other type are skipped.
                    if (TextUtils.isEmpty(Task.engine().userToken)) {
                        showCommonDialog(data[0].messageContent, data[0].description)
                    } else {
                        for (i in data.indices) {
                            val bean = data[i]
                            if (TextUtils.equals("1", bean.type)) {
                                showCommonDialog(bean.messageContent, bean.description)
                            } else if (TextUtils.equals(
                                    "5",
                                    bean.type
                                )
                            ) {
                                showCommonDialog(
                                    bean.messageContent,
                                    bean.description,
                                    false
                                )
                            }
                        }
                    }
                }
            }

            // Failures are ignored, so no dialog appears.
            override fun onFailure(code: Int, message: String?) {
            }

        })
    }

    /**
     * The button text comes from isCommon: confirm when it is true, i_know when it is false.
     * Whatever the choice, the click handler only dismisses the dialog.
     */
    private fun showCommonDialog(
        content: String,
        title: String,
        isCommon: Boolean = true
    ) {
        supportFragmentManager.confirmHandle(
            content,
            if (isCommon) LanguageUtils.getLanguageString(R.string.confirm) else LanguageUtils.getLanguageString(
                R.string.i_know
            ),
            null,
            title,
            true,
            isCommon,
            false
        ) {
            it.dismiss()
        }
    }

    /**
     * Starts false and changes only through setNeedLogin.
     */
    private var isNeedLogin = false
    override fun isNeedLogin(): Boolean {
        return isNeedLogin
    }

    override fun setNeedLogin(needLogin: Boolean) {
        isNeedLogin = needLogin
    }

    override fun getLayout(): Int {
        return R.layout.activity_main
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the back key is handled here. All other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isExit) {
                exitProcess(0)
            }
            isExit = true
            // Queues message 1 to clear isExit after 2000 ms, which makes the second press count
            // only within that window.
            handler!!.sendEmptyMessageDelayed(1, 2000)
            ToastUtils.show(LanguageUtils.getLanguageString(R.string.exit_app))
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Bound to the looper of the thread that builds the activity; the !! throws if that thread has
     * none.
     */
    var handler: Handler? = object : Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                isExit = false
            }
            super.handleMessage(msg)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        wakeUpAdapter = null
        // Dropping pending messages means a queued isExit reset never runs after the activity is
        // destroyed.
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        //获取唤醒数据
        OpenInstall.getWakeUp(intent, wakeUpAdapter)
        val ext = intent.getStringExtra("ext")
        // Setting the current item still goes through the page listener, so a logged-out user ends
        // on page 0 instead. A missing or other ext leaves the page unchanged.
        if (ext == "buy") {
            mViewPager.setCurrentItem(2)
            buyFragment.switchAdvanved()
        } else if (ext == "help") {
            mViewPager.setCurrentItem(3)

        }
    }

    /**
     * Redirects the intent to LoginActivity and stores its first target class name under
     * "className". Both the context and the intent's explicit component must be non-null, or the
     * !! calls throw.
     */
    fun startActivityAfterLogin(intent: Intent, context: Context?) {
        val componentName = ComponentName(context!!, LoginActivity::class.java)
        intent.putExtra("className", intent.component!!.className)
        intent.component = componentName
        super.startActivity(intent)
    }

    fun switchBuyFragment() {
        // This page change also goes through the login check in the page listener.
        mViewPager.setCurrentItem(2);
    }

    /**
     * Serves the fragments already built in mFragmentList by position instead of creating new
     * ones, so the page count follows that list's size (4).
     */
    inner class MyPagerAdapter(fm: FragmentManager?) : FragmentPagerAdapter(
        fm!!
    ) {
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }
    }
}
