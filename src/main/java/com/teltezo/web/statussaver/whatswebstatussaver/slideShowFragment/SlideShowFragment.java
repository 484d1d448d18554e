/*
 * Shows a full-screen, swipeable slideshow of image files and either saves the visible image to a
 * public folder or deletes it, depending on a flag passed in the arguments. onAttach reads the
 * list, start position and mode and requires the host to implement SlideShowListener; onCreateView
 * builds the pager and buttons. currentPosition is shared state: the page listener keeps it equal
 * to the visible page, and the download, delete and repost actions all read it. In download mode,
 * every third press goes through an interstitial ad; in delete mode, a confirmed deletion shrinks
 * the list, reports it to the host, and rebuilds the pager, or closes the dialog once the list is
 * empty.
 */
package com.teltezo.web.statussaver.whatswebstatussaver.slideShowFragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.teltezo.web.statussaver.whatswebstatussaver.R;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class SlideShowFragment extends DialogFragment {

    private InterstitialAd interstitialAd;
    private ViewPager viewPager;
    private TextView imageCounterTextView;
    private ArrayList<String> images;
    private int currentPosition;
    private boolean downloadStatus;
    private SlideShowListener slideShowListener;
    private int downloadButtonCounter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = this.getArguments();
        // The three argument keys must match what the caller put in the bundle; a missing list
        // leaves images null.
        images = bundle.getStringArrayList("images");
        currentPosition = bundle.getInt("position");
        downloadStatus = bundle.getBoolean("download_status");
        // The host must implement SlideShowListener, or this cast throws ClassCastException.
        slideShowListener = (SlideShowListener) context;
        // The counter restarts at each attach, so the ad cadence counts only presses made since
        // this attach.
        downloadButtonCounter = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_image_slider, container, false);
        viewPager = rootView.findViewById(R.id.viewpager);
        imageCounterTextView = rootView.findViewById(R.id.imageCounterTextView);

        Button downloadImageVideoButton = rootView.findViewById(R.id.downloadImageVideoButton);
        downloadImageVideoButton.setOnClickListener(downloadButtonClickListener);
        Button repostButton = rootView.findViewById(R.id.repostButton);

        // True means download mode, where repost is hidden; false means the images are already
        // saved, so the button deletes and repost is offered.
        if (downloadStatus) {
            downloadImageVideoButton.setText("Download");
            repostButton.setVisibility(View.GONE);
        } else {
            downloadImageVideoButton.setText("Delete");
            repostButton.setVisibility(View.VISIBLE);
        }
        viewPager.setAdapter(new MyViewPagerAdapter());
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        // currentPosition already holds the start position here, which is what setCurrentItem
        // relies on.
        setCurrentItem(currentPosition);
        loadAds();

        repostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares whichever image is currently shown, sent straight to the WhatsApp
                // package; the read-permission flag lets the receiving app open the URI.
                Uri imageToShare = Uri.parse(images.get(currentPosition));
                Intent whatsappIntent = new Intent();
                whatsappIntent.setAction(Intent.ACTION_SEND);
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.putExtra(Intent.EXTRA_STREAM, imageToShare);
                whatsappIntent.setType("image/jpeg");
                whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(whatsappIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast toast = Toast.makeText(getContext(), "WhatsApp is not installed....!!!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        return rootView;
    }

    private ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the counter text and currentPosition in step with the page the user swiped to.
            displayInfo(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * The counter is drawn from currentPosition rather than position, so callers must set
     * currentPosition to the target first, as both callers do.
     */
    private void setCurrentItem(int position) {
        viewPager.setCurrentItem(position, true);
        displayInfo(currentPosition);
    }

    private void displayInfo(int position) {
        // Shows a one-based count, e.g. page index 0 of 5 images reads "1 of 5".
        imageCounterTextView.setText((position + 1) + " of " + images.size());
        currentPosition = position;
    }

    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        /**
         * Each page is inflated, given its image, added to the container, and returned as its own
         * key; that is why isViewFromObject compares by identity and destroyItem removes the same
         * view.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.full_screen_image_view, container, false);
            ImageView imageViewPreview = view.findViewById(R.id.fullScreenImageView);
            imageViewPreview.setImageURI(Uri.parse(images.get(position)));
            imageViewPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog is built, so the slideshow covers
        // the whole screen without a title bar.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    private View.OnClickListener downloadButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (downloadStatus) {
                // every third download shows an interstitial ad first, if one is loaded
                downloadButtonCounter++;
                // Presses 1 and 2 download at once; press 3 resets the count and shows the ad if
                // it has loaded, otherwise it downloads straight away.
                if (downloadButtonCounter == 3) {
                    downloadButtonCounter = 0;
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }else{
                        processDownloadButtonClickListener();
                    }
                    if (interstitialAd != null) {
                        // When the ad is shown, the download waits until the ad is closed, and
                        // then a fresh ad is requested for the next cycle.
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                processDownloadButtonClickListener();
                                loadAds();
                            }
                        });
                    }
                } else {
                    processDownloadButtonClickListener();
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteClickListener();
                    }
                });
                builder.setNeutralButton("CANCEL", null);
                builder.setTitle("Delete");
                builder.setMessage("Image will be deleted...!!!");
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    };

    /**
     * Copies the visible image into a WhatsWebStatusSaver folder at the external storage root,
     * keeping its file name. Any failure, including a missing source or an unwritable folder,
     * shows a toast with the exception message.
     */
    private void processDownloadButtonClickListener() {
        try {
            Uri uri = Uri.parse(images.get(currentPosition));
            String path = uri.getPath();
            File file = new File(path);
            File root = Environment.getExternalStorageDirectory();
            File dirWhatsWebStatusSaver = new File(root.getAbsolutePath() + "/WhatsWebStatusSaver/");
            if (!dirWhatsWebStatusSaver.exists()) {
                // mkdir creates only this last folder level, which is enough because the storage
                // root already exists.
                dirWhatsWebStatusSaver.mkdir();
            }
            FileUtils.copyFileToDirectory(file, dirWhatsWebStatusSaver);
            // copyFileToDirectory keeps the source name, so this path points at the new copy and
            // can be passed to the media scanner.
            File downloadedFile = new File(dirWhatsWebStatusSaver + "/" + file.getName());
            // The scan makes the copied file show up in the media store without waiting for a
            // system rescan.
            MediaScannerConnection.scanFile(getContext(), new String[]{downloadedFile.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            Toast toast = Toast.makeText(getContext(), "Files Downloaded Successfully...!!!", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            Toast toast = Toast.makeText(getContext(), "Error Downloading File...!!! " + e.getMessage(), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Does nothing if the file is already gone. The entry is removed only once the file is, and the
     * host receives the list after that.
     */
    private void deleteClickListener() {
        try {
            Uri uri = Uri.parse(images.get(currentPosition));
            String path = uri.getPath();
            File file = new File(path);
            if (file.exists()) {
                FileUtils.forceDelete(file);
                // The list entry is removed only after forceDelete succeeds, so a failed delete
                // leaves the slideshow unchanged.
                images.remove(currentPosition);
                MediaScannerConnection.scanFile(getContext(), new String[]{file.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
                // The host receives the same shortened list object this fragment keeps using.
                slideShowListener.onImageDeleted(images);
                if (images.size() > 0) {
                    // The modulo keeps the index in range: deleting index 2 of 5 leaves 4 items
                    // and shows the new index 2, the image that followed, while deleting the last,
                    // index 4, gives 4 % 4 = 0 and wraps to the first.
                    currentPosition = currentPosition % images.size();
                    // A new adapter makes the pager rebuild its pages from the shortened list
                    // before the position is restored.
                    viewPager.setAdapter(new MyViewPagerAdapter());
                    setCurrentItem(currentPosition);
                    Toast.makeText(getContext(), "Image Deleted Successfully...!!!", Toast.LENGTH_SHORT).show();
                } else {
                    // With no images left there is nothing to show, so the slideshow closes.
                    dismiss();
                }
            }
        } catch (Exception er) {
            Toast toast = Toast.makeText(getContext(), "Error Deleting Image...!!!", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public interface SlideShowListener {
        void onImageDeleted(ArrayList<String> updatedImages);
    }

    private void loadAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Each call replaces the previous ad object, and the ad unit id comes from a string
        // resource.
        interstitialAd = new InterstitialAd(getContext());
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.loadAd(adRequest);
    }
}
