/*
 * Lists countries from two parallel string arrays, then returns the tapped country's prefix and
 * name to the caller and closes.
 */
package com.weldeno.flygonetwork.silder

import android.app.Activity
import android.content.Intent
import android.widget.ArrayAdapter
import android.widget.ListView
import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.ui.activity.BaseActivity

/**
 * Picks the phone prefix: a tapped country returns "code" (such as "+86") and "countryName".
 */
class CountryCodeActivity : BaseActivity() {
    override fun isNeedLogin() = false

    override fun getLayout() = R.layout.activity_country_code

    override fun initView() {
        val names = resources.getStringArray(R.array.country_code_names)
        val codes = resources.getStringArray(R.array.country_code_values)
        val list = findViewById<ListView>(R.id.country_list)
        // names and codes are paired by index, so both arrays must have the same length and order;
        // each row reads as the name, two spaces, then the code.
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, names.mapIndexed { i, name -> "$name  ${codes[i]}" })
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(Activity.RESULT_OK, Intent().putExtra("code", codes[position]).putExtra("countryName", names[position]))
            // Leaving with back instead of a tap sets no OK result.
            finish()
        }
    }

    override fun initData() {
    }
}
