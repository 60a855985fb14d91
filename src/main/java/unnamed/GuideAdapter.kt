/*
 * Binds each Pair into an item_guide row, with first as the image resource for imageView3 and
 * second as the text for textView3; the adapter starts with no data.
 */
package unnamed

import com.aiguo.acgdareturnliapp.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class GuideAdapter: BaseQuickAdapter<Pair<Int,String>,BaseViewHolder>(R.layout.item_guide,null) {
    override fun convert(holder: BaseViewHolder, item: Pair<Int, String>) {
        holder.setImageResource(R.id.imageView3,item.first)
        holder.setText(R.id.textView3,item.second)
    }
}
