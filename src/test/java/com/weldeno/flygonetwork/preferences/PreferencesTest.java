/*
 * Builds a PasswordEditTextPreference and a SummaryEditTextPreference from the same attributes,
 * which set only a summary, then checks each one's summary before any text is set, after setting
 * text, and after clearing it.
 */
package com.weldeno.flygonetwork.preferences;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Both preference widgets show their text as the summary (a password masked), or the default summary when
// the text is empty.
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void textIsSummaryAndEmptyTextShowsDefault() {
        Context context = RuntimeEnvironment.getApplication();
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.summary, "未设置").build();
        for (EditTextPreference preference : new EditTextPreference[]{
                new PasswordEditTextPreference(context, attrs), new SummaryEditTextPreference(context, attrs)}) {
            assertEquals("未设置", preference.getSummary().toString());
            preference.setText("8.8.8.8");
            assertEquals(preference instanceof PasswordEditTextPreference ? "\u2022\u2022\u2022\u2022\u2022\u2022\u2022"
                    : "8.8.8.8", preference.getSummary().toString());
            // Clearing the text brings back the summary given in the attributes.
            preference.setText("");
            assertEquals("未设置", preference.getSummary().toString());
        }
    }
}
