/*
 * Checks under Robolectric that each main-menu button starts its story screen, by clicking the
 * button and reading the intent recorded for the next started activity.
 */
package com.teltezo.web.statussaver.whatswebstatussaver;

import com.teltezo.web.statussaver.whatswebstatussaver.recentStories.RecentStoryActivity;
import com.teltezo.web.statussaver.whatswebstatussaver.savedStories.SavedStoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void buttonsOpenTheRecentAndSavedScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.recentStoriesButton).performClick();
        // getNextStartedActivity removes the intent it returns, so the second check sees only what
        // the saved button started.
        assertEquals(RecentStoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.savedStoriesButton).performClick();
        assertEquals(SavedStoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
