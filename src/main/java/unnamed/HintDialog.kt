/*
 * A hint or confirm dialog on BaseDialog using layout dialog_hint2: callers set texts, colors,
 * listeners and layout flags through the constructor properties, then call show or showContent.
 * initView reads those properties when it builds the views, so they must be set before it runs.
 * There are two button layouts: a left/right pair inside ll_btn, or a single tv_confirm that
 * reuses rightText, rightTextColor and rightClickListener. isOneButton decides which of the two is
 * visible. By default the left button dismisses the dialog and the right button does nothing.
 */
package unnamed

import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.aiguo.acgdareturnliapp.R
import com.weldeno.flygonetwork.utils.LanguageUtils

import org.jetbrains.anko.setTextColorResource

//提示dialog
class HintDialog constructor(
    var leftTextColor: Int = R.color.black,
    var content: String? = null,
    var leftText: String = LanguageUtils.getLanguageString(R.string.app_cancle),
    var rightText: String = LanguageUtils.getLanguageString(R.string.app_confirm),
    var title: String = "",
    var rightTextColor: Int = R.color.black,
    var leftClickListener: ((HintDialog) -> Unit)? = { it.dismiss() },//点击左边事件
    var rightClickListener: ((HintDialog) -> Unit)? = null,//点击右边事件
    var isOneButton: Boolean = false,//是否只有一个按钮
    var isClick: Boolean = false,//是否能点击
    var gravity: Int = Gravity.CENTER,//内容对齐方式
    var contentSize: Float = 16f,//内容字号
    /** 公用样式
     * false 显示icon，标题位于icon下方且无上边距
     */
    var isCommon: Boolean = true
) :
    BaseDialog() {
    override fun getLayoutId() = R.layout.dialog_hint2

    // Stores the text before showing so that initView picks it up; the fragment tag is the class
    // name, as in show below.
    fun showContent(manager: FragmentManager, content: String) {
        this.content = content
        super.show(manager, javaClass.name)
    }

    override fun initData() {


    }
    override fun show(manager: FragmentManager) {
        super.show(manager, javaClass.name)
    }
    override fun initView() {
        setShowWidth(0.9f)
        // Each listener gets the dialog itself, so a callback can dismiss it or read its
        // properties.
        view?.findViewById<TextView>(R.id.tv_left)!!.setOnClickListener { leftClickListener?.invoke(this) }
        view?.findViewById<TextView>(R.id.tv_right)!!.setOnClickListener { rightClickListener?.invoke(this) }
        // A color of -1 keeps the color from the layout; any other value is used as a color
        // resource id.
        if(leftTextColor!=-1){
            view?.findViewById<TextView>(R.id.tv_left)!!.setTextColorResource(leftTextColor)
        }

        if(rightTextColor!=-1){
            view?.findViewById<TextView>(R.id.tv_right)!!.setTextColorResource(rightTextColor)
            view?.findViewById<TextView>(R.id.tv_confirm)!!.setTextColorResource(rightTextColor)
        }
        view?.findViewById<TextView>(R.id.tv_left)!!.setText(leftText)
        view?.findViewById<TextView>(R.id.tv_right)!!.setText(rightText)
        // A title that is empty or only whitespace hides the title view completely.
        view?.findViewById<View>(R.id.tv_title)!!.visibility = if(title.isBlank()) View.GONE else View.VISIBLE
        view?.findViewById<TextView>(R.id.tv_title)!!.setText(title)
        view?.findViewById<TextView>(R.id.tv_content)!!.setText(content+"")
        view?.findViewById<TextView>(R.id.tv_confirm)!!.setText(rightText)
        if (isClick) {
            // Only with isClick set do link spans in the content respond to taps.
            view?.findViewById<TextView>(R.id.tv_content)!!.setMovementMethod(LinkMovementMethod.getInstance());//只有设置了这个才能响应超链接
            view?.findViewById<TextView>(R.id.tv_content)!!.setHighlightColor(Color.TRANSPARENT);//设置点击后背景颜色为透明色
        }

        view?.findViewById<TextView>(R.id.tv_content)!!.gravity = gravity
        view?.findViewById<TextView>(R.id.tv_content)!!.setTextSize(contentSize)

        // The single confirm button shares the right button's listener, so one callback covers
        // both layouts.
        view?.findViewById<TextView>(R.id.tv_confirm)!!.setOnClickListener { rightClickListener?.invoke(this) }
        if (!isCommon) {
            view!!.run {
                findViewById<ImageView>(R.id.image)!!.visibility = View.VISIBLE
                // The cast throws unless tv_title sits directly in a RelativeLayout; the image
                // shows and the title moves below it with no top margin.
                var params = findViewById<TextView>(R.id.tv_title)!!.layoutParams as RelativeLayout.LayoutParams
                params.addRule(RelativeLayout.BELOW, R.id.image)
                params.topMargin = 0
                findViewById<TextView>(R.id.tv_title)!!.layoutParams = params
            }
        }
        // Exactly one of tv_confirm and ll_btn is visible after this branch.
        if(isOneButton) {
            view?.findViewById<TextView>(R.id.tv_confirm)!!.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.ll_btn)!!.visibility = View.GONE
        }
        else {
            view?.findViewById<LinearLayout>(R.id.ll_btn)!!.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tv_confirm)!!.visibility = View.GONE
        }
    }
}
