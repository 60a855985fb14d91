/*
 * Base for dialog fragments: subclasses supply a layout, initView and initData, while this class
 * places and sizes the window. Callers set the mode, size or coordinates before show.
 * onViewCreated runs initView, onStart applies placement and size, and the first onResume runs
 * initData. show re-adds the fragment through a transaction that tolerates state loss, and cancel
 * and dismiss are forwarded to optional lambdas.
 */
package unnamed

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.weldeno.flygonetwork.utils.AppUtils

abstract class BaseDialog : DialogFragment() {
    /**
     * Values other than -1, 1 and 2 keep the window's existing gravity, but setLocation still
     * applies the width.
     */
    private var showMode = -1 //-1居中，1表示居上 2居下
    /**
     * Kept as a float and truncated in onStart; -1 means unset here and for width, x and y.
     */
    private var height = -1f
    private var width = -1
    private var x = -1
    private var y = -1
    protected abstract fun getLayoutId():Int
    lateinit var mRootView:View
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A mode passed to setShowMode before the view is created takes priority over getShowMode.
        if (showMode == -1) showMode = getShowMode()
        mRootView = inflater.inflate(getLayoutId(), container, false)
        return mRootView
    }



    override fun onStop() {
        super.onStop()
            dialog?.window?.setWindowAnimations(0)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }



    override fun onStart() {
        super.onStart()
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Both coordinates must differ from -1, so -1 itself cannot be requested as a position;
        // custom placement ignores showMode.
        if((x!=-1&&y!=-1)){
            setCustomLocation()
        }else{
            setLocation()
        }
        // Runs after placement, so explicit sizes override the width from setLocation and the
        // wrap-content sizes from setCustomLocation. For example, setShowWidth(0.8f) with a screen
        // width of 1080 stores 864, which is applied here.
        if(height > 0 || width > 0){
            val lp = dialog!!.window!!.attributes
            if(height>0)lp.height = height.toInt()
            if(width>0)lp.width = width
            dialog!!.window!!.attributes = lp
        }
    }

    protected abstract fun initView()
    protected abstract fun initData()
    protected var isFirstLoad = true
    /**
     * 设置动画
     */
    var isAnimation = true


    override fun onResume() {
        super.onResume()
        // initData runs once per instance, while initView runs again whenever the view is
        // recreated.
        if (isFirstLoad) {
            initData()
            isFirstLoad = false
        }
    }


    private fun setLocation() {
        if(showMode == -1)return
        when(showMode){
            1->{
                dialog!!.window!!.setGravity(Gravity.TOP)
            }
            2->{
                dialog!!.window!!.setGravity(Gravity.BOTTOM)
            }
        }

        // A width of -1 equals WindowManager.LayoutParams.MATCH_PARENT, so a top or bottom dialog
        // without setShowWidth spans the full width.
        val lp = dialog!!.window!!.attributes
        lp.width = width
        dialog!!.window!!.attributes = lp
    }

    /**
     * 设置自定义位置
     */
    private fun setCustomLocation() {
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Start-bottom gravity makes x an offset from the start edge and y an offset upward from
        // the bottom edge.
        dialog!!.window!!.setGravity(Gravity.START or Gravity.BOTTOM)
        val params = dialog!!.window!!.attributes
        params.x = x
        params.y = y
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.alpha = 0.7f
        dialog!!.window!!.attributes = params

    }

    protected open fun getShowMode():Int{
        return -1
    }

    fun setShowMode(mShowMode:Int){
        showMode = mShowMode
    }

    fun setShowHeight(percent:Float){
        // percent is a fraction of the screen height; for example, 0.5f with a screen height of
        // 1920 gives 960.0.
        height = AppUtils.screenHeight * percent
    }
    fun setShowWidth(percent: Float){
        width = (AppUtils.screenWidth * percent).toInt()
    }

    fun setShowAttributes(x:Int,y:Int){
        this.x = x
        this.y = y
    }

    open fun show(fm: FragmentManager) {
        show(fm, this.javaClass.name)
    }


    override fun show(manager: FragmentManager, tag: String?) {
        if (manager.isDestroyed) return

        // Sets DialogFragment's private mDismissed and mShownByMe flags directly, because this
        // override bypasses the base show that sets them. These lookups sit outside the try, so a
        // reflection error reaches the caller.
        val dismissedField = DialogFragment::class.java.getDeclaredField("mDismissed")
        dismissedField.isAccessible = true
        dismissedField.set(this, false)
        val shownByMeField = DialogFragment::class.java.getDeclaredField("mShownByMe")
        shownByMeField.isAccessible = true
        shownByMeField.set(this, true)
        try {
            // Removing first keeps a repeated call from adding the same instance twice.
            // commitAllowingStateLoss lets showing proceed after the host has saved its state, and
            // any transaction exception is only printed.
            manager.beginTransaction().remove(this).commit()
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    private var onCancelListener: (() -> Unit)? = null
    private var onDismissListener: (() -> Unit)? = null
    fun getOnCancelListener(): (() -> Unit)? {
        return onCancelListener
    }
    fun setOnCancelListener(onCancelListener: (() -> Unit)?) {
        this.onCancelListener = onCancelListener
    }

    fun getOnDismissListener(): (() -> Unit)? {
        return onDismissListener
    }

    fun setOnDismissListener(onDismissListener: (() -> Unit)?) {
        this.onDismissListener = onDismissListener
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onCancelListener?.invoke()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.invoke()
    }

    /**
     * Exceptions from the base dismiss are printed instead of thrown.
     */
    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
