/*
 * Drives the app through a scripted session under Robolectric. load restores the saved
 * preferences, start walks from the splash screen through each activity the screens launch and
 * each queued tap, and save writes the preferences back. Each pass of the loop settles the current
 * screen: if an activity was started, it is built in its place; otherwise the next tap is clicked;
 * with neither left, the run ends. Only the screen built last is watched for newly started
 * activities.
 */
package com.weldeno.flygonetwork;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.weldeno.flygonetwork.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

/**
 * The app's start here (README): the host's part and no more. With the backend stand-in running, it launches
 * SplashActivity, lets the main looper run, opens each activity that the app starts, taps the views named in
 * -Dtaps (comma-separated ids, one each time a screen settles) and prints each screen it reaches with its visible
 * texts. The device's stored preferences are kept in target/device between runs.
 */
public class AppStart extends HostTest {
    private static final File DEVICE = new File("target/device");
    private static final String[] PREFERENCES = {"config", "vpn_sp"};

    @Test
    public void start() throws IOException {
        load();
        ArrayDeque<String> taps = new ArrayDeque<>();
        // An absent property, or stray commas such as in "a,,b,", yields just the ids a and b.
        for (String tap : System.getProperty("taps", "").split(",")) if (!tap.isEmpty()) taps.add(tap);
        Activity screen = show(Robolectric.buildActivity(SplashActivity.class));
        while (true) {
            // Exactly one tap is made per settle, so each tap sees the screen after the previous
            // tap's effects have run.
            Intent next = settle(screen);
            if (next != null) {
                // The previous activity is left as it is; only the new one is watched from here
                // on.
                screen = show(Robolectric.buildActivity(classOf(next), next));
            } else if (!taps.isEmpty()) {
                String tap = taps.poll();
                System.out.println("tap: " + tap);
                // Looks up the tap's name as an id resource in the app's package while the test
                // runs.
                screen.findViewById(screen.getResources().getIdentifier(tap, "id", screen.getPackageName())).performClick();
            } else {
                break;
            }
        }
        // Reached only when the loop ends normally; an exception skips the save and leaves the
        // earlier files.
        save();
    }

    /** Runs the main looper for up to 3 s, or until the screen starts another activity. */
    private Intent settle(Activity screen) {
        // 300 rounds, each idling the looper and then sleeping 10 ms, give at least three seconds.
        for (int i = 0; i < 300; i++) {
            // Runs posted main-thread work, including the callbacks that OkhttpUtil posts through
            // its main-looper handler.
            ShadowLooper.idleMainLooper();
            // Removes the intent from the queue, so each started activity is reported once.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) return next;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Printed only when no activity starts during the whole wait, that is, once the screen has
        // settled.
        System.out.println("screen: " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
        for (String text : texts(screen.getWindow().getDecorView())) if (!text.isEmpty()) System.out.println("  " + text);
        return null;
    }

    private Activity show(ActivityController<? extends Activity> controller) {
        // setup runs create, start, post-create, resume and visible, so the screen is shown before
        // it settles.
        Activity activity = controller.setup().get();
        System.out.println("opened: " + activity.getClass().getSimpleName());
        return activity;
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> classOf(Intent intent) {
        try {
            // Only an explicit intent carries a component; without one, getComponent is null and
            // this line throws.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void load() throws IOException {
        for (String name : PREFERENCES) {
            File file = new File(DEVICE, name + ".properties");
            // On a first run with no saved files, the preferences start empty.
            if (!file.exists()) continue;
            Properties stored = new Properties();
            try (FileReader in = new FileReader(file)) {
                stored.load(in);
            }
            SharedPreferences.Editor editor = app.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            for (String key : stored.stringPropertyNames()) {
                String value = stored.getProperty(key);
                // Properties hold only text, so the literals true and false are restored as
                // booleans and every other value as a string.
                if (Arrays.asList("true", "false").contains(value)) editor.putBoolean(key, Boolean.parseBoolean(value));
                else editor.putString(key, value);
            }
            // commit writes synchronously, so the preferences are in place before SplashActivity
            // is built.
            editor.commit();
        }
    }

    private void save() throws IOException {
        DEVICE.mkdirs();
        for (String name : PREFERENCES) {
            Properties stored = new Properties();
            // Each value becomes text through String.valueOf; for example, a boolean true is
            // stored as true, which load turns back into a boolean.
            for (Map.Entry<String, ?> entry : app.getSharedPreferences(name, Context.MODE_PRIVATE).getAll().entrySet()) {
                stored.setProperty(entry.getKey(), String.valueOf(entry.getValue()));
            }
            try (FileWriter out = new FileWriter(new File(DEVICE, name + ".properties"))) {
                // Each file is rewritten in full with only the current keys, so keys removed
                // during the run vanish from it.
                stored.store(out, "the app's " + name + " preferences, kept by AppStart");
            }
        }
    }
}
