/*
 * Shows a splash screen with the navigation bar hidden, asks the ad consent service for the user's
 * consent status, and moves on only after that answer or its failure. Each branch of the consent
 * listener ends in checkPermissions, which either goes on at once when both storage permissions
 * are held or requests them and continues in onRequestPermissionsResult. Going on means starting
 * an interstitial ad load and scheduling gotoMainActivity, which after 4000 ms shows the ad if it
 * is ready and opens MainActivity when it closes, or else opens MainActivity directly.
 * startNextActivity, cleared by Back, stops that delayed step from opening anything.
 */
package com.teltezo.web.statussaver.whatswebstatussaver;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.net.MalformedURLException;
import java.net.URL;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

public class SplashActivity extends AppCompatActivity {

    /**
     * Cleared by onBackPressed; the delayed runnable in gotoMainActivity checks it, so leaving
     * during the wait opens neither the ad nor MainActivity.
     */
    private boolean startNextActivity = true;                   //to track of next activity is to be started or not

    /**
     * Created by loadAds only once storage permissions are held, so it can still be null when
     * gotoMainActivity runs its checks.
     */
    private InterstitialAd interstitialAd;                      //interstitial ad

    /**
     * Built only in the UNKNOWN-inside-EEA branch; showForm reads it once the form reports that it
     * has loaded.
     */
    private ConsentForm form;                                   //interstitial ad consent form
    private String TAG = "ERROR";                             //error tag

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //-----------------setting up controller view-------------------
        View v = getWindow().getDecorView();        //will hide immersive bars
        // Only the navigation bar flag is set, so the status bar stays visible and the system
        // brings the navigation bar back on the next touch.
        int uiOption = SYSTEM_UI_FLAG_HIDE_NAVIGATION;                        //for bars hiding
        v.setSystemUiVisibility(uiOption);

        //------------setting up consent request---------------------

        String publisherId = "pub-XXXXXXXXXXXXXXXX";                                //admob publisher id

        // requestConsentInfoUpdate answers asynchronously, so nothing moves past the splash until
        // one of the listener's callbacks runs.
        ConsentInformation consentInformation = ConsentInformation.getInstance(getApplicationContext());    //getting consent info
        String[] ids = {publisherId};                                                                            // storing publisher ids

        ConsentInfoUpdateListener consentInformationListener = new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                // Known statuses are stored and go straight to the permission check; UNKNOWN is
                // settled by where the request comes from.
                switch (consentStatus) {

                    case PERSONALIZED:
                        ConsentInformation.getInstance(getApplicationContext()).setConsentStatus(ConsentStatus.PERSONALIZED);
                        checkPermissions();
                        break;

                    case NON_PERSONALIZED:
                        ConsentInformation.getInstance(getApplicationContext()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                        checkPermissions();
                        break;

                    case UNKNOWN:
                        // Also true when the location cannot be determined, so unknown locations
                        // get the form as well.
                        boolean userLocationInEeaOrUnknown = ConsentInformation.getInstance(getApplicationContext()).isRequestLocationInEeaOrUnknown();

                        //if user is located in EEA, show consent form
                        if (userLocationInEeaOrUnknown) {
                            Log.e("SHOW", "showing consent form");
                            URL privacyUrl = null;
                            try {
                                privacyUrl = new URL("https://privacy-policy.example/home");
                            } catch (MalformedURLException e) {
                                Toast customToast = Toast.makeText(getApplicationContext(), "Unknown Error...!!!\n\nTry again later after clearing you app's data..", Toast.LENGTH_LONG);
                                customToast.setGravity(Gravity.CENTER, 0, 0);
                                customToast.show();
                            }
                            // The form offers both personalized and non-personalized choices;
                            // load() fetches it asynchronously, and onConsentFormLoaded then calls
                            // showForm.
                            form = new ConsentForm.Builder(SplashActivity.this, privacyUrl)
                                    .withListener(new ConsentFormListener() {
                                        @Override
                                        public void onConsentFormLoaded() {
                                            // Consent form loaded successfully.
                                            showForm();
                                        }

                                        @Override
                                        public void onConsentFormOpened() {
                                            // Consent form was displayed.
                                        }

                                        // Closing the form stores the user's choice and continues
                                        // to the permission check whatever the user chose.
                                        @Override
                                        public void onConsentFormClosed(ConsentStatus status, Boolean userPrefersAdFree) {
                                            ConsentInformation.getInstance(getApplicationContext()).setConsentStatus(status);
                                            checkPermissions();
                                        }

                                        // A form that fails to load shows a toast and still
                                        // continues to the permission check.
                                        @Override
                                        public void onConsentFormError(String errorDescription) {
                                            Toast customToast = Toast.makeText(getApplicationContext(), "Consent Form Error...!!!\n\n" + errorDescription + "\n\nTry again later after clearing you app's data..", Toast.LENGTH_LONG);
                                            customToast.setGravity(Gravity.CENTER, 0, 0);
                                            customToast.show();
                                            checkPermissions();
                                        }
                                    })
                                    .withPersonalizedAdsOption()
                                    .withNonPersonalizedAdsOption()
                                    .build();
                            form.load();


                            //if user is not located in EEA, show personalised ads
                        } else {
                            // Outside the EEA, personalized ads are stored without asking the
                            // user.
                            ConsentInformation.getInstance(getApplicationContext()).setConsentStatus(ConsentStatus.PERSONALIZED);
                            checkPermissions();
                        }
                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // No status is stored on this path; the app continues to the permission check with
                // whatever status was saved earlier.
                checkPermissions();
            }
        };
        consentInformation.requestConsentInfoUpdate(ids, consentInformationListener);
    }

    @Override
    public void onBackPressed() {
        // Makes the 4-second runnable skip both the ad and MainActivity once Back has been
        // pressed.
        startNextActivity = false;
        super.onBackPressed();
    }

    //this method deals with activity requests permissions result
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The same request code that checkPermissions passes to requestPermissions.
        if (requestCode == 12345) {
            // Only index 0 (READ_EXTERNAL_STORAGE) is checked; the WRITE result at index 1 is not
            // examined. An interrupted request gives no results and counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadAds();
                gotoMainActivity();
            } else {
                // A denial closes the splash without opening MainActivity.
                Toast.makeText(this, "READ PERMISSION DENIED", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    //this method deals with storage permissions check
    private void checkPermissions() {
        // Both permissions must already be granted to skip the request.
        if (ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            loadAds();
            gotoMainActivity();
        } else {

            // Whether or not a rationale would be shown, the same two permissions are requested
            // under the same code, and the answer arrives in onRequestPermissionsResult.
            if (!(ActivityCompat.shouldShowRequestPermissionRationale(this, READ_EXTERNAL_STORAGE)
            ) && !(ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE))) {
                ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 12345);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 12345);
            }
        }
    }

    //this method displays form for ads consent
    private void showForm() {
        // Called from onConsentFormLoaded, after form has been assigned in onCreate; otherwise
        // only logs.
        if (form == null) {
            Log.d(TAG, "Consent form is null");
        }
        if (form != null) {
            Log.d(TAG, "Showing consent form");
            form.show();
        } else {
            Log.d(TAG, "Not Showing consent form");
        }
    }

    //this method deals with loading the ads
    private void loadAds() {

        //setting up interstitial ad view
        AdRequest interstitialAdRequest = new AdRequest.Builder().build();
        // A new ad object is made on each call; it loads while the splash waits, so it has the
        // 4000 ms delay to become ready.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.loadAd(interstitialAdRequest);
    }

    //this method deals with starting of main activity after showing interstitial ads a layer above MainActivity
    private void gotoMainActivity() {
        // The Handler is created on the UI thread, so the runnable runs there 4000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if(startNextActivity){

                    //for showing interstitial ad
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();

                    } else {
                        //if interstitial ad is not loaded, go to main directly
                        Intent goToMainActivityIntent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(goToMainActivityIntent);
                        finish();
                    }

                    // The listener is attached after show(); when no ad was shown, MainActivity
                    // has already been started and finish() called above.
                    if (interstitialAd != null) {
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                Intent goToMainActivityIntent = new Intent(SplashActivity.this, MainActivity.class);
                                startActivity(goToMainActivityIntent);
                                finish();
                            }
                        });
                    }
                }

            }
        }, 4000);
    }
}
