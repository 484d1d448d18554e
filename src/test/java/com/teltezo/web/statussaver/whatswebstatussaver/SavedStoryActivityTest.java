/*
 * Drives the saved-files screen under Robolectric with the shared base class: files are written
 * straight into the saver folder, the scan is finished by hand, and the tests check the tabs,
 * confirmed deletes from the grid, the image slideshow, the video player and the repost intent.
 * Each delete goes through a confirm dialog, whose answer is clicked and then run by idling the
 * main looper.
 */
package com.teltezo.web.statussaver.whatswebstatussaver;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.teltezo.web.statussaver.whatswebstatussaver.savedStories.SavedStoryActivity;
import com.teltezo.web.statussaver.whatswebstatussaver.videoShowFragment.VideoShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedStoryActivityTest extends StoryScreenTestBase {

    /**
     * Builds the screen and completes its first scan of the saver folder.
     */
    private SavedStoryActivity open() {
        SavedStoryActivity activity = Robolectric.buildActivity(SavedStoryActivity.class).setup().get();
        finishScan();
        return activity;
    }

    /** Clicks a button of the latest confirm dialog, which posts its click to the main looper. */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** Repost goes to com.whatsapp with the file; with nothing to take it, a toast says so. */
    private static void assertReposts(View repost, Intent started, String file) {
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("com.whatsapp", started.getPackage());
        // The stream extra is a scheme-less Uri made by parsing the plain file path.
        assertEquals(Uri.parse(file), started.getParcelableExtra(Intent.EXTRA_STREAM));
        // From here on, startActivity fails for intents that no installed activity can take, so
        // the second click ends in the toast instead of a recorded start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        repost.performClick();
        assertEquals("WhatsApp is not installed....!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedFilesShowInTabsWithDeleteButton() throws Exception {
        // One image, one video and one text file; the text file is listed in neither tab.
        write(saved, "x.jpg");
        write(saved, "y.mp4");
        write(saved, "z.txt");
        SavedStoryActivity activity = open();
        assertUpLeadsToMain(activity);

        assertEquals(1, grid(tab(activity, 0)).getAdapter().getItemCount());
        assertEquals(1, grid(tab(activity, 1)).getAdapter().getItemCount());
        // The saved screen uses the same button id as the recent screen's download button but
        // labels it Delete.
        Button delete = tab(activity, 0).getView().findViewById(R.id.downloadButton);
        assertEquals("Delete", delete.getText().toString());
    }

    @Test
    public void backWorksBeforeTheFirstScanAndAfterRotation() throws Exception {
        write(saved, "x.jpg");
        assertBackBeforeTheFirstScanAndAfterRotation(SavedStoryActivity.class);
    }

    @Test
    public void confirmedDeleteRemovesChosenFilesAndRescans() throws Exception {
        write(saved, "a.jpg");
        write(saved, "b.jpg");
        SavedStoryActivity activity = open();
        Fragment images = tab(activity, 0);
        // chosen is the path behind the first cell, the only cell the presses below leave
        // selected.
        File chosen = new File(images.getArguments().getStringArrayList("dataFiles").get(0));
        Button delete = images.getView().findViewById(R.id.downloadButton);

        item(images, 0).performLongClick();
        idle();
        // A second long press on a selected file and a tap on its checkbox leave it unselected.
        item(images, 1).performLongClick();
        idle();
        item(images, 1).performLongClick();
        idle();
        item(images, 1).findViewById(R.id.selectedCheckbox).performClick();
        // The neutral answer closes the confirm dialog without deleting anything, so both files
        // remain.
        delete.performClick();
        answer(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(2, saved.list().length);

        delete.performClick();
        // The positive answer deletes only the selected file, shows the toast and starts a rescan,
        // which stays queued until finishScan.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(chosen.exists());
        assertEquals(1, saved.list().length);
        assertEquals("Files Deleted Successfully...!!!", ShadowToast.getTextOfLatestToast());
        finishScan();
        assertEquals(1, grid(tab(activity, 0)).getAdapter().getItemCount());
    }

    @Test
    public void savedImageSlideshowDeletesAndReposts() throws Exception {
        write(saved, "a.jpg");
        write(saved, "b.jpg");
        write(saved, "c.jpg");
        SavedStoryActivity activity = open();
        Fragment images = tab(activity, 0);

        // Tapping the middle image opens the slideshow on page 2 of 3.
        item(images, 1).performClick();
        idle();
        Fragment show = slideShow(activity);
        List<String> shownFiles = show.getArguments().getStringArrayList("images");
        String second = shownFiles.get(1);
        View repost = show.getView().findViewById(R.id.repostButton);
        assertEquals(View.VISIBLE, repost.getVisibility());
        repost.performClick();
        // The first repost click starts the send intent for the file on screen; the helper then
        // clicks again with activity checks turned on.
        assertReposts(repost, shadowOf(activity).getNextStartedActivity(), second);

        Button delete = show.getView().findViewById(R.id.downloadImageVideoButton);
        assertEquals("Delete", delete.getText().toString());
        delete.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // Deleting page 2 of 3 keeps the pager at index 1, which is now the last of two pages, and
        // the images grid drops to two cells.
        assertFalse(new File(second).exists());
        assertEquals("2 of 2", counter(show));
        assertEquals(2, grid(images).getAdapter().getItemCount());

        // Deleting the last image goes back to the first.
        delete.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("1 of 1", counter(show));

        // Deleting the only remaining image empties the folder and removes the slideshow fragment.
        delete.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, saved.list().length);
        assertNull(slideShow(activity));
    }

    @Test
    public void savedVideoDeletesAndReposts() throws Exception {
        File video = write(saved, "y.mp4");
        SavedStoryActivity activity = open();

        VideoShowActivity player = openFirstVideo(activity);

        // In the video player, repost targets the file's absolute path; delete asks for
        // confirmation, then removes the file and finishes the player.
        View repost = player.findViewById(R.id.videoRepostButton);
        repost.performClick();
        assertReposts(repost, shadowOf(player).getNextStartedActivity(), video.getAbsolutePath());

        Button delete = player.findViewById(R.id.videoDownloadButton);
        assertEquals("Delete", delete.getText().toString());
        delete.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(video.exists());
        assertEquals("Video Deleted Successfully...!!!", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }
}
