/*
 * Shows a grid of recent status files passed in through the arguments and copies the ones the user
 * selects into a WhatsWebStatusSaver folder on external storage. onAttach reads the "dataFiles"
 * and "type" arguments, and onCreateView hands them to the adapter. The adapter's selection
 * callback shows the download button only while at least one item is selected. Each press of that
 * button copies the selection, except every third press: if an interstitial is loaded then, it is
 * shown first and the copy runs when it closes. loadAds builds a new interstitial when the view is
 * created and again after each closed ad.
 */
package com.teltezo.web.statussaver.whatswebstatussaver.recentStories;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.teltezo.web.statussaver.whatswebstatussaver.R;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class RecentStoryFragment extends Fragment {

    /**
     * Media type from the arguments, handed unchanged to the adapter.
     */
    private String type;
    /**
     * File URIs as strings; the selected positions index into this list, and each entry is parsed
     * with Uri.parse before copying.
     */
    private ArrayList<String> dataFiles;
    private RecentStoryAdapter recentStoryAdapter;
    private Button downloadButton;
    private InterstitialAd interstitialAd;
    /**
     * Counts presses from 0 to 2; the third press resets it to 0 and is the one that may show an
     * ad.
     */
    private int downloadButtonCounter;

    /**
     * Fragments are re-created through this public no-argument constructor, so all data must come
     * through the arguments.
     */
    public RecentStoryFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The creator must set arguments holding both keys before the fragment is attached; with
        // no arguments, bundle is null and the next line throws.
        Bundle bundle = getArguments();
        dataFiles = bundle.getStringArrayList("dataFiles");
        type = bundle.getString("type");
        // Reset on every attach, so the three-press ad cadence starts over when the fragment is
        // attached again.
        downloadButtonCounter=0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recent_story_fragment, container, false);

        downloadButton = view.findViewById(R.id.downloadButton);
        downloadButton.setOnClickListener(downloadButtonClickListener);
        // Worked out from the current screen width; see calculateNoOfColumns.
        int mNoOfColumns = calculateNoOfColumns(getActivity());

        RecyclerView recentStoriesRecyclerView = view.findViewById(R.id.recentStoriesRecyclerView);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), mNoOfColumns, GridLayoutManager.VERTICAL, false);
        recentStoriesRecyclerView.setLayoutManager(mLayoutManager);

        recentStoryAdapter = new RecentStoryAdapter(getActivity(), dataFiles, type, new RecentStoryAdapter.RecentStoryListener() {
            @Override
            public void onItemSelected() {
                // Runs after every selection change. INVISIBLE keeps the button's layout space, so
                // the grid does not shift when it appears.
                if (recentStoryAdapter.getSelectedFilesIndexes().size() > 0)
                    downloadButton.setVisibility(View.VISIBLE);
                else
                    downloadButton.setVisibility(View.INVISIBLE);
            }
        });

        recentStoriesRecyclerView.setAdapter(recentStoryAdapter);

        // Requested early so an ad may be ready by the third press.
        loadAds();

        return view;
    }

    /**
     * Converts the pixel width to dp and divides by 120 dp per column, truncating toward zero:
     * 1080 px at density 2.625 is about 411 dp, giving 3 columns. A screen narrower than 120 dp
     * gives 0.
     */
    public int calculateNoOfColumns(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpWidth  = displayMetrics.widthPixels / displayMetrics.density;
        int scalingFactor = 120;
        int noOfColumns = (int) (dpWidth / scalingFactor);
        Log.d("VALUE",displayMetrics.widthPixels+"   "+displayMetrics.density+"   "+noOfColumns);
        return noOfColumns;
    }

    /**
     * Delegates to the adapter, so it only works after onCreateView has created it.
     */
    public boolean getItemSelectStatus() {
        return recentStoryAdapter.getSelectItems();
    }

    public void setItemSelectStatus(boolean status) {
        recentStoryAdapter.setSelectItems(status);
    }

    /**
     * Selected indexes are held as decimal strings and parsed back to positions in dataFiles. Each
     * file is copied on its own, and a failure on one is counted so the rest are still copied. The
     * toast tells of any failures.
     */
    private void processDownloadButtonClickListener() {
        int failedFiles = 0;
        for (int i = 0; i < recentStoryAdapter.getSelectedFilesIndexes().size(); i++) {

            try {
                // The stored index string is parsed back to an int. A bad index or path throws,
                // and the failure is counted by the catch below.
                String file_path = Uri.parse(dataFiles.get(Integer.parseInt(recentStoryAdapter.getSelectedFilesIndexes().get(i)))).getPath();
                File sourceFile = new File(file_path);

                // The folder is checked and created on every file; mkdir creates only this last
                // level.
                File extSDDir = Environment.getExternalStorageDirectory();
                File dirWhatsWebStatusSaver = new File(extSDDir.getAbsolutePath() + "/WhatsWebStatusSaver/");
                if (!dirWhatsWebStatusSaver.exists())
                    dirWhatsWebStatusSaver.mkdir();
                // The copy keeps the source file name, which is how destinationFile below finds it.
                // A file of the same name in the folder is overwritten.
                FileUtils.copyFileToDirectory(sourceFile, dirWhatsWebStatusSaver);
                final File destinationFile = new File(dirWhatsWebStatusSaver + "/" + sourceFile.getName());

                // Registers the copy with the media scanner so gallery apps can list it; the
                // completion callback does nothing.
                MediaScannerConnection.scanFile(getContext(), new String[]{destinationFile.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });

            } catch (Exception e) {
                // Any exception counts as one failed file, and the loop goes on to the next
                // selection.
                failedFiles++;
            }
        }

        // Leaves selection mode after the whole batch, whether or not some copies failed.
        setItemSelectStatus(false);
        // With 2 failures the toast reads "Error Downloading 2 Files...!!!"; with none, it shows
        // the success text.
        Toast toast = Toast.makeText(getContext(), failedFiles == 0 ? "Files Downloaded Successfully...!!!" : "Error Downloading " + failedFiles + " Files...!!!", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }

    private View.OnClickListener downloadButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            downloadButtonCounter++;
            // True on presses 3, 6, 9 and so on, because the counter goes back to 0 here.
            if(downloadButtonCounter==3){
                downloadButtonCounter=0;
                // If no ad is ready, the copy runs at once instead of waiting for an ad.
                if (interstitialAd != null && interstitialAd.isLoaded())
                    interstitialAd.show();
                else
                    processDownloadButtonClickListener();
                // The listener is attached to the current ad object. Closing the ad copies the
                // selection and then requests a fresh ad.
                if (interstitialAd != null) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            processDownloadButtonClickListener();
                            loadAds();
                        }
                    });
                }
            }
            else
                processDownloadButtonClickListener();
        }
    };

    /**
     * Replaces interstitialAd with a new instance each time, so listeners set on the old one do
     * not carry over. getString needs the fragment to be attached.
     */
    private void loadAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(getContext());
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.loadAd(adRequest);
    }
}
