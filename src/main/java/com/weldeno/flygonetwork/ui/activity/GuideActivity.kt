/*
 * Shows a three-page onboarding pager of images with localized hints, and a rectangle indicator
 * kept in step with the selected page. A button marks the guide as seen and opens MainActivity.
 */
package com.weldeno.flygonetwork.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.Button

import androidx.viewpager2.widget.ViewPager2

import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.utils.AppUtils
import com.weldeno.flygonetwork.utils.Commont
import com.weldeno.flygonetwork.utils.LanguageUtils
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.RectangleIndicator

import unnamed.GuideAdapter

class GuideActivity : BaseActivity() {
    private var isNeedLogin = false
    override fun isNeedLogin() = isNeedLogin

    override fun setNeedLogin(needLogin: Boolean) {
        this.isNeedLogin = needLogin
    }

    val mAdapter by lazy {
        GuideAdapter()
    }
    override fun initView() {
        val viewPager2 = findViewById<ViewPager2>(R.id.viewPager2)
        // A fresh adapter is built here, and the lazy mAdapter is not the one attached to the
        // pager.
        val adapter = GuideAdapter()
        // Each Pair holds a drawable id and its hint text, one per page.
        adapter.setNewInstance(
            arrayListOf(Pair(R.drawable.img_guide_01, LanguageUtils.getLanguageString(R.string.app_guide_hit1)),
                    Pair(R.drawable.img_guide_02, LanguageUtils.getLanguageString(R.string.app_guide_hit2)),
                    Pair(R.drawable.img_guide_03, LanguageUtils.getLanguageString(R.string.app_guide_hit3)))
        )
        viewPager2.adapter = adapter

        val indicator = findViewById<RectangleIndicator>(R.id.indicator)
        val config = indicator.indicatorConfig
        config.setGravity(IndicatorConfig.Direction.CENTER)
        config.setSelectedWidth(AppUtils.dip2px(this,12))
        config.setNormalWidth(AppUtils.dip2px(this,6))
        config.setRadius(AppUtils.dip2px(this,3))
        config.setHeight(AppUtils.dip2px(this,6))
        config.setMargins(IndicatorConfig.Margins(AppUtils.dip2px(this,6)))
        config.setSelectedColor(Color.parseColor("#4270FE"))
        config.setNormalColor(Color.parseColor("#D9E2FF"))
        // The count of 3 must match the three pages above, or the indicator draws the wrong number
        // of marks.
        indicator.onPageChanged(3, 0)
        // The indicator only moves through this callback, which passes the new position with the
        // same fixed count.
        findViewById<ViewPager2>(R.id.viewPager2).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                findViewById<RectangleIndicator>(R.id.indicator).onPageChanged(3, position)
            }
        })

        findViewById<Button>(R.id.button).setOnClickListener {
            // The flag is written before MainActivity starts, and finish removes the guide from
            // the back stack.
            getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean(Commont.IS_FIRST,false).apply()
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_guide
    }

    override fun initData() {
    }
}
