/*
 * Lists the files saved in the WhatsWebStatusSaver folder on external storage under two tabs,
 * Images (.jpg, .png) and Videos (.mp4), each shown by a SavedStoryFragment. Each onResume and
 * each onItemDeleted callback runs LoadFiles. LoadFiles clears both lists, rescans the folder on a
 * background thread, and then installs a new pager adapter whose page fragments get the lists
 * through their arguments. A page listener records the visible tab in currentPage. onBackPressed
 * uses it to choose which fragment leaves selection mode, and each reload uses it to return to the
 * same tab. A banner ad loads only when the stored consent status is personalized or
 * non-personalized.
 */
package com.teltezo.web.statussaver.whatswebstatussaver.savedStories;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.teltezo.web.statussaver.whatswebstatussaver.ProgressDialog;
import com.teltezo.web.statussaver.whatswebstatussaver.R;
import com.teltezo.web.statussaver.whatswebstatussaver.RateDialog;
import com.teltezo.web.statussaver.whatswebstatussaver.slideShowFragment.SlideShowFragment;

import java.io.File;
import java.util.ArrayList;

public class SavedStoryActivity extends AppCompatActivity implements
        SavedStoryFragment.SavedStoryFragmentListener, SlideShowFragment.SlideShowListener {

    /**
     * Shared with LoadFiles and the page fragments; each load clears and refills these same list
     * objects instead of creating new ones.
     */
    private ArrayList<String> imageFiles;
    private ArrayList<String> videoFiles;
    /**
     * 0 for Images, 1 for Videos. It survives reloads, so the rebuilt pager reopens the tab the
     * user was on.
     */
    private int currentPage = 0;
    /**
     * Set by getItem or instantiateItem, and null until the pager first builds its pages.
     */
    private SavedStoryFragment imagesFragment;
    private SavedStoryFragment videoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_story);

        Toolbar toolbar = findViewById(R.id.recentActivityToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // With any other status, such as unknown, no banner request is made.
        ConsentInformation consentInformation = ConsentInformation.getInstance(SavedStoryActivity.this);
        ConsentStatus consentStatus = consentInformation.getConsentStatus();

        if (consentStatus == ConsentStatus.PERSONALIZED || consentStatus == ConsentStatus.NON_PERSONALIZED) {
            AdRequest adRequest = new AdRequest.Builder().build();
            AdView adView = findViewById(R.id.recentStoryActivityAdView);
            adView.loadAd(adRequest);
        }

        // Created before onResume's first LoadFiles, whose onPreExecute clears them.
        imageFiles = new ArrayList<String>();
        videoFiles = new ArrayList<String>();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.recent_saved_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            // The rating dialog can be dismissed by back or by touching outside it.
            case R.id.recent_rate_us:
                RateDialog rateDialog = new RateDialog();
                rateDialog.setCancelable(true);
                rateDialog.show(getSupportFragmentManager(), "rate");
                break;

            case R.id.recent_share_app:
                // If building or starting the share chooser throws, the exception is swallowed and
                // the menu action does nothing.
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.app_name));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "\nInstall and Review\n\n" + "https://play.google.com/store/apps/details?id=" + "com.teltezo.web.statussaver.whatswebstatussaver");
                    startActivity(Intent.createChooser(sendIntent, "choose one"));
                } catch (Exception e) {

                }
                break;
        }

        // Both handled items still fall through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rescanning on each resume picks up files saved or removed while this screen was hidden.
        new LoadFiles().execute();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode on the visible tab; only a second press with nothing in
        // selection mode leaves the screen. Before the first load there are no tabs yet.
        if (currentPage == 0) {
            if (imagesFragment != null && imagesFragment.getItemSelectStatus())
                imagesFragment.setItemSelectStatus(false);
            else
                super.onBackPressed();
        } else if (currentPage == 1) {
            if (videoFragment != null && videoFragment.getItemSelectStatus())
                videoFragment.setItemSelectStatus(false);
            else
                super.onBackPressed();
        } else
            super.onBackPressed();
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            switch (position) {
                case 0: {
                    // The new fragment gets the current imageFiles list and the "image" type
                    // through its arguments.
                    imagesFragment = new SavedStoryFragment();
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("type", "image");
                    bundle1.putStringArrayList("dataFiles", imageFiles);
                    imagesFragment.setArguments(bundle1);
                    return imagesFragment;
                }
                case 1: {
                    videoFragment = new SavedStoryFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("type", "video");
                    bundle2.putStringArrayList("dataFiles", videoFiles);
                    videoFragment.setArguments(bundle2);
                    return videoFragment;
                }
            }
            // Not reached in practice, because getCount limits positions to 0 and 1.
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Tabs restored after a rotation come back without getItem, so the references are
            // also taken here from the fragment the pager shows.
            Object fragment = super.instantiateItem(container, position);
            if (position == 0)
                imagesFragment = (SavedStoryFragment) fragment;
            else
                videoFragment = (SavedStoryFragment) fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            // Show 2 total pages
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Images";
                case 1:
                    return "Videos";
            }
            // Positions other than 0 and 1 get no title.
            return null;
        }
    }

    /**
     * Sends the remaining image paths to the Images tab so it can refresh without a rescan. It
     * depends on imagesFragment having been set by the pager.
     */
    @Override
    public void onImageDeleted(ArrayList<String> currentImageFiles) {
        imagesFragment.onImageDeleted(currentImageFiles);
    }

    @Override
    public void onItemDeleted() {
        // A deletion triggers a full rescan that rebuilds both tabs.
        new LoadFiles().execute();
    }

    /**
     * onPreExecute runs on the main thread and clears the lists, doInBackground fills them from
     * the folder, and onPostExecute rebuilds the pager from them.
     */
    private class LoadFiles extends AsyncTask<Void, Void, Void> {

        /**
         * Each task creates its own dialog, which onPostExecute dismisses.
         */
        private ProgressDialog progressDialog = new ProgressDialog();

        @Override
        protected void onPreExecute() {
            // If clearing the lists or showing the dialog throws, the exception is ignored and the
            // scan still runs.
            try {
                imageFiles.clear();
                videoFiles.clear();

                progressDialog.setCancelable(false);
                progressDialog.show(getSupportFragmentManager(), "progress dialog");
            } catch (Exception e) {

            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            File extSDDir = Environment.getExternalStorageDirectory();
            // The same folder that RecentStoryFragment copies into.
            File dirWhatsWebStatusSaver = new File(extSDDir.getAbsolutePath() + "/WhatsWebStatusSaver");

            // listFiles returns null when the folder is missing or cannot be read; both lists then
            // stay empty and the tabs show nothing.
            File[] files = dirWhatsWebStatusSaver.listFiles();

            if (files != null) {
                for (File file : files) {
                    // The suffix checks are case-sensitive, so "photo.JPG" or "clip.MP4" is left
                    // out of both lists.
                    if (file.getPath().endsWith(".jpg") || file.getPath().endsWith(".png")) {
                        // Keeps each path at most once in a list.
                        if (!imageFiles.contains(file.getAbsolutePath()))
                            imageFiles.add(file.getAbsolutePath());
                    } else if (file.getPath().endsWith(".mp4")) {
                        if (!videoFiles.contains(file.getAbsolutePath()))
                            videoFiles.add(file.getAbsolutePath());
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();

            // A new adapter on every load replaces the pages built by the previous load.
            SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

            // Set up the ViewPager with the sections adapter.
            ViewPager mViewPager = findViewById(R.id.container);
            mViewPager.setAdapter(mSectionsPagerAdapter);

            // Drops the previous load's listener; setupWithViewPager below adds the tab layout's
            // own again.
            mViewPager.clearOnPageChangeListeners();
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    currentPage = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // With only two pages, a limit of 2 keeps both fragments created, so imagesFragment
            // and videoFragment stay set whichever tab is visible.
            mViewPager.setOffscreenPageLimit(2);

            TabLayout tabLayout = findViewById(R.id.tabs);
            // Tab labels come from getPageTitle: "Images" and "Videos".
            tabLayout.setupWithViewPager(mViewPager);

            // Returns to the tab recorded before the reload instead of always opening on Images.
            mViewPager.setCurrentItem(currentPage);
        }
    }
}
