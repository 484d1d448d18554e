/*
 * Shared setup and lookups for the story screen tests. Before each test, the AsyncTask executor is
 * swapped for a paused one, so a screen's folder scan only runs when finishScan is called. The
 * tests reach tabs by the pager's fragment tags, grid cells through the RecyclerView and the
 * slideshow by its tag, while the two File fields name the folder the recent screen scans and the
 * saver folder.
 */
package com.teltezo.web.statussaver.whatswebstatussaver;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teltezo.web.statussaver.whatswebstatussaver.videoShowFragment.VideoShowActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the story screens' folder scans by hand and reaches their tabs, grids and slideshows.
 */
public abstract class StoryScreenTestBase {

    protected PausedExecutorService background;
    protected File statuses;
    protected File saved;

    @Before
    public void runScansByHand() {
        // The override must be in place before any screen is built, so that screen's scans are
        // held in this executor.
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        saved = new File(Environment.getExternalStorageDirectory(), "WhatsWebStatusSaver");
    }

    protected static File write(File folder, String name) throws IOException {
        // Creates the folder on first use; a test that writes nothing leaves it missing, which is
        // the empty-folder case.
        folder.mkdirs();
        File file = new File(folder, name);
        // Each file's content is its own name, so every file is non-empty.
        Files.write(file.toPath(), name.getBytes());
        return file;
    }

    /** Runs the pending scan, its onPostExecute and the layout passes that follow. */
    protected void finishScan() {
        // runAll executes the queued background work; idling then runs the result delivery it
        // posts and the layout that binds the grids.
        background.runAll();
        idle();
    }

    protected static void idle() {
        // Advances the main looper by 100 ms, running the tasks posted or due in that span, such
        // as fragment transactions, frames and dialog clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static Fragment tab(FragmentActivity activity, int position) {
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
        // so position 0 is the Images tab and 1 is the Videos tab.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position);
    }

    protected static RecyclerView grid(Fragment tab) {
        return tab.getView().findViewById(R.id.recentStoriesRecyclerView);
    }

    protected static View item(Fragment tab, int position) {
        // findViewHolderForAdapterPosition returns null for a cell that is not laid out yet, so
        // callers idle after any change before reaching cells.
        return grid(tab).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the first video and starts the screen that the tap asks for. */
    protected static VideoShowActivity openFirstVideo(FragmentActivity activity) {
        item(tab(activity, 1), 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoShowActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the captured intent gives the player the same extras that the tap put in.
        return Robolectric.buildActivity(VideoShowActivity.class, intent).setup().get();
    }

    /** The toolbar's up arrow is taken and leads to the main screen; the host never finishes the screen. */
    protected static void assertUpLeadsToMain(AppCompatActivity activity) {
        assertTrue(activity.onSupportNavigateUp());
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    }

    /** Back before the first scan ends leaves the screen; after a rotation it first leaves selection mode. */
    protected void assertBackBeforeTheFirstScanAndAfterRotation(Class<? extends FragmentActivity> screen) {
        // Back is pressed while the first scan is still queued.
        FragmentActivity early = Robolectric.buildActivity(screen).setup().get();
        early.onBackPressed();
        assertTrue(early.isFinishing());

        ActivityController<? extends FragmentActivity> controller = Robolectric.buildActivity(screen).setup();
        finishScan();
        // recreate simulates a rotation; the new instance runs its own scan, which the second
        // finishScan completes, before the long press puts it into selection mode.
        controller.recreate();
        finishScan();
        FragmentActivity rotated = controller.get();
        item(tab(rotated, 0), 0).performLongClick();
        rotated.onBackPressed();
        assertFalse(rotated.isFinishing());
        rotated.onBackPressed();
        assertTrue(rotated.isFinishing());
    }

    protected static Fragment slideShow(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("slideshow");
    }

    protected static String counter(Fragment slideShow) {
        return ((TextView) slideShow.getView().findViewById(R.id.imageCounterTextView)).getText().toString();
    }
}
