/*
 * Shows a list of GetAllLine entries, each as a rounded row with a "country-location" label, a
 * flag icon and a selection marker. The background is set once when a row's holder is created.
 * Each bind then reads checkedId to decide whether the marker is selected, so a caller that
 * changes checkedId must rebind the rows to see the change. The flag is picked by comparing the
 * country text with localized names fetched through LanguageUtils.
 */
package com.weldeno.flygonetwork.ui.adapter

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.bean.responseBean.GetAllLine
import com.weldeno.flygonetwork.utils.LanguageUtils
import com.weldeno.flygonetwork.utils.ViewColorUtils
import com.weldeno.flygonetwork.utils.ViewLayoutUtils

class SwichLineAdapter :
    BaseQuickAdapter<GetAllLine, BaseViewHolder>(R.layout.swich_line_item) {
    /**
     * Id of the line whose marker shows as selected; convert reads it only while binding a row, so
     * assigning it redraws nothing by itself.
     */
    var checkedId = ""

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = super.onCreateDefViewHolder(parent, viewType)
        // Every row uses the same background, so it is applied per created holder instead of on
        // every bind.
        ViewColorUtils.setShapeStoreBg(
            holder.itemView,
            ContextCompat.getColor(context, R.color.white),
            ContextCompat.getColor(context, R.color.color_E2E3EA),
            ViewLayoutUtils.getDimensionDp(context, R.dimen.dp_180)
        )
        return holder
    }

    override fun convert(holder: BaseViewHolder, item: GetAllLine) {
        holder.setText(R.id.country_name, item.country+"-"+item.location)
        // Plain string equality between the item id and checkedId; at most rows sharing that id
        // are marked.
        holder.getView<View>(R.id.country_right).isSelected = checkedId == item.id

        // getRes returns 0 for a country it does not recognize, which leaves the icon without an
        // image.
        holder.setImageResource(R.id.country_icon, getRes(item.country))
    }

    /**
     * Checks the names in order and returns the first match, for example a country equal to the
     * localized R.string.jpan text gives R.drawable.icon_jpan. The country must be in the same
     * language that LanguageUtils currently returns, or nothing matches.
     */
    fun getRes(country: String): Int {
        return if (TextUtils.equals(country, LanguageUtils.getLanguageString(R.string.america))) R.drawable.icon_america
        else if (TextUtils.equals(country, LanguageUtils.getLanguageString(R.string.australian))) R.drawable.icon_australian
        else if(TextUtils.equals(country, LanguageUtils.getLanguageString(R.string.russia))) R.drawable.icon_russia
        else if(TextUtils.equals(country, LanguageUtils.getLanguageString(R.string.hanguo))) R.drawable.icon_hanguo
        else if(TextUtils.equals(country, LanguageUtils.getLanguageString(R.string.canida))) R.drawable.icon_canida
        else if(TextUtils.equals(country, LanguageUtils.getLanguageString(R.string.jpan))) R.drawable.icon_jpan
        else if(TextUtils.equals(country, LanguageUtils.getLanguageString(R.string.swit))) R.drawable.icon_swit
        else if(TextUtils.equals(country, LanguageUtils.getLanguageString(R.string.taiwan))) R.drawable.icon_taiwan
        else if(TextUtils.equals(country, LanguageUtils.getLanguageString(R.string.taiguo))) R.drawable.icon_taiguo
        else if(TextUtils.equals(country, LanguageUtils.getLanguageString(R.string.xingjiapo))) R.drawable.icon_xingjiapo
        else if(TextUtils.equals(country, LanguageUtils.getLanguageString(R.string.xianggang))) R.drawable.icon_xianggang
        else if(TextUtils.equals(country, LanguageUtils.getLanguageString(R.string.english))) R.drawable.icon_english
        else if(TextUtils.equals(country, LanguageUtils.getLanguageString(R.string.chain))) R.drawable.icon_chain
        else 0
    }
}
