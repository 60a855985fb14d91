/*
 * An empty-state view that inflates view_emtpy into itself and fills the hint text and the image
 * from its constructor values. @JvmOverloads generates constructors for callers that omit trailing
 * arguments.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.aiguo.acgdareturnliapp.R
import com.weldeno.flygonetwork.utils.LanguageUtils

class EmptyView @JvmOverloads constructor(
    context:Context,
    var imgRes:Int = 0,
    var desc:String = LanguageUtils.getLanguageString(R.string.zanwuneirong),
    var h:Int = -1
):LinearLayout(context) {
    init {
        LayoutInflater.from(context).inflate(R.layout.view_emtpy,this,true)
        setEmptyDesc(desc)
        setImage(imgRes)
        // An h of -1 leaves the layout params to the parent; any other value makes the view match
        // the parent's width with a height of h.
        if(h!=-1){
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,h)
        }
    }

    fun setEmptyDesc(desc: String){
        this.findViewById<TextView>(com.weldeno.flygonetwork.R.id.tv_hint).text = desc
    }
    fun setImage(imgRes: Int){
       // Only a positive resource id shows the image; the default 0 hides it and collapses its
       // space.
       if(imgRes>0){
           findViewById<ImageView>(com.weldeno.flygonetwork.R.id.imageView2).visibility = View.VISIBLE
           findViewById<ImageView>(com.weldeno.flygonetwork.R.id.imageView2).setImageResource(imgRes)
       }else{
           findViewById<ImageView>(com.weldeno.flygonetwork.R.id.imageView2).visibility = View.GONE
       }
    }
}
