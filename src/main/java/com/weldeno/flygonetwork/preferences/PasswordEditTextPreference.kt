package com.weldeno.flygonetwork.preferences

import android.content.Context
import android.preference.EditTextPreference
import android.util.AttributeSet

class PasswordEditTextPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyle: Int = android.R.attr.editTextPreferenceStyle) : EditTextPreference(context, attrs, defStyle) {
    private val mDefaultSummary: CharSequence

    init {
        mDefaultSummary = summary
    }

    /**
     * The entered text becomes the summary, masked one dot a character, and an empty text falls
     * back to the default summary through setSummary.
     */
    override fun setText(text: String) {
        super.setText(text)
        summary = "\u2022".repeat(text.length)
    }

    /**
     * An empty summary is swapped for the one captured at construction, so the row never shows
     * blank.
     */
    override fun setSummary(summary: CharSequence) {
        // Avoid wipe out summary accidentally by empty values.
        if (summary.isEmpty())
            super.setSummary(mDefaultSummary)
        else
            super.setSummary(summary)
    }
}
