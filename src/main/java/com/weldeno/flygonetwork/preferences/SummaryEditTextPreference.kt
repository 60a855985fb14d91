/*
 * Shows the entered text as the preference summary, and puts back the summary it was built with
 * whenever the text or the summary is set empty.
 */
package com.weldeno.flygonetwork.preferences

import android.content.Context
import android.preference.EditTextPreference
import android.util.AttributeSet

class SummaryEditTextPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = android.R.attr.editTextPreferenceStyle) : android.preference.EditTextPreference(context, attrs, defStyleAttr) {

    /**
     * Read once when the object is built; any empty summary set later is replaced by this value.
     */
    private val mDefaultSummary: CharSequence = summary

    override fun setText(text: String) {
        super.setText(text)
        summary = text
    }

    override fun setSummary(summary: CharSequence) {
        if (summary.isEmpty())
            super.setSummary(mDefaultSummary)
        else
            super.setSummary(summary)
    }
}
