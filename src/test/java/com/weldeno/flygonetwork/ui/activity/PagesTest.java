/*
 * Checks the web-backed pages once the splash has fetched the page addresses into Commont. The
 * share page and the Help tab load their pages with the user's token minus its Bearer prefix. The
 * about screen opens privacy in WebViewActivity and opens the site through a chooser once a
 * browser resolves. The Help tab's file request is followed through a permission request, the
 * system chooser and a shrink of the picked photo, and the Navigation tab's WebViewClient sends
 * links out as view intents. main() runs pages() first and clears earlier starts so that later
 * reads see only main's own.
 */
package com.weldeno.flygonetwork.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.weldeno.flygonetwork.HostTest;
import com.weldeno.flygonetwork.R;
import com.weldeno.flygonetwork.ui.adapter.MyMessageAdapter;
import com.weldeno.flygonetwork.utils.Commont;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

// Jobs 19 (share), 20 (Help tab), 21 (Navigation tab), 22 (about), 23 (web page) and 24 (messages).
public class PagesTest extends HostTest {

    /** The page addresses, as the app takes them from the backend when it starts. */
    private static void pages() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The addresses are stored after setup returns, so HELPPAGE_URL is polled as the sign they
        // have arrived.
        waitFor("page addresses", () -> Commont.HELPPAGE_URL.startsWith("http://" + HOST + ":443/"));
    }

    private MainActivity main() {
        pages();
        // Clears the starts already queued, including the splash's own, so they are not taken for
        // main's.
        shadowOf(app).clearNextStartedActivities();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the tab fragments attach and load their pages before the tests inspect them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static WebView web(Fragment tab) {
        return tab.requireView().findViewById(R.id.webView);
    }

    private static String loaded(Activity screen) {
        // The shadow records the last URL passed to loadUrl.
        return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void shareLoadsPageWithToken() {
        // The token comes with a Bearer prefix, but the page query carries the bare token.
        String token = logIn("13800000191").getToken().replace("Bearer ", "");
        pages();
        assertEquals(Commont.SHAREPAGE_URL + "?token=" + token, loaded(Robolectric.buildActivity(ReferrerCodeActivity.class).setup().get()));
    }

    @Test
    public void aboutOpensPrivacyInAppAndSiteInBrowserOrToast() {
        logIn("13800000221");
        pages();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(text(about, R.id.guanwang_text).endsWith(Commont.OFFICIAL_URL));
        shadowOf(app).clearNextStartedActivities();
        // view3 opens WebViewActivity with the privacy title and the protocol page.
        about.findViewById(R.id.view3).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(app.getString(R.string.app_about_privacy), privacy.getStringExtra("title"));
        assertEquals(Commont.PROTOCOL, privacy.getStringExtra("url"));

        about.findViewById(R.id.view5).performClick();
        // With no activity registered for the site's view intent, the click only toasts the
        // failure.
        assertEquals(app.getString(R.string.app_about_link_faile), ShadowToast.getTextOfLatestToast());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // Registering a browser for the site's view intent makes it resolvable, so the second
        // click starts a chooser.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(Commont.OFFICIAL_URL)), browser);
        about.findViewById(R.id.view5).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(about).getNextStartedActivity().getAction());
    }

    @Test
    public void webPageShowsTitleAndLoadsAddressFromExtras() {
        pages();
        Intent open = new Intent(app, WebViewActivity.class).putExtra("title", "用户协议").putExtra("url", Commont.SERVICE);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        assertEquals("用户协议", text(page, R.id.comm_title));
        assertEquals(Commont.SERVICE, loaded(page));
    }

    @Test
    public void messagesOpenTheirList() {
        logIn("13800000241");
        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        assertEquals(app.getString(R.string.app_my_message), text(messages, R.id.comm_title));
        RecyclerView list = messages.findViewById(R.id.recyclerView);
        assertTrue(list.getAdapter() instanceof MyMessageAdapter && list.getLayoutManager() != null);
    }

    @Test
    public void helpTabLoadsPageWithToken() {
        String token = logIn("13800000201").getToken();
        MainActivity main = main();
        main.mTabLayout.getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, main.mViewPager.getCurrentItem());
        assertEquals(Commont.HELPPAGE_URL + "?token=" + token.replace("Bearer ", ""), shadowOf(web(main.helpFragment)).getLastLoadedUrl());
    }

    @Test
    public void helpFileRequestGoesThroughPermissionChooserShrinkAndIsAnswered() throws Exception {
        logIn("13800000202");
        MainActivity main = main();
        WebView page = web(main.helpFragment);
        // A minimal FileChooserParams asking for one image. createIntent returns null, so the
        // page's own code builds the chooser.
        WebChromeClient.FileChooserParams images = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        List<Uri[]> answers = new ArrayList<>();
        // answers collects each value passed to the callback, in order. The call returns true to
        // take the request.
        assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, answers::add, images));
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Every permission that was asked for is denied.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        // A denial answers the callback with null and shows the permission tip.
        assertNull("denied: answered empty", answers.get(0));
        assertEquals(app.getString(R.string.permission_tip), ShadowToast.getTextOfLatestToast());

        // With all three permissions granted, the second request goes straight to the chooser.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, answers::add, images);
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 3000 by 2000 photo is written so the size of the shrunk copy can be checked.
            Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Uri sent = answers.get(1)[0];
        // The returned uri comes from the file provider's authority, not from the picked file's
        // path.
        assertEquals("com.aiguo.acgdareturnliapp.fileProvider", sent.getAuthority());
        BitmapFactory.Options saved = new BitmapFactory.Options();
        saved.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the dimensions. The copy in the external save folder is
        // 1000 wide, a third of 3000.
        BitmapFactory.decodeFile(new File(app.getExternalFilesDir("save"), sent.getLastPathSegment()).getPath(), saved);
        assertEquals(1000, saved.outWidth);
    }

    @Test
    public void navigationTabLoadsLinkPageAndLinksOpenOutside() {
        MainActivity main = main();
        // Fragment 1 is the Navigation tab.
        WebView page = web(main.mFragmentList.get(1));
        assertEquals(Commont.LINKPAGE_URL, shadowOf(page).getLastLoadedUrl());
        Uri link = Uri.parse("https://github.com");
        // Returning true means the WebView does not load the link itself; it starts a view intent
        // with the same uri instead.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, new WebResourceRequest() {
            public Uri getUrl() { return link; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        }));
        Intent outside = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(link, outside.getData());
    }
}
