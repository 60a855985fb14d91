/*
 * Runs SplashActivity on a first start and on a later start, with HostTest supplying HOST. On the
 * first start the splash fetches the page addresses and shows its privacy dialog. Disagree only
 * toasts, and agree starts GuideActivity. Once the config preferences hold both flags as false,
 * the splash starts MainActivity instead.
 */
package com.weldeno.flygonetwork.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.weldeno.flygonetwork.HostTest;
import com.weldeno.flygonetwork.R;
import com.weldeno.flygonetwork.utils.Commont;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

// The splash screen finds a host, takes the page addresses, asks for consent, then opens Guide or Main.
public class LaunchTest extends HostTest {

    @Test
    public void firstRunAsksConsentThenOpensGuide() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("privacy dialog", () -> splash.findViewById(R.id.dialog_bg).getVisibility() == View.VISIBLE);
        // By the time the dialog is visible, Commont.PROTOCOL is already built from the host on
        // port 443, so the addresses are fetched before consent.
        assertEquals("http://" + HOST + ":443/ego/vpn-bss/h5/protocol.html", Commont.PROTOCOL);
        splash.findViewById(R.id.disagree).performClick();
        // Disagree starts nothing, so the next started activity read below comes from the agree
        // click.
        assertEquals(app.getString(R.string.set_auth_user_need), ShadowToast.getTextOfLatestToast());
        splash.findViewById(R.id.agree).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterRunOpensMain() {
        // commit writes synchronously, so both flags are stored before the splash reads them.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putBoolean(Commont.CONFIRM_PRIVACY, false).putBoolean(Commont.IS_FIRST, false).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Main is started asynchronously, so the test polls with peek before taking the intent.
        waitFor("main opened", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
