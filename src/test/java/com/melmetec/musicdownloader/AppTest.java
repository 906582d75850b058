package com.melmetec.musicdownloader;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetec.musicdownloader.appui.activity.MainActivity;
import com.melmetec.musicdownloader.appui.activity.SplashActivity;
import com.melmetec.musicdownloader.util.BtnUtils;
import com.melmetec.musicdownloader.util.ToastUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

/** Base of the app's tests: a stub server per class, the app pointed at it, and waiting helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        useServer(0, 0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        server = null;
        System.clearProperty("musicdownloader.server");
    }

    /** Points the app at a new stub server with these limits (0: off), stopping the one before. */
    static void useServer(int captchaLimit, long floodMillis) {
        if (server != null) server.stop();
        server = new StubServer(0, captchaLimit, floodMillis).start();
        System.setProperty("musicdownloader.server", "http://127.0.0.1:" + server.getPort());
    }

    /** Runs the steps with the app pointed at an address where nothing listens. */
    static void unreachable(Runnable steps) {
        pointedAt("http://127.0.0.1:1", steps);
    }

    static void pointedAt(String address, Runnable steps) {
        String server = System.getProperty("musicdownloader.server");
        System.setProperty("musicdownloader.server", address);
        try {
            steps.run();
        } finally {
            System.setProperty("musicdownloader.server", server);
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until the condition holds, letting background work (HTTP) go on. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for this much real time, so that answers still on their way land. */
    protected static void waitReal(long millis) {
        long from = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - from > millis);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** The activity that the given one started last, built and set up. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        return start(type, intent);
    }

    /**
     * A user's click. BtnUtils drops a click within 500 ms, and ToastUtils a toast within 2 s, of
     * the last one on the real clock; tests are faster than that.
     */
    protected static boolean click(View view) {
        setStaticField(BtnUtils.class, "lastClickTime", 0L);
        setStaticField(ToastUtils.class, "flagToast", 0L);
        return view.performClick();
    }

    /** Clicks the view of this id under the root, then runs 100 ms of the app's clock. */
    protected static void click(View root, int id) {
        click(root.findViewById(id));
        idle(100);
    }

    /** Runs this many milliseconds of the app's clock on the main looper. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the app as the system would, permission granted, through the splash's 1500 ms. */
    protected static MainActivity launchFromSplash() {
        grantStorage();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(1600);
        return next(splash, MainActivity.class);
    }

    /** Every audio URL plays for a minute under ShadowMediaPlayer. */
    protected static void mediaForAll() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 10));
    }

    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
