/*
 * Robolectric tests of app start. They cover the notification channels, the splash's 1500 ms delay
 * before the main screen, and its answers to the storage permission. splash builds a splash, idles
 * the given time and removes the system's permission request from the queue of started activities.
 * answer then feeds a permission result back, so the queue holds only what the splash itself
 * starts. The last test loops over granted and denied and runs the settings dialog that a
 * permanent denial opens.
 */
package com.melmetec.musicdownloader;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.melmetec.musicdownloader.appui.activity.MainActivity;
import com.melmetec.musicdownloader.appui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;


import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** A splash after the given time, the system's permission request (if any) taken off. */
    private static SplashActivity splash(long millis) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(millis);
        Intent next = shadowOf(splash).peekNextStartedActivity();
        // The permission request shows up as a started activity and is taken off so that later
        // checks see only what the splash starts.
        if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            shadowOf(splash).getNextStartedActivity();
        }
        return splash;
    }

    private static void answer(SplashActivity splash, int result) {
        // 123 is the request code the splash asks with, as permissionDialogAnswers checks.
        splash.onRequestPermissionsResult(123, STORAGE, new int[]{result});
    }

    /** Start: MDApp's two channels exist; with the permission the splash opens the main screen after 1500 ms. */
    @Test
    public void grantedSplashOpensMainAfterDelay() {
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        // Both channels must exist with IMPORTANCE_LOW.
        for (int id : new int[]{R.string.notification_channel_id, R.string.app_update_notification_channel_id}) {
            assertEquals(NotificationManager.IMPORTANCE_LOW, nm.getNotificationChannel(app().getString(id)).getImportance());
        }
        grantStorage();
        // At 1400 ms nothing has started yet, and 200 ms more passes the 1500 ms delay.
        SplashActivity splash = splash(1400);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(200);
        assertNotNull(next(splash, MainActivity.class).findViewById(R.id.home_view_pager));
        assertTrue(splash.isFinishing());
    }

    /** Without it the splash asks: granting opens the main screen once, a plain denial closes the splash. */
    @Test
    public void permissionDialogAnswers() {
        // 1600 ms is past the delay, with storage not yet granted.
        SplashActivity splash = splash(1600);
        assertEquals(123, shadowOf(splash).getLastRequestedPermission().requestCode);
        grantStorage();
        answer(splash, PackageManager.PERMISSION_GRANTED);
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A second start would mean both the result and the delay opened the main screen.
        assertNull("main screen opened twice", shadowOf(splash).getNextStartedActivity());

        shadowOf(app()).denyPermissions(STORAGE);
        splash = splash(1600);
        // With the rationale flag set, the denial is a plain one and only closes the splash.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        answer(splash, PackageManager.PERMISSION_DENIED);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** A permanent denial opens the settings dialog (1003); back from it the permission decides. */
    @Test
    public void permanentDenialShowsSettingsDialog() {
        for (boolean granted : new boolean[]{true, false}) {
            shadowOf(app()).denyPermissions(STORAGE);
            SplashActivity splash = splash(1600);
            answer(splash, PackageManager.PERMISSION_DENIED);
            // Here the denial is answered without setting the rationale flag, and the splash stays
            // open.
            assertFalse(splash.isFinishing());
            IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
            assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.intent.getComponent().getClassName());
            assertEquals(1003, settings.requestCode);
            // Takes the settings start off the plain queue as well, so the check below sees only
            // what follows the result.
            shadowOf(splash).getNextStartedActivity();
            if (granted) grantStorage();
            shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
            assertTrue(splash.isFinishing());
            Intent started = shadowOf(splash).getNextStartedActivity();
            // The main screen opens when the permission is granted and nothing opens when it is
            // still denied; the splash finishes either way.
            assertEquals(granted ? MainActivity.class.getName() : null, started == null ? null : started.getComponent().getClassName());
        }
    }
}
