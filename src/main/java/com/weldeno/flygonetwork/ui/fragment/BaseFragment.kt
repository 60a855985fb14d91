/*
 * Gives tab fragments a reference to their host activity and routes progress and confirmation
 * dialogs through it.
 */
package com.weldeno.flygonetwork.ui.fragment

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.weldeno.flygonetwork.ui.activity.BaseActivity
import com.weldeno.flygonetwork.utils.confirmHandle
import unnamed.HintDialog

/**
 * The tabs' base: mActivity is the hosting activity from onAttach, and the progress dialog is
 * the host BaseActivity's.
 */
abstract class BaseFragment : Fragment() {
    /**
     * Set only in onAttach, so reading it before the fragment is attached throws.
     */
    lateinit var mActivity: FragmentActivity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws when the host is not a FragmentActivity.
        mActivity = context as FragmentActivity
    }

    /**
     * Does nothing when the host is not a BaseActivity; dismissProgress below behaves the same
     * way.
     */
    fun showProgress() {
        (mActivity as? BaseActivity)?.showProgress()
    }

    fun dismissProgress() {
        (mActivity as? BaseActivity)?.dismissProgress()
    }

    /** FragmentManager.confirmHandle on the given manager. */
    fun confirmHandle(
        fragmentManager: FragmentManager,
        content: String?,
        cancelText: String? = null,
        confirmText: String? = null,
        canceledOnTouchOutside: Boolean = false,
        cancele: Boolean = true,
        onConfirmClickListener: (HintDialog) -> Unit
    ) = fragmentManager.confirmHandle(
        content, cancelText, confirmText,
        canceledOnTouchOutside = canceledOnTouchOutside, cancele = cancele,
        onConfirmClickListener = onConfirmClickListener
    )
}
