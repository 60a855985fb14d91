/*
 * Builds a side menu screen that shows the user's id and plan status, lists seven menu entries,
 * and opens another screen when an entry is tapped. initView fills a list of HomeLeftBean items
 * with localized names and icons and gives it to HomeLeftAdapter. It then registers a click
 * listener that finds the target screen by comparing the tapped item's name with the same
 * localized strings. initData calls getVpnInfo, which reads UserModel.userInfo to pick the plan
 * label and decide whether no_vip is shown. Both purchase controls start MainActivity with extra
 * "ext" set to "buy".
 */
package com.weldeno.flygonetwork.ui.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.ShadowsocksApplication
import com.weldeno.flygonetwork.bean.HomeLeftBean
import com.weldeno.flygonetwork.database.Profile
import com.weldeno.flygonetwork.inter.OnReclerViewClickListener
import com.weldeno.flygonetwork.ui.adapter.HomeLeftAdapter
import com.weldeno.flygonetwork.utils.LanguageUtils
import com.weldeno.flygonetwork.utils.UserModel
import com.weldeno.flygonetwork.utils.ViewColorUtils
import com.weldeno.flygonetwork.utils.ViewLayoutUtils

import kotlinx.android.synthetic.main.activity_home_left.*
import org.jetbrains.anko.startActivity

class HomeLeftActivity :BaseActivity(){
    /**
     * Shared by the adapter and the click listener: the listener reads an item by the position it
     * receives, so positions are expected to follow the order in which initView appends the items.
     */
    var list: MutableList<HomeLeftBean> = ArrayList()
    private lateinit var homeLeftAdapter: HomeLeftAdapter
    override fun getLayout(): Int = R.layout.activity_home_left

    override fun initData() {
       getVpnInfo()
    }
    override fun initView() {
        back.setImageResource(R.drawable.icon_back_blue)
        layer_header.setOnClickListener {
            this.startActivity(Intent(this, MyAccountActivity::class.java))
        }
        user_id.text = UserModel.userInfo.id
        ViewColorUtils.setShapeSolidBg(sing_text,ContextCompat.getColor(this,R.color.color_4270FE),ViewLayoutUtils.getDimensionDp(this,R.dimen.dp_4))
        ViewColorUtils.setShapeSolidBg(no_vip,ContextCompat.getColor(this,R.color.color_555555),ViewLayoutUtils.getDimensionDp(this,R.dimen.dp_4))
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The range 0..6 is inclusive, so it produces seven items. Each index picks one name and
        // icon pair, and that index order is the order of the menu.
        for (i in 0..6){
            var bean = HomeLeftBean()
            when(i){
                0->{
                    bean.name = LanguageUtils.getLanguageString(R.string.app_change_switch_line)
                    bean.res = R.drawable.icon_swich_line
                }
                1->{
                    bean.name = LanguageUtils.getLanguageString(R.string.app_homeleft_messagenotfiy)
                    bean.res =R.drawable.icon_message
                }
                2->{
                    bean.name = LanguageUtils.getLanguageString(R.string.app_homeleft_share_vip)
                    bean.res =R.drawable.icon_present
                }
                3->{
                    bean.name = LanguageUtils.getLanguageString(R.string.help_feedback)
                    bean.res =R.drawable.icon_help
                }
                4->{
                    bean.name = LanguageUtils.getLanguageString(R.string.app_coupon)
                    bean.res =R.drawable.icon_coup
                }
                5->{
                    bean.name = LanguageUtils.getLanguageString(R.string.app_homeleft_unbind_device)
                    bean.res =R.drawable.icon_unbind
                }
                6->{
                    bean.name = LanguageUtils.getLanguageString(R.string.app_homeleft_about)
                    bean.res =R.drawable.icon_about
                }
            }
            list.add(bean)
        }
        homeLeftAdapter= HomeLeftAdapter(list)
        recyclerView.adapter = homeLeftAdapter
        // Items are dispatched by their localized name
        homeLeftAdapter.setOnReclerViewClickListener1(object :
                OnReclerViewClickListener {
            override fun onClick(position: Int) {
                // The string lookup runs again at click time. A name that matches none of the
                // seven strings opens nothing. For example, position 4 holds the app_coupon name,
                // which leads to CouponActivity.
                var str = list[position].name
                if (str == LanguageUtils.getLanguageString(R.string.app_change_switch_line)){
                   this@HomeLeftActivity.startActivity(Intent(this@HomeLeftActivity, ChangeLineActivity::class.java))
                }else if (str == LanguageUtils.getLanguageString(R.string.app_homeleft_messagenotfiy)){
                   this@HomeLeftActivity.startActivity(Intent(this@HomeLeftActivity, MyMessageActivity::class.java))
                }else if (str == LanguageUtils.getLanguageString(R.string.app_homeleft_share_vip)){
                   this@HomeLeftActivity.startActivity(Intent(this@HomeLeftActivity, ReferrerCodeActivity::class.java))
                }
                else if (str == LanguageUtils.getLanguageString(R.string.help_feedback)){
                  // Help does not open its own screen here: it starts MainActivity with "ext" set
                  // to "help".
                  this@HomeLeftActivity.startActivity<MainActivity>("ext" to "help")
                }
                else if (str == LanguageUtils.getLanguageString(R.string.app_coupon)){
                   val intent = Intent(this@HomeLeftActivity, CouponActivity::class.java)
                   // From this menu, isClickItem is always passed as false.
                   intent.putExtra("isClickItem", false)
                   this@HomeLeftActivity.startActivity(intent)
                }
                else if (str == LanguageUtils.getLanguageString(R.string.app_homeleft_unbind_device)){
                   this@HomeLeftActivity.startActivity(Intent(this@HomeLeftActivity, UnBindActivity::class.java))
                }
                else if (str == LanguageUtils.getLanguageString(R.string.app_homeleft_about)){
                   this@HomeLeftActivity.startActivity(Intent(this@HomeLeftActivity, AboutActivity::class.java))
                }
            }

            // Long presses are ignored.
            override fun onLongClick(position: Int) {
            }
        })

        // The no_vip label and button3 both start MainActivity with "ext" set to "buy", so either
        // one leads to the same purchase path.
        no_vip.setOnClickListener {
            this.startActivity<MainActivity>("ext" to "buy")
        }
        ViewColorUtils.setShapeSolidBg(button3,ContextCompat.getColor(this,R.color.color_4270FE),ViewLayoutUtils.getDimensionDp(this,R.dimen.dp_10))
        button3.setOnClickListener {
            this.startActivity<MainActivity>("ext" to "buy")
        }
    }

    /**
     * Returns the first profile that profileManager finds for the account name. It returns null
     * when the account is empty or when there is no match.
     */
    fun getProfile(account:String):Profile? {
         if (!TextUtils.isEmpty(account)){
            val profiles = ShadowsocksApplication.app.profileManager
                    .getProfilesByUserName(account)
            if (profiles.isNotEmpty()){
                return profiles[0]
            }
         }
        return null
    }

    fun getVpnInfo(){
      var userInfo = UserModel.userInfo
      // Only the exact string "1" counts as an active service and hides no_vip. Any other value
      // takes the else branch, which shows the no-VIP label and no_vip.
      if ("1" == userInfo.serviceFlag){
          no_vip.visibility = View.GONE
          var nodeSize = userInfo.nodeSize
          // nodeSize values "1" to "4" each map to one plan label. Any other value sets empty
          // text, so, for example, "5" leaves combo_type blank while no_vip stays hidden.
          combo_type.setText(when(nodeSize){
              "1" -> LanguageUtils.getLanguageString(R.string.app_buy_standard_combo)
              "2" -> LanguageUtils.getLanguageString(R.string.app_buy_advanced_combo)
              "3"-> LanguageUtils.getLanguageString(R.string.app_homeleft_shiyong)
              "4"-> LanguageUtils.getLanguageString(R.string.app_buy_preference_combo)
              else -> ""
          })
      }else{
          // This text replaces whatever plan label combo_type showed before, so the view stays
          // consistent if getVpnInfo runs again after the service flag changes.
          combo_type.text = LanguageUtils.getLanguageString(R.string.app_homeleft_no_vip)
          no_vip.visibility = View.VISIBLE
      }
    }

}
