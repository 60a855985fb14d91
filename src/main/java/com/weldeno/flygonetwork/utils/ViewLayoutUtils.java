/*
 * Static helpers that resize and reposition a view, set TextView compound icons, and build
 * privacy-link text. Each layout helper reads the view's current LayoutParams, changes them in
 * place and hands them back through setLayoutParams so the view is laid out again. The margin and
 * gravity helpers branch on the concrete params class. For any other class they change nothing but
 * still reassign the params. setPrivacyLayout spans the first match of the link text and enables
 * tap handling on the TextView.
 */
package com.weldeno.flygonetwork.utils;

import static com.weldeno.flygonetwork.utils.LanguageUtils.getLanguageString;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.GridLayoutManager;

import com.weldeno.flygonetwork.R;

/**
 * 布局属性工具类
 */

public class ViewLayoutUtils {
    /**
     * 设置大小，高度按宽高比计算
     *
     * @param adspectRaito 宽高比
     */
    public static void setLayoutParams(View view, float dpWidth, float adspectRaito) {
        // Adding 0.5 before the int cast rounds the width to the nearest whole value rather than
        // down. Despite the name, the result is written as raw pixels. For example, 99.6 becomes
        // 100.1, which gives width 100. With ratio 1.5 the height is 100.1 / 1.5 = 66.73,
        // truncated to 66. A ratio of 0 gives Infinity, which casts to Integer.MAX_VALUE.
        dpWidth = (float) (dpWidth + 0.5);
        // getLayoutParams is null for a view that has never been given params, and then the next
        // line throws. Every helper here relies on the params already existing.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = (int) (dpWidth / adspectRaito);
        params.width = (int) (dpWidth);
        view.setLayoutParams(params);
    }

    public static void setLayoutWidth(View view, float dpWidth) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The float is truncated, so 10.9 becomes 10. Negative values pass through, so -1f becomes
        // MATCH_PARENT and -2f becomes WRAP_CONTENT.
        params.width = (int) dpWidth;
        view.setLayoutParams(params);
    }

    public static void setLayoutHeight(View view, float dpHeight) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = (int) dpHeight;
        view.setLayoutParams(params);
    }

    /**
     * Values are stored as given, so MATCH_PARENT or WRAP_CONTENT can be passed directly.
     */
    public static void setLayoutWidhtAndHeight(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        params.width = width;
        view.setLayoutParams(params);
    }

    public static void setRightMargen(View view, int margenValue) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Each of the four classes extends MarginLayoutParams, so every branch sets the same
        // field. Params of any other class, such as a FrameLayout child's, are left unchanged.
        if (params instanceof ConstraintLayout.LayoutParams) {
            ((ConstraintLayout.LayoutParams) params).rightMargin = margenValue;
        } else if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).rightMargin = margenValue;
        } else if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).rightMargin = margenValue;
        } else if (params instanceof GridLayoutManager.LayoutParams) {
            ((GridLayoutManager.LayoutParams) params).rightMargin = margenValue;
        }
        // The params are reassigned even when no branch matched, which still requests a new
        // layout.
        view.setLayoutParams(params);
    }

    public static void setTopMargen(View view, int margenValue) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ConstraintLayout.LayoutParams) {
            ((ConstraintLayout.LayoutParams) params).topMargin = margenValue;
        } else if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).topMargin = margenValue;
        } else if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).topMargin = margenValue;
        } else if (params instanceof GridLayoutManager.LayoutParams) {
            ((GridLayoutManager.LayoutParams) params).topMargin = margenValue;
        }
        view.setLayoutParams(params);
    }

    public static void setBottompMargen(View view, int margenValue) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ConstraintLayout.LayoutParams) {
            ((ConstraintLayout.LayoutParams) params).bottomMargin = margenValue;
        } else if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).bottomMargin = margenValue;
        } else if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).bottomMargin = margenValue;
        } else if (params instanceof GridLayoutManager.LayoutParams) {
            ((GridLayoutManager.LayoutParams) params).bottomMargin = margenValue;
        }
        view.setLayoutParams(params);
    }

    public static void setLeftMargen(View view, int margenValue) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ConstraintLayout.LayoutParams) {
            ((ConstraintLayout.LayoutParams) params).leftMargin = margenValue;
        } else if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).leftMargin = margenValue;
        } else if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).leftMargin = margenValue;
        } else if (params instanceof GridLayoutManager.LayoutParams) {
            ((GridLayoutManager.LayoutParams) params).leftMargin = margenValue;
        }
        view.setLayoutParams(params);
    }

    /**
     * In a ConstraintLayout only the left edge is tied to the parent, so an existing right
     * constraint still applies. RelativeLayout rules accumulate, so an earlier ALIGN_PARENT_RIGHT
     * stays until removed. LinearLayout gravity only acts on the cross axis of the parent's
     * orientation.
     */
    public static void setLeftGravity(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ConstraintLayout.LayoutParams) {
            ((ConstraintLayout.LayoutParams) params).leftToLeft = ConstraintSet.PARENT_ID;
        } else if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).gravity = Gravity.LEFT;
        } else if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        view.setLayoutParams(params);
    }

    public static void setRightGravity(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ConstraintLayout.LayoutParams) {
            ((ConstraintLayout.LayoutParams) params).rightToRight = ConstraintSet.PARENT_ID;
        } else if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).gravity = Gravity.RIGHT;
        } else if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        view.setLayoutParams(params);
    }

    /**
     * ConstraintLayout centring here is horizontal only. CENTER_IN_PARENT and Gravity.CENTER cover
     * both axes.
     */
    public static void setCenterGravity(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ConstraintLayout.LayoutParams) {
            ((ConstraintLayout.LayoutParams) params).rightToRight = ConstraintSet.PARENT_ID;
            ((ConstraintLayout.LayoutParams) params).leftToLeft = ConstraintSet.PARENT_ID;
        } else if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER;
        } else if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        view.setLayoutParams(params);
    }

    /**
     * All four drawables are passed, so a non-zero res also removes any right, top or bottom icon.
     * A res of 0 clears them all.
     */
    public static void setDrawableLeft(TextView tv,int res){
        if (res != 0) {
            tv.setCompoundDrawablesWithIntrinsicBounds(tv.getContext().getResources().getDrawable(res), null, null, null);
        } else {
            //null mean reset then no icon will be shown
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    public static void setDrawableRight(TextView tv,int res){
        if (res != 0) {
            tv.setCompoundDrawablesWithIntrinsicBounds(null,null,tv.getContext().getResources().getDrawable(res), null);
        } else {
            //null mean reset then no icon will be shown
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Unlike the left and right helpers, a res of 0 here does nothing and leaves the current icons
     * in place.
     */
    public static void setDrawableTop(TextView tv,int res){
        if (res != 0) {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, tv.getContext().getResources().getDrawable(res), null, null);
        }
    }

    public static void setDrawableBottom(TextView tv,int res){
        if (res != 0) {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, tv.getContext().getResources().getDrawable(res));
        }
    }

    //Unit:pixel
    public static int getDimensionDp(Context context,int DimenDp) {
        // Despite the name, this returns pixels truncated to an int, so a 10.5px dimension gives
        // 10.
        return context.getResources().getDimensionPixelOffset(DimenDp);
    }

    public static void setPrivacyLayout(Context context,String oldText, String linkText, TextView tv,int color,final String actionUrl){
        String text = oldText;
        SpannableStringBuilder ssb  = new SpannableStringBuilder(text);
        // Only the first occurrence is spanned. If linkText is absent, the plain text is still set
        // and link handling is still enabled.
        if (text.contains(linkText)){
            int start=text.indexOf(linkText);
            // end is the inclusive last index, which is why setSpan uses end + 1. For "Read
            // Privacy" with "Privacy", start is 5, end is 11 and the span covers [5, 12).
            int end =start+linkText.length()-1;
            // The span always gets the privacy_title string, whatever linkText is.
            TextViewSpan linkSpan = new TextViewSpan(context, getLanguageString(R.string.privacy_title), actionUrl);
            ssb.setSpan(linkSpan, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 0 means "no colour span", so fully transparent black cannot be requested as a
            // colour.
            if (color != 0){
                ForegroundColorSpan span = new ForegroundColorSpan(color);
                ssb.setSpan(span, start, end + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        tv.setText(ssb);
        // The movement method routes taps to clickable spans in the text. Without it, spans draw
        // but ignore touches.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
