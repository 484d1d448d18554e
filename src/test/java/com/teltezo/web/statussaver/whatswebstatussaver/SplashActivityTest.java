/*
 * Checks the splash screen's permission flow and its timed hand-off under Robolectric, moving the
 * main looper's clock with idleFor instead of waiting in real time.
 */
package com.teltezo.web.statussaver.whatswebstatussaver;

import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Read comes first, matching the order of the result arrays passed to
     * onRequestPermissionsResult below.
     */
    private static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};

    @Test
    public void grantedPermissionsOpenMainActivityAfterTheWait() {
        // Both permissions are granted before the splash starts, so this test follows only the
        // timed path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);

        // Starting the activity moves the clock a few frames past onCreate, where the wait began.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3800));
        assertNull(shadow.getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void permissionAnswerDecidesOnRead() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // Without granted permissions, the splash asks for them with request code 12345.
        assertEquals(12345, shadow.getLastRequestedPermission().requestCode);

        splash.onRequestPermissionsResult(12345, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        SplashActivity denied = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Clearing the recorded starts keeps anything left over from the first splash out of the
        // later null check.
        shadow.clearNextStartedActivities();
        // Read denied with write granted is enough to show the toast and finish; the read result
        // decides, and no main screen starts even after the full wait.
        denied.onRequestPermissionsResult(12345, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("READ PERMISSION DENIED", ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertNull(shadowOf(denied).getNextStartedActivity());

        // An interrupted request answers with no results, which counts as denied.
        SplashActivity interrupted = Robolectric.buildActivity(SplashActivity.class).setup().get();
        interrupted.onRequestPermissionsResult(12345, new String[0], new int[0]);
        assertTrue(interrupted.isFinishing());
    }

    @Test
    public void backDuringTheWaitOpensNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Back pressed before the wait ends stops the pending start, so 4000 ms later nothing has
        // been started.
        splash.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));

        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
