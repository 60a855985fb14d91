/*
 * Covers GuideActivity and MainActivity. The guide has three pages, and its button clears IS_FIRST
 * and starts main. Logged out, main shows one consent notice, sends tab 2 back to 0 and starts
 * LoginActivity, and a back press sets an exit flag that clears after two seconds. Logged in, main
 * shows the user notices, keeps tab 1 selected, and switches to tab 2 or 3 when a new intent
 * carries ext buy or help.
 */
package com.weldeno.flygonetwork.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.viewpager2.widget.ViewPager2;

import com.weldeno.flygonetwork.R;
import com.weldeno.flygonetwork.utils.Commont;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import unnamed.HintDialog;

// Jobs 2 and 3: the guide, and the main screen's tabs, notices, back key and "ext" extra.
public class MainTest extends UserScreens {

    static List<String> notices(MainActivity main, int atLeast) {
        // Notice dialogs can appear after setup, so this waits for at least atLeast of them before
        // reading their content.
        waitFor("notices", () -> hints(main).size() >= atLeast);
        return hints(main).stream().map(HintDialog::getContent).collect(Collectors.toList());
    }

    @Test
    public void guideShowsThreePagesThenOpensMain() {
        GuideActivity guide = open(GuideActivity.class);
        assertEquals(3, ((ViewPager2) guide.findViewById(R.id.viewPager2)).getAdapter().getItemCount());
        guide.findViewById(R.id.button).performClick();
        // The read defaults to true, so the assertion passes only if the guide actually stored
        // false.
        assertFalse(app.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean(Commont.IS_FIRST, true));
        assertEquals(MainActivity.class.getName(), next(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void loggedOutTabsBounceToLoginGuestNoticeShowsBackAsksAgain() {
        MainActivity main = open(MainActivity.class);
        assertEquals(List.of("使用前请阅读并同意用户协议与隐私政策"), notices(main, 1));
        // Tab 2 requires login: the pager goes back to 0 and the login screen is started.
        main.getMViewPager().setCurrentItem(2);
        assertEquals(0, main.getMViewPager().getCurrentItem());
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only toasts.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(app.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isExit()); // a second press now ends the process
        // After two seconds on the main looper the flag is cleared, so the next press again only
        // asks.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(main.isExit());
    }

    @Test
    public void loggedInSeesTheUserNoticesAndExtOpensBuyOrHelp() {
        logIn("13800000003");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        List<String> shown = notices(main, 2);
        assertTrue(shown.toString(), shown.contains("邀请好友注册，即可获得奖励时长"));
        assertTrue(shown.toString(), shown.contains("本周日凌晨2点至4点进行线路维护"));
        // A logged-in user can stay on tab 1.
        main.getMViewPager().setCurrentItem(1);
        assertEquals(1, main.getMViewPager().getCurrentItem());

        // newIntent delivers the extra to the running activity, which switches its pager without
        // opening a new screen.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("ext", "buy"));
        assertEquals(2, main.getMViewPager().getCurrentItem());
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("ext", "help"));
        assertEquals(3, main.getMViewPager().getCurrentItem());
    }
}
