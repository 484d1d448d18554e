/*
 * Drives the recent-status screen under Robolectric, using the base class to write files into the
 * status folder, run the screen's folder scan by hand and reach its tabs, grid cells and
 * slideshow. The tests cover sorting files into the image and video tabs, rescans on resume,
 * multi-select copying into the saver folder, back handling, the image slideshow, the video player
 * and the toolbar menu. Each scan stays queued until finishScan, so every test calls it after
 * building or resuming the screen and before reading a grid.
 */
package com.teltezo.web.statussaver.whatswebstatussaver;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import com.teltezo.web.statussaver.whatswebstatussaver.recentStories.RecentStoryActivity;
import com.teltezo.web.statussaver.whatswebstatussaver.videoShowFragment.VideoShowActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecentStoryActivityTest extends StoryScreenTestBase {

    /**
     * Builds and shows the screen, then completes its first scan so both tabs hold their grids.
     */
    private RecentStoryActivity open() {
        RecentStoryActivity activity = Robolectric.buildActivity(RecentStoryActivity.class).setup().get();
        finishScan();
        return activity;
    }

    @Test
    public void scanSortsStatusesIntoTabsAndRescansOnResume() throws Exception {
        write(statuses, "a.jpg");
        write(statuses, "b.png");
        write(statuses, "c.mp4");
        write(statuses, "notes.txt");
        // The controller is kept so the test can later pause and resume this same instance.
        ActivityController<RecentStoryActivity> controller = Robolectric.buildActivity(RecentStoryActivity.class).setup();
        RecentStoryActivity activity = controller.get();

        // While the scan is still queued, the progress fragment is attached and its dialog is
        // showing; finishing the scan removes it from the fragment manager.
        Fragment progress = activity.getSupportFragmentManager().findFragmentByTag("progress dialog");
        assertTrue(progress instanceof ProgressDialog && ((DialogFragment) progress).getDialog().isShowing());
        finishScan();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("progress dialog"));

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("Images", tabs.getTabAt(0).getText());
        assertEquals("Videos", tabs.getTabAt(1).getText());
        // The two pictures land in the first tab and the one movie in the second; the text file
        // appears in neither.
        assertEquals(2, grid(tab(activity, 0)).getAdapter().getItemCount());
        assertEquals(1, grid(tab(activity, 1)).getAdapter().getItemCount());
        // Image cells hide the play overlay and video cells show it.
        assertEquals(View.GONE, item(tab(activity, 0), 0).findViewById(R.id.playButtonImageView).getVisibility());
        assertEquals(View.VISIBLE, item(tab(activity, 1), 0).findViewById(R.id.playButtonImageView).getVisibility());

        ViewPager pager = activity.findViewById(R.id.container);
        pager.setCurrentItem(1);
        // A video written while the screen is open only appears after the pause and resume, whose
        // rescan is then completed by hand; the pager keeps the tab that was chosen before.
        write(statuses, "d.mp4");
        controller.pause().resume();
        finishScan();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, grid(tab(activity, 1)).getAdapter().getItemCount());
    }

    @Test
    public void missingStatusFolderGivesEmptyTabs() {
        RecentStoryActivity activity = open();

        assertEquals(0, grid(tab(activity, 0)).getAdapter().getItemCount());
        assertEquals(0, grid(tab(activity, 1)).getAdapter().getItemCount());
    }

    @Test
    public void selectedStatusesAreCopiedIntoTheSaverFolder() throws Exception {
        write(statuses, "a.jpg");
        write(statuses, "b.png");
        RecentStoryActivity activity = open();
        Fragment images = tab(activity, 0);
        // The fragment's dataFiles argument lists its paths in grid order, so index 1 is the file
        // behind the second cell.
        List<String> files = images.getArguments().getStringArrayList("dataFiles");
        Button download = images.getView().findViewById(R.id.downloadButton);
        // The action button stays hidden until something is selected.
        assertEquals(View.INVISIBLE, download.getVisibility());

        // Trace: the long press selects cell 0 and turns on selection mode, so every cell shows
        // its checkbox; the tap on cell 1 selects it and the tap on cell 0 deselects it, leaving
        // only the second file for the button to copy.
        item(images, 0).performLongClick();
        idle();
        assertEquals(View.VISIBLE, item(images, 1).findViewById(R.id.selectedCheckbox).getVisibility());
        assertEquals(View.VISIBLE, download.getVisibility());
        item(images, 1).performClick();
        item(images, 0).performClick();
        download.performClick();

        // Only that file's name is in the saver folder, and the button hides again once the copy
        // is done.
        assertArrayEquals(new String[]{new File(files.get(1)).getName()}, saved.list());
        assertEquals("Files Downloaded Successfully...!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, download.getVisibility());

        // The second and the third press (the interstitial path, with no ad loaded) copy at once too.
        for (int press = 2; press <= 3; press++) {
            // Emptying the saver folder before each press lets the array check see only that
            // press's copy.
            FileUtils.cleanDirectory(saved);
            idle();
            item(images, 0).performLongClick();
            idle();
            download.performClick();
            assertArrayEquals(new String[]{new File(files.get(0)).getName()}, saved.list());
        }

        // One more long press starts a fresh selection for the back checks below.
        idle();
        item(images, 0).performLongClick();
        idle();
        // A second long press on a selected status and a tap on its checkbox leave nothing selected.
        item(images, 0).performLongClick();
        idle();
        item(images, 0).findViewById(R.id.selectedCheckbox).performClick();
        assertEquals(View.INVISIBLE, download.getVisibility());
        // With nothing selected but selection mode still on, the first back only leaves that mode
        // and hides the checkboxes; the second back finishes the screen.
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, item(images, 0).findViewById(R.id.selectedCheckbox).getVisibility());
        assertEquals(View.INVISIBLE, download.getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWorksBeforeTheFirstScanAndAfterRotation() throws Exception {
        write(statuses, "a.jpg");
        assertBackBeforeTheFirstScanAndAfterRotation(RecentStoryActivity.class);
    }

    @Test
    public void tappedImageShowsInSlideshowAndDownloads() throws Exception {
        write(statuses, "a.jpg");
        write(statuses, "b.png");
        RecentStoryActivity activity = open();

        // Tapping the first image opens the slideshow fragment on it, once idling lets the
        // fragment transaction and layout run.
        item(tab(activity, 0), 0).performClick();
        idle();
        Fragment show = slideShow(activity);
        assertEquals("1 of 2", counter(show));
        // Repost is hidden on this screen, and the slideshow's download button copies the image on
        // the current page.
        assertEquals(View.GONE, show.getView().findViewById(R.id.repostButton).getVisibility());

        ((ViewPager) show.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        assertEquals("2 of 2", counter(show));
        Button download = show.getView().findViewById(R.id.downloadImageVideoButton);
        assertEquals("Download", download.getText().toString());
        download.performClick();

        // The slideshow's images argument holds the paths in page order, so index 1 is the page
        // shown after moving the pager, and that is the file that was copied.
        String shown = show.getArguments().getStringArrayList("images").get(1);
        assertArrayEquals(new String[]{new File(shown).getName()}, saved.list());
        assertEquals("Files Downloaded Successfully...!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappedVideoPlaysAndDownloads() throws Exception {
        File video = write(statuses, "c.mp4");
        RecentStoryActivity activity = open();

        // The tap on the video cell asks for the player screen, which the base class then starts
        // with that same intent.
        VideoShowActivity player = openFirstVideo(activity);

        VideoView videoView = player.findViewById(R.id.showVideoView);
        // The player gets the raw file path, starts playing at once and hides repost; its download
        // button copies the file under the same name.
        assertEquals(video.getAbsolutePath(), shadowOf(videoView).getVideoURIString());
        assertTrue(videoView.isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.videoRepostButton).getVisibility());
        Button download = player.findViewById(R.id.videoDownloadButton);
        assertEquals("Download", download.getText().toString());
        download.performClick();

        assertArrayEquals(new String[]{"c.mp4"}, saved.list());
        assertEquals("Files Downloaded Successfully...!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuSharesTheStoreLinkAndRatesTheApp() {
        RecentStoryActivity activity = open();
        assertUpLeadsToMain(activity);
        // Expected store page address for this app's package, checked both in the shared text and
        // in the rate dialog's view intent.
        String storePage = "https://play.google.com/store/apps/details?id=com.teltezo.web.statussaver.whatswebstatussaver";
        Toolbar toolbar = activity.findViewById(R.id.recentActivityToolbar);

        // Sharing wraps an ACTION_SEND intent inside a chooser, so the inner intent is read from
        // EXTRA_INTENT.
        toolbar.getMenu().performIdentifierAction(R.id.recent_share_app, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(storePage));

        toolbar.getMenu().performIdentifierAction(R.id.recent_rate_us, 0);
        // The rate dialog is added as a fragment tagged rate, and idling commits it before the
        // lookup; the positive button's click is posted, so a second idle is needed before its
        // intent is recorded.
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("rate") instanceof RateDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(storePage), view.getData());
    }
}
