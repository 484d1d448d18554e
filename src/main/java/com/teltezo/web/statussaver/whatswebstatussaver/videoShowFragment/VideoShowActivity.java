/*
 * Plays one status video named in the launching intent's extras and lets the user either copy it
 * into a folder on external storage or delete it, depending on a boolean extra. onCreate reads the
 * "video" URI string and the "download_status" flag, loads a banner ad only for a resolved consent
 * status, and sets up the buttons for the chosen mode. onResume binds the URI to the VideoView and
 * starts playback on every resume. Both file actions turn the URI into a filesystem path, change
 * the file, ask the media scanner to rescan that path and report the outcome in a centred toast.
 */
package com.teltezo.web.statussaver.whatswebstatussaver.videoShowFragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.teltezo.web.statussaver.whatswebstatussaver.R;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class VideoShowActivity extends AppCompatActivity {
    private VideoView simpleVideoView;
    private String videoUri;
    /**
     * True selects download mode; false selects delete mode, which also shows the repost button.
     */
    private boolean downloadStatus;
    private MediaController mediaController;
    /**
     * One listener serves the shared action button and checks downloadStatus at click time to pick
     * the action.
     */
    private View.OnClickListener downloadButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (downloadStatus) // Download
            {
                processDownloadButtonClickListener();
            } else // Delete
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoShowActivity.this);
                // Deletion runs only on YES; CANCEL has a null listener, so it just dismisses the
                // dialog.
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteFile();
                    }
                });

                builder.setNeutralButton("CANCEL", null);

                builder.setTitle("Delete");
                builder.setMessage("Video will be deleted...!!!");

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_show);

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        ConsentStatus consentStatus = consentInformation.getConsentStatus();

        // An unknown consent status skips the request, leaving the banner empty.
        if (consentStatus == ConsentStatus.PERSONALIZED || consentStatus == ConsentStatus.NON_PERSONALIZED) {
            AdRequest request = new AdRequest.Builder().build();
            AdView bottomBanner = findViewById(R.id.videoActivityAdView);
            bottomBanner.loadAd(request);
        }

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry these extras; the URI stays a string and is parsed again
        // wherever it is used.
        videoUri = bundle.getString("video");
        downloadStatus = bundle.getBoolean("download_status");

        simpleVideoView = findViewById(R.id.showVideoView);
        mediaController = new MediaController(VideoShowActivity.this);

        Button downloadButton = findViewById(R.id.videoDownloadButton);
        downloadButton.setOnClickListener(downloadButtonClickListener);

        final Button repostButton = findViewById(R.id.videoRepostButton);

        if (downloadStatus) {
            downloadButton.setText("Download");
            repostButton.setVisibility(View.GONE);
        } else {
            downloadButton.setText("Delete");
            repostButton.setVisibility(View.VISIBLE);
        }

        repostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the same URI that is playing, aimed only at the WhatsApp package.
                Uri videoToShare = Uri.parse(videoUri);
                Intent videoShareIntent = new Intent();
                videoShareIntent.setAction(Intent.ACTION_SEND);
                videoShareIntent.setPackage("com.whatsapp");
                videoShareIntent.putExtra(Intent.EXTRA_STREAM, videoToShare);
                videoShareIntent.setType("video/.mp4");
                // Lets the receiving app read the stream URI it is handed.
                videoShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Thrown when no activity in that package accepts the send, such as when WhatsApp
                // is absent.
                try {
                    startActivity(videoShareIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast toast = Toast.makeText(getApplicationContext(), "WhatsApp is not installed....!!!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Uri uri = Uri.parse(videoUri);
        simpleVideoView.setVideoURI(uri);
        // The controller is attached and anchored on each resume, together with the URI.
        simpleVideoView.setMediaController(mediaController);
        mediaController.setAnchorView(simpleVideoView);
        simpleVideoView.start();
    }

    private void processDownloadButtonClickListener() {
        try {
            Uri uri = Uri.parse(videoUri);
            String path = uri.getPath();
            File sourceFile = new File(path);
            File externalStoragePath = Environment.getExternalStorageDirectory();

            File dirWhatsWebStatusSaver = new File(externalStoragePath.getAbsolutePath() + "/WhatsWebStatusSaver/");

            // mkdir creates only the last level; its result is ignored, so a failure shows up as
            // the copy throwing.
            if (!dirWhatsWebStatusSaver.exists())
                dirWhatsWebStatusSaver.mkdir();

            // The copy keeps the source name, so destinationFile is rebuilt from that same name to
            // point at the copy.
            FileUtils.copyFileToDirectory(sourceFile, dirWhatsWebStatusSaver);
            File destinationFile = new File(dirWhatsWebStatusSaver + "/" + sourceFile.getName());
            // Rescanning the new path makes the copy visible to media apps; the completion
            // callback does nothing.
            MediaScannerConnection.scanFile(
                    getBaseContext(),
                    new String[]{destinationFile.getPath()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {}
                    });
            Toast toast = Toast.makeText(getBaseContext(), "Files Downloaded Successfully...!!!", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            Toast toast = Toast.makeText(getBaseContext(), "Error Downloading File...!!!", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    private void deleteFile() {
        try {
            Uri uri = Uri.parse(videoUri);
            String path = uri.getPath();
            File sourceFile = new File(path);

            // If the file is already gone, nothing happens: there is no toast, and the activity
            // stays open.
            if (sourceFile.exists()) {
                FileUtils.forceDelete(sourceFile);

                // Scanning a path that no longer exists lets the media store drop its entry.
                MediaScannerConnection.scanFile(
                        getBaseContext(),
                        new String[]{sourceFile.getPath()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {}
                        });

                Toast toast = Toast.makeText(getBaseContext(), "Video Deleted Successfully...!!!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);

                toast.show();
                // Closes the player, since the video it shows has been removed.
                finish();
            }
        } catch (Exception e) {
            Toast toast = Toast.makeText(getBaseContext(), "Error Deleting Video...!!!", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);

            toast.show();
        }
    }
}
