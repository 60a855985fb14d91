/*
 * Lists GetDevice entries by name and shows a current-device marker only on rows whose deviceId
 * equals OkhttpUtil.deviceID. The unbind button is registered as a child click target, so the
 * hosting screen receives its taps through the adapter's child click listener and performs the
 * action itself.
 */
package com.weldeno.flygonetwork.ui.adapter

import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.bean.responseBean.GetDevice
import com.weldeno.flygonetwork.net.OkhttpUtil
import com.weldeno.flygonetwork.utils.ViewColorUtils
import com.weldeno.flygonetwork.utils.ViewLayoutUtils

class UnBindAdapter : BaseQuickAdapter<GetDevice, BaseViewHolder>(R.layout.unbind_item) {

    init {
        // Registered at construction so taps on the unbind view reach the child click listener for
        // every row.
        addChildClickViewIds(R.id.unbind)
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = super.onCreateDefViewHolder(parent, viewType)
        ViewColorUtils.setShapeStoreBg(
            holder.getView(R.id.unbind),
            ContextCompat.getColor(context, R.color.transparent),
            ContextCompat.getColor(context, R.color.color_4270FE),
            ViewLayoutUtils.getDimensionDp(context, R.dimen.dp_4)
        )
        return holder
    }

    override fun convert(holder: BaseViewHolder, item: GetDevice) {
        holder.setText(R.id.device_name, item.deviceName)
        // The marker is hidden on every row whose id differs from the id held by OkhttpUtil.
        holder.setVisible(R.id.currect_device,
            OkhttpUtil.deviceID == item.deviceId)
    }
}
