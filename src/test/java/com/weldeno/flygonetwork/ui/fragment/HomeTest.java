/*
 * Drives the HomeFragment inside MainActivity against the test server: plan and node display, the
 * account's Profile, the connect button and the dialogs it raises. openHome builds a new
 * controller and takes its homeFragment each time, which acts as a fresh app start. Tests drive
 * lifecycle changes through the same controller to make Home ask the backend again. The Profile is
 * looked up by account name in the app's ProfileManager, and the VPN state is read from the bound
 * background service. Each tap on the connect button is preceded by idle, so it falls outside the
 * button's lock.
 */
package com.weldeno.flygonetwork.ui.fragment;

import static com.weldeno.flygonetwork.ui.activity.ChangeLineTest.lastDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bige0.shadowsocksr.aidl.IShadowsocksService;
import com.google.android.material.tabs.TabLayout;
import com.weldeno.flygonetwork.HostTest;
import com.weldeno.flygonetwork.PlanTest;
import com.weldeno.flygonetwork.R;
import com.weldeno.flygonetwork.ServiceBoundContext;
import com.weldeno.flygonetwork.ShadowsocksApplication;
import com.weldeno.flygonetwork.bean.responseBean.VpnConnMessage;
import com.weldeno.flygonetwork.database.Profile;
import com.weldeno.flygonetwork.net.NetUtil;
import com.weldeno.flygonetwork.ui.activity.ChangeLineActivity;
import com.weldeno.flygonetwork.ui.activity.HomeLeftActivity;
import com.weldeno.flygonetwork.ui.activity.LoginActivity;
import com.weldeno.flygonetwork.ui.activity.MainActivity;
import com.weldeno.flygonetwork.ui.activity.MyAccountActivity;
import com.weldeno.flygonetwork.ui.activity.ReferrerCodeActivity;
import com.weldeno.flygonetwork.utils.Task;
import com.weldeno.flygonetwork.utils.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;
import java.util.List;

import unnamed.HintDialog;

// Home shows the plan and the node, keeps the account's Profile in step with the backend's node data, and
// connects and disconnects through the VPN service.
public class HomeTest extends PlanTest {
    /**
     * The controller is kept so tests can pause, resume, recreate and destroy the same screen.
     */
    private ActivityController<MainActivity> main;
    private HomeFragment home;

    private void openHome() {
        // Intents started by earlier screens are cleared, so next() sees only what this screen
        // starts.
        shadowOf(app).clearNextStartedActivities();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        home = main.get().homeFragment;
    }

    /** Lets the main looper's clock run on: the connect button locks itself for a second after each change. */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View view(int id) {
        // requireView throws if the fragment has no view yet.
        return home.requireView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String next() {
        // The shadow's queue of started intents is consumed one per call; a call with nothing
        // started throws.
        return shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName();
    }

    private static Profile profile(String account) {
        // The first Profile for the account, or null when none exists; one test checks that an
        // update does not add a second one.
        List<Profile> list = ShadowsocksApplication.app.getProfileManager().getProfilesByUserName(account);
        return list.isEmpty() ? null : list.get(0);
    }

    private IShadowsocksService service() {
        // An anonymous subclass gives a bound context of its own; attachService with no callback
        // just binds, and the service is used once it is set.
        ServiceBoundContext bound = new ServiceBoundContext(app) {};
        bound.attachService(null);
        waitFor("bound", () -> bound.getBgService() != null);
        return bound.getBgService();
    }

    @Test
    public void paidUserGetsNodeProfileAndConnects() throws Exception {
        String phone = "13800000081";
        logIn(phone);
        buyPlan();
        // With no prepare intent, connecting needs no permission screen and goes straight to the
        // VPN service.
        ShadowVpnService.setPrepareResult(null);
        openHome();
        waitFor("profile made", () -> profile(phone) != null);
        VpnConnMessage.ServeAccountDTOBean node = UserModel.INSTANCE.getVpnInfo().getServeAccountDTO();
        Profile made = profile(phone);
        assertEquals(node.getNodeIp(), made.getHost());
        // The Profile's remote port is the node account's account string parsed as a number.
        assertEquals(Integer.parseInt(node.getNodeAccountDTO().getAccount()), made.getRemotePort());
        assertEquals(node.getNodeAccountDTO().getPassword(), made.getPassword());
        assertEquals("ego", made.getUrl_group());
        assertEquals("香港-香港", text(R.id.country_name));
        waitFor("flag", () -> ((ImageView) view(R.id.country_icon)).getDrawable() != null);
        assertTrue(text(R.id.deadline_date).endsWith(app.getString(R.string.time_expire)));

        // The first tap must come after the lock from the initial state change.
        idle(1500);
        view(R.id.connectFab).performClick();
        idle(1500);
        // The service's state 2 goes with the connected status text, and 4 below with the
        // disconnected one.
        assertEquals(2, service().getState());
        assertEquals(app.getString(R.string.connected_text), text(R.id.connect_statu));
        view(R.id.connectFab).performClick();
        idle(2000);
        assertEquals(4, service().getState());
        assertEquals(app.getString(R.string.disconnected_text), text(R.id.connect_statu));
    }

    @Test
    public void tapWithoutPlanOffersToBuyAndProfileFollowsNodeDataUntilPlanRunsOut() {
        String phone = "13800000082";
        logIn(phone);
        openHome();
        waitFor("line shown", () -> text(R.id.country_name).equals("香港-香港"));
        idle(1500);
        view(R.id.connectFab).performClick();
        // Without a plan, the tap only raises the buy-offer dialog and keeps the user logged in.
        assertEquals(app.getString(R.string.combo_time_expire_buy_use), lastDialog(home.getChildFragmentManager()).getContent());
        assertTrue(UserModel.INSTANCE.isLogin());
        // The screen is recreated and torn down while the dialog shows, so the dialog must survive
        // a configuration change.
        main.recreate().pause().stop().destroy(); // the screen turns while the dialog shows

        buyPlan();
        openHome();
        waitFor("profile made", () -> profile(phone) != null);
        // The line is switched on the backend behind Home's back, and pause and resume make Home
        // fetch the node data again.
        call(cb -> NetUtil.swichLine("102", cb));
        main.pause().resume();
        waitFor("profile updated", () -> "127.0.1.2".equals(profile(phone).getHost()));
        // The new node updates the existing Profile in place rather than adding one.
        assertEquals(1, ShadowsocksApplication.app.getProfileManager().getProfilesByUserName(phone).size());
        assertEquals("日本-东京", text(R.id.country_name));

        server.endPlan(phone);
        openHome(); // the app started again
        // With the plan ended, the next start removes the Profile and the deadline shows the
        // disabled text.
        waitFor("profile gone", () -> profile(phone) == null);
        assertEquals(app.getString(R.string.combo_disabled), text(R.id.deadline_date));
        view(R.id.deadline_date).performClick();
        // Tapping the deadline moves the pager to page 2, the Buy tab.
        assertEquals(2, main.get().mViewPager.getCurrentItem());
        idle(1500);
        view(R.id.connectFab).performClick();
        HintDialog buy = lastDialog(home.getChildFragmentManager());
        assertEquals(app.getString(R.string.combo_time_expire_buy_use), buy.getContent());
        // The dialog's right button restarts MainActivity with the "buy" extra.
        buy.requireView().findViewById(R.id.tv_right).performClick();
        Intent buyTab = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), buyTab.getComponent().getClassName());
        assertEquals("buy", buyTab.getStringExtra("ext"));
    }

    @Test
    public void unreachableBackendStillConnectsAndNoProfileResetsTheButton() {
        logIn("13800000083");
        server.stop();
        ShadowVpnService.setPrepareResult(null);
        openHome();
        // Deadline code 2 is what Home holds when the plan check cannot reach the backend.
        waitFor("plan check failed", () -> home.getDeadline() == 2);
        idle(1500);
        // Even with no Profile, the tap starts no screen and keeps the user logged in; the button
        // ends up enabled and disconnected.
        view(R.id.connectFab).performClick();
        idle(1500);
        assertTrue(UserModel.INSTANCE.isLogin());
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertTrue(view(R.id.connectFab).isEnabled());
        assertEquals(app.getString(R.string.disconnected_text), text(R.id.connect_statu));
    }

    @Test
    public void expiredLoginTapLogsOutAndTheNextUserSeesTheirOwnAccount() {
        logIn("13800000084");
        openHome();
        waitFor("line shown", () -> text(R.id.country_name).equals("香港-香港"));
        // A bad token makes the next plan check on resume mark the login invalid, and the tap then
        // opens login.
        Task.engine().setUserToken("Bearer gone");
        main.pause().resume();
        waitFor("token refused", () -> !home.getTokeIsValid());
        idle(1500);
        view(R.id.connectFab).performClick();
        assertEquals(LoginActivity.class.getName(), next());

        String second = logIn("13800000085").getId();
        // The stored VPN info is replaced asynchronously, so the test waits until it names the
        // second user before reading the account screen.
        waitFor("second user's line", () -> second.equals(UserModel.INSTANCE.getVpnInfo().getServeAccountDTO().getUserDTO().getId()));
        assertEquals(second, HostTest.text(Robolectric.buildActivity(MyAccountActivity.class).setup().get(), R.id.name));
    }

    @Test
    public void answersThatArriveAfterMainIsLeftAreDropped() {
        logIn("13800000086");
        openHome();
        ((TabLayout) main.get().findViewById(R.id.tabLayout)).getTabAt(2).select();
        View buy = main.get().buyFragment.requireView();
        waitFor("packages", () -> ((RecyclerView) buy.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 3);
        // Both requests are left in flight when the screen is destroyed.
        buy.findViewById(R.id.special).performClick(); // asks for the special lines
        main.pause().resume(); // Home asks for the plan again
        main.pause().stop().destroy();
        // The same calls made here return only once the server has answered. The test has no
        // assertions: it fails only if the late answers to the destroyed screens throw.
        call(cb -> NetUtil.getSupportInfo("4", cb));
        call(NetUtil::getVpnMessage);
    }

    @Test
    public void loggedOutOutdatedHomeShowsNoticeAndUpdateTapOpensLoginButtonsOpenScreens() {
        UserModel.INSTANCE.exitLogin();
        // A version code of 0 makes the installed app older than the backend's minimum, which
        // raises the forced-update dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        openHome();
        // A logged-out user sees the rolling notice, and the deadline is hidden.
        waitFor("rolling notice", () -> text(R.id.test).equals("登录后即可购买套餐并连接线路"));
        assertEquals(View.INVISIBLE, view(R.id.deadline_date).getVisibility());
        waitFor("update dialog", () -> lastDialog(home.getChildFragmentManager()) != null);
        HintDialog update = lastDialog(home.getChildFragmentManager());
        assertEquals(app.getString(R.string.app_version_disabled), update.getContent());
        update.requireView().findViewById(R.id.tv_right).performClick();
        Intent download = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The update button opens the official page on the test host in a browser.
        assertEquals("http://" + HOST + ":443/ego/vpn-bss/h5/official.html", download.getDataString());
        idle(1500);
        // A forced update dialog stays added after its button is tapped.
        assertTrue("a forced update stays", update.isAdded());

        // While logged out, the connect tap shows a toast and opens login; the menu, share and
        // line buttons each open their own screen.
        view(R.id.connectFab).performClick();
        assertEquals(app.getString(R.string.login_disabled), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next());
        view(R.id.home_menu).performClick();
        assertEquals(HomeLeftActivity.class.getName(), next());
        view(R.id.home_share).performClick();
        assertEquals(ReferrerCodeActivity.class.getName(), next());
        view(R.id.select_count_bg).performClick();
        assertEquals(ChangeLineActivity.class.getName(), next());
    }
}
