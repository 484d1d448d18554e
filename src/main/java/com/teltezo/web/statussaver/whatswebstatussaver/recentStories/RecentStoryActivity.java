/*
 * Lists status images and videos found in a .Statuses media folder on external storage, in two
 * tabs. Each onResume runs LoadFiles, which clears the two path lists and shows a non-cancellable
 * progress dialog. It then scans the folder on a background thread, putting .jpg and .png paths
 * into imageFiles and .mp4 paths into videoFiles, and back on the UI thread builds a new pager
 * adapter whose two RecentStoryFragment pages receive those lists as arguments. currentPage,
 * updated by the pager listener, brings back the chosen tab after each reload and tells
 * onBackPressed which fragment's selection mode to leave. A banner ad loads only when a consent
 * status was stored earlier.
 */
package com.teltezo.web.statussaver.whatswebstatussaver.recentStories;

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

public class RecentStoryActivity extends AppCompatActivity implements SlideShowFragment.SlideShowListener{


    /**
     * Filled off the UI thread by LoadFiles and handed to the images tab; cleared before every
     * scan.
     */
    private ArrayList<String> imageFiles;
    private ArrayList<String> videoFiles;

    /**
     * Null until the pager creates the first page, which is why onBackPressed checks both fields
     * for null.
     */
    private RecentStoryFragment imagesFragment;
    private RecentStoryFragment videoFragment;

    /**
     * 0 for the images tab and 1 for the videos tab; kept across reloads so the pager returns to
     * the tab the user was on.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_story);

        Toolbar toolbar=findViewById(R.id.recentActivityToolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);       //for back button
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //setting up banner ad view
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        ConsentStatus consentStatus = consentInformation.getConsentStatus();

        // With UNKNOWN no ad request is made and the banner view stays empty.
        if (consentStatus == ConsentStatus.PERSONALIZED || consentStatus == ConsentStatus.NON_PERSONALIZED)
        {
            AdRequest adRequest= new AdRequest.Builder().build();
            AdView bannerAdView=findViewById(R.id.recentStoryActivityAdView);
            bannerAdView.loadAd(adRequest);
        }

        imageFiles=new ArrayList<>();
        videoFiles=new ArrayList<>();



    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.recent_saved_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case R.id.recent_share_app:

                try{
                    // Sends plain text holding the store page link for this package through an app
                    // chooser.
                    Intent intent=new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    String text="\nInstall and Review\n\n";
                    String link="https://play.google.com/store/apps/details?id=";
                    String appPackageName="com.teltezo.web.statussaver.whatswebstatussaver";
                    intent.putExtra(Intent.EXTRA_TEXT,text+link+appPackageName);

                    startActivity(Intent.createChooser(intent,"choose one"));
                }catch (Exception e)
                {

                }

                break;

            case R.id.recent_rate_us:

                //creating an object of RateDialog class using dialog fragment
                RateDialog rateDialog=new RateDialog();

                //setting up its cancellable
                rateDialog.setCancelable(true);

                //showing the dialog fragment
                rateDialog.show(getSupportFragmentManager(),"rate");
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rescanning on every resume picks up statuses that appeared or went away while the
        // activity was in the background, and rebuilds the tabs.
        new LoadFiles().execute();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode on the current tab, and only leaves the activity when
        // nothing is being selected. Before the first scan there are no tabs yet.
        if(currentPage==0)
        {
            if(imagesFragment!=null && imagesFragment.getItemSelectStatus())
            {
                imagesFragment.setItemSelectStatus(false);
            }else{
                super.onBackPressed();
            }
        }
        else if(currentPage==1)
        {
           if(videoFragment!=null && videoFragment.getItemSelectStatus())
           {
               videoFragment.setItemSelectStatus(false);
           }else{
               super.onBackPressed();
           }

        }else{
            super.onBackPressed();
        }

    }

    private class LoadFiles extends AsyncTask<Void,Void,Void>
    {

        /**
         * Each resume creates a new LoadFiles, so each scan gets its own dialog.
         */
        private ProgressDialog progressDialog=new ProgressDialog();

        @Override
        protected void onPreExecute() {

            try {
                // Cleared on the UI thread before the scan starts, so paths from the previous load
                // are dropped; the contains checks in doInBackground then guard only against
                // repeats within one listing.
                imageFiles.clear();
                videoFiles.clear();

                progressDialog.setCancelable(false);
                progressDialog.show(getSupportFragmentManager(),"progress dialog");
            }catch (Exception e)
            {

            }

        }

        @Override
        protected Void doInBackground(Void... voids) {

            // If the folder is missing or cannot be read, listFiles returns null and both lists
            // stay empty, giving two empty tabs.
            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/WhatsApp/Media/.Statuses");

            File[] files = folder.listFiles();

            if (files != null) {
                for (final File file : files) {

                    // Matching is by case-sensitive path suffix, so for example .JPG or .gif files
                    // are left out.
                    if (file.getPath().endsWith(".jpg") || file.getPath().endsWith(".png")) {
                        if (!imageFiles.contains(file.getAbsolutePath())) {
                            imageFiles.add(file.getAbsolutePath());
                        }
                    }
                    else if (file.getPath().endsWith(".mp4")) {
                        if (!videoFiles.contains(file.getAbsolutePath())) {
                            videoFiles.add(file.getAbsolutePath());
                        }
                    }

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();

            // A new adapter is built after every scan and set on the pager.
            SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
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
                    currentPage=position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Only two pages exist, so both stay alive and switching tabs does not recreate either
            // fragment.
            mViewPager.setOffscreenPageLimit(2);
            TabLayout tabLayout = findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(mViewPager);
            // Setting a new adapter starts the pager at page 0, so this moves back to the tab
            // shown before the reload.
            mViewPager.setCurrentItem(currentPage);

        }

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
                // These fields are also read by onBackPressed; instantiateItem sets them for
                // restored tabs too.
                case 0:

                    // Each page gets its type tag and its path list under the keys "type" and
                    // "dataFiles".
                    imagesFragment = new RecentStoryFragment();
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("type", "image");
                    bundle1.putStringArrayList("dataFiles", imageFiles);
                    imagesFragment.setArguments(bundle1);
                    return imagesFragment;
                case 1:

                    videoFragment = new RecentStoryFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("type", "video");
                    bundle2.putStringArrayList("dataFiles", videoFiles);
                    videoFragment.setArguments(bundle2);

                    return videoFragment;
                default:
                    // Not reached while getCount returns 2.
                    return null;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Tabs restored after a rotation come back without getItem, so the fields are also
            // set here from the fragment the pager shows.
            Object fragment = super.instantiateItem(container, position);
            // Any position other than 0 is treated as the video tab; with getCount at 2 that can
            // only be position 1.
            if (position == 0)
                imagesFragment = (RecentStoryFragment) fragment;
            else
                videoFragment = (RecentStoryFragment) fragment;
            return fragment;
        }


        @Override
        public int getCount() {

            return 2;

        }


        /**
         * The tab titles come from here through setupWithViewPager.
         */
        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return "Images";
                case 1:
                    return "Videos";
                default:
                    return null;
            }

        }
    }

    @Override
    public void onImageDeleted(ArrayList<String> dataFiles) {

    }
}
