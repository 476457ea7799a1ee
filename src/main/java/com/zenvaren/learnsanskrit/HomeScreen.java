/*
 * Shows the bundled Sanskrit lesson pages in a WebView and plays their audio from the app's
 * assets. onCreate builds the screen through onRefresh, which wires up the ad banner, the
 * navigation drawer, the WebView, its JavaScript bridge and the play button. onCreate also starts
 * a background check of the store page through CheckLatestVersion. The drawer, the link handler
 * and the JavaScript bridge all rewrite the shared strURL, mPaused, isAudio and mediaPlayer
 * fields. The play button reads strURL to choose between one alphabet track and a queued run of
 * number clips, and the number range it queues is the one the page last passed to playNumbers.
 */
package com.zenvaren.learnsanskrit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;

/**
 * Activity that hosts the lessons and also receives drawer taps, acting as the drawer fragment's
 * listener.
 */
public class HomeScreen extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener{
    Toolbar toolbar;
    FragmentDrawer drawerFragment;
    LearnSanskritDB learnSanskritDB;
    WebView webViewLearnSanskrit;
    List<NavDrawerItem> navDrawerItemList;
    MenuItem menuItemAudio;
    /**
     * Set to the String.valueOf form of the tapped drawer entry; only case 3 of
     * onDrawerItemSelected reads it, to choose between the registration and profile screens.
     */
    String strTitle = "";
    /**
     * The page the screen treats as current. The play button compares it with the alphabets and
     * numbers pages, and shouldOverrideUrlLoading overwrites it with every link the WebView
     * follows.
     */
    String strURL = "file:///android_asset/Learnsanskrit/index.html";
    ImageView imageViewAudio;
    /**
     * Reset to 0 on every drawer pick and set to 1 when the alphabets page finishes loading.
     */
    int alphabets = 0;
    /**
     * Set true when a track starts through playAudio or the bridge, and cleared when playback is
     * stopped or the number run ends.
     */
    boolean isAudioPlay = false;
    MediaPlayer mediaPlayer;
    /**
     * Index into audioArrayList for the number run. It advances after each finished clip and goes
     * back to 0 after the fifth.
     */
    int audioNumber = 0;
    /**
     * Inclusive upper bound of the number clips; audioStart is the exclusive lower bound. For
     * example, start 10 and end 15 queue 11.mp3 through 15.mp3.
     */
    int audioEnd;
    ArrayList<String> audioArrayList;
    int audioStart;
    AdView adView;
    ProgressBar progressBar;
    /**
     * Request code matched in onRequestPermissionsResult; any other code falls through to the
     * default branch.
     */
    final int REQUEST_CODE_STORAGE_PERMISSIONS = 123;
    /**
     * 1 when the screen opened on the index page, which makes a single back press finish the
     * activity.
     */
    int close = 0;
    /**
     * True while the play button shows the play icon, so the next tap starts audio; false while it
     * shows the stop icon.
     */
    boolean mPaused = true;
    int alphabet = 0;
    /**
     * Whether the current page has audio. onOptionsItemSelected shows or hides the tapped menu
     * item from this flag.
     */
    boolean isAudio = false;
    /**
     * Set to 1 when the play button starts a number run. playNumbers only starts playing on its
     * own while this is nonzero, so a range change during a run restarts the run at the new range.
     */
    int numbers = 0;
    Menu audioMenu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, including the ones inside
        // onRefresh.
        setContentView(R.layout.activity_home_screen);
        toolbar = findViewById(R.id.toolbarMainActivity);
        // Clears the toolbar title, so the action bar shows no text.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        imageViewAudio = findViewById(R.id.imageViewPlay);
        learnSanskritDB = new LearnSanskritDB(this);

        // Runs after imageViewAudio is looked up, because onRefresh sets its image, visibility and
        // click listener.
        onRefresh();

        ConnectivityManager conMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
// check Internet connection
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, and in that case the
        // version check is skipped.
        if (networkInfo != null) {
            // the store is asked beside the screen, so a slow network holds up nothing
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CheckLatestVersion();
                }
            }).start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_STORAGE_PERMISSIONS:
                // The first permission must be granted. Even then, WRITE_EXTERNAL_STORAGE is
                // checked again and requested once more with the same code if it is still missing;
                // otherwise the screen is rebuilt. A denial or an empty result shows a toast and
                // closes the activity.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ContextCompat.checkSelfPermission(
                            HomeScreen.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(HomeScreen.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_CODE_STORAGE_PERMISSIONS);
                    } else {
                        onRefresh();
                    }

                } else {
                    Toast.makeText(this, "You need to allow access", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds the whole screen state, picks the start page and sets up the play button. It is
     * called from onCreate and again after storage permission is granted.
     */
    @SuppressLint("JavascriptInterface")
    public void onRefresh() {
        adView = findViewById(R.id.adViewMainActivity);
        // A fresh player is created so that the stop paths in the click listener and in
        // onDrawerItemSelected have an instance to check.
        mediaPlayer = new MediaPlayer();

        progressBar = findViewById(R.id.progressBarMainActivity);
        // Add your test device IDs here using addTestDevice(<<device ID here>>) method
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("7FA6BDE844ED719EC6890A036383B28C").addTestDevice("6329E62F8BF6160648F06C85F9BAE1BE").addTestDevice("64FB0DE65F326FD5FBBF0B43B36C76BC").addTestDevice("ADF2D96C280DC474EE169E0A58B69E32").addTestDevice("4172C62E23D457F2133CD7FC91BB35B2").addTestDevice("E24D7EAAB824E40C3D223DFD357A2049").build();
        // Loads the banner with the test devices listed in the request.
        adView.loadAd(adRequest);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        drawerFragment = (FragmentDrawer)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // Attaches the drawer to the layout and the toolbar. Its item list is then kept so that
        // drawer positions can be turned into entries in onDrawerItemSelected.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, findViewById(R.id.drawer_layout), toolbar);
        navDrawerItemList = drawerFragment.navDrawerItemList;
        drawerFragment.setDrawerListener(this);
        SharedPreferences shre1 = PreferenceManager.getDefaultSharedPreferences(HomeScreen.this);
        String strLastUrl = shre1.getString("LastURL", "");
        // A saved LastURL under the lesson folder reopens the alphabets page, not the saved page,
        // with the play button shown. Otherwise the index page opens and its URL is saved. For
        // example, a first launch with an empty LastURL opens index.html and stores it; a second
        // launch finds that stored prefix and opens alphabets.html.
        if (!strLastUrl.equals("") && strLastUrl.startsWith("file:///android_asset/Learnsanskrit/")) {
            strURL = "file:///android_asset/Learnsanskrit/alphabets.html";
            isAudio = true;
            close = 0;
            imageViewAudio.setImageResource(R.drawable.play);
            imageViewAudio.setVisibility(View.VISIBLE);
            mPaused = true;
        } else {
            strURL = "file:///android_asset/Learnsanskrit/index.html";
            isAudio = false;
            // close is 1 only on this index start, so back then finishes at once; the alphabets
            // start above uses the double-press exit.
            close = 1;
            imageViewAudio.setVisibility(View.GONE);
            mPaused = true;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(HomeScreen.this);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("LastURL", strURL);
            editor.apply();
        }
        learnSanskritDB = new LearnSanskritDB(HomeScreen.this);
        webViewLearnSanskrit = findViewById(R.id.webViewMainActivity);
        webViewLearnSanskrit.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = webViewLearnSanskrit.getSettings();
        // JavaScript must be on for the page scripts to reach the JSInterface bridge. File access
        // from file URLs lets the bundled pages load other files from the same asset folder.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webViewLearnSanskrit.setDrawingCacheEnabled(true);
        webViewLearnSanskrit.getSettings().setDomStorageEnabled(true);
        // Exposes the bridge to page scripts as the JSInterface object. Its methods work on the
        // activity's shared player and fields.
        webViewLearnSanskrit.addJavascriptInterface(new JavaScriptInterface(HomeScreen.this), "JSInterface");
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webViewLearnSanskrit.loadUrl(strURL);
        // The client shows the progress bar while pages load and routes link taps through
        // shouldOverrideUrlLoading.
        webViewLearnSanskrit.setWebViewClient(new LearnSanskritWebViewClient(HomeScreen.this));

        // A SendInfo upload starts only when all of these hold: the local database has at least
        // one user, a network is active, the sync preference is not "done", and the
        // RegistrationForm preference is exactly "0".
        if (learnSanskritDB.getUserCount() != 0) {
            ConnectivityManager conMgr = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
// check Internet connection
            NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
            if (networkInfo != null) {
                SharedPreferences shre = PreferenceManager.getDefaultSharedPreferences(HomeScreen.this);
                String strSync = shre.getString("sync", "");
                if (!strSync.equals("done")) {
                    SharedPreferences shre2 = PreferenceManager.getDefaultSharedPreferences(HomeScreen.this);
                    String strRegistration = shre2.getString("RegistrationForm", "");
                    if (strRegistration.equals("0")) {
                        SendInfo sendInfo = new SendInfo(HomeScreen.this);
                        sendInfo.execute();
                    }
                }
            }
        }

        // Taps toggle on mPaused: one tap starts audio and shows the stop icon, the next stops it
        // and shows the play icon again.
        imageViewAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPaused) {
                    imageViewAudio.setImageResource(R.drawable.stop_button);
                    // The alphabets page plays its single track. The numbers page rebuilds the
                    // clip list from the range playNumbers last stored, for example start 0 and
                    // end 5 give 1.mp3 through 5.mp3, and starts at index 0.
                    if (strURL.equals("file:///android_asset/Learnsanskrit/alphabets.html")) {

                        playAudio("Learnsanskrit/sound/alphabets.mp3");
                    }if (strURL.equals("file:///android_asset/Learnsanskrit/numbers.html")) {
                        audioNumber = 0;
                        audioArrayList = new ArrayList<String>();
                        for (int i = audioStart + 1; i < audioEnd + 1; i++) {
                            String sAudioFileName = String.valueOf(i) + ".mp3";
                            audioArrayList.add("Learnsanskrit/sound/" + sAudioFileName);
                        }
                        playAudioNumbers(audioNumber);
                        // Marks a run as active, so a later playNumbers call from the page starts
                        // playing at once.
                        numbers = 1;
                    }

                    mPaused = false;
                } else {
                    imageViewAudio.setImageResource(R.drawable.play);
                    // Clearing numbers stops playNumbers from starting a run. stop and reset run
                    // only if the player is playing, which leaves the instance usable.
                    numbers = 0;
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                    mPaused = true;
                }
            }
        });

    }

    /**
     * Plays the clip at itemPosition in audioArrayList. The completion listener starts the next
     * clip, so one call plays the whole run in order.
     */
    public void playAudioNumbers(int itemPosition) {
        if (audioArrayList != null) {
            String strFileName = audioArrayList.get(itemPosition);
            AssetFileDescriptor afd;
            try {
                afd = getAssets().openFd(strFileName);

                long start = afd.getStartOffset();
                long length = afd.getLength();
                // The old player is released before a new one replaces it, so only one player
                // holds audio at a time.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(afd.getFileDescriptor(), start, length);
                // MediaPlayer takes its own hold on the descriptor in setDataSource, so the asset
                // descriptor can be closed before prepare.
                afd.close();
                mediaPlayer.prepare();
                // The clip starts only while the numbers page is current. Off that page it is
                // prepared but never started, so no completion fires and the run ends there.
                if (strURL.contains("numbers.html")) {
                    mediaPlayer.start();
                }
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // The finished player is released and the field cleared, so the next call
                        // builds a new player.
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        audioNumber = audioNumber + 1;
                        // The run stops after the fifth clip and the index goes back to 0. For
                        // example, the list 11.mp3 to 15.mp3 plays all five clips and then stops.
                        if (audioNumber == 5) {
                            audioNumber = 0;
                            isAudioPlay = false;
                        } else {
                            playAudioNumbers(audioNumber);
                        }
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called when a single track finishes, so the next tap on the play button starts playback
     * again.
     */
    public void onChangeImage() {
        mPaused = true;
    }

    @Override
    protected void onDestroy() {
        // The native player is released when the activity goes away, and the field is cleared.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                isAudioPlay = false;
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The player is paused, not released, so the instance stays usable after the activity
        // returns.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (!strURL.contains("numbers.html")) {
            if (isAudioPlay) {
            }
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        super.onStop();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The tapped item's visibility is only updated on a tap, following isAudio for the current
        // page.
        menuItemAudio = item;
        if (!isAudio) {
            item.setVisible(false);
        } else {
            item.setVisible(true);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {

        // Any playing audio is stopped before the page changes. Positions 0 to 5 are the index,
        // alphabets, numbers, registration or profile, store and about entries.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }
        alphabets = 0;
        switch (position) {
            case 0:
                strTitle = String.valueOf(navDrawerItemList.get(position));
                strURL = "file:///android_asset/Learnsanskrit/index.html";
                webViewLearnSanskrit.loadUrl(strURL);
                // The index page has no audio, so the button is hidden whatever mPaused holds.
                mPaused = false;
                isAudio = false;
                imageViewAudio.setVisibility(View.GONE);
                break;

            case 1:

                strTitle = String.valueOf(navDrawerItemList.get(position));
                strURL = "file:///android_asset/Learnsanskrit/alphabets.html";
                webViewLearnSanskrit.loadUrl(strURL);
                mPaused = true;
                imageViewAudio.setImageResource(R.drawable.play);
                imageViewAudio.setVisibility(View.VISIBLE);
                isAudio = true;

                break;

            case 2:
                // numbers is reset, so the page's playNumbers call when it loads only records the
                // range and does not start playing.
                numbers = 0;
                strTitle = String.valueOf(navDrawerItemList.get(position));
                strURL = "file:///android_asset/Learnsanskrit/numbers.html";
                webViewLearnSanskrit.loadUrl(strURL);
                imageViewAudio.setImageResource(R.drawable.play);
                imageViewAudio.setVisibility(View.VISIBLE);
                mPaused = true;
                isAudio = true;
                break;
            case 3:
                strTitle = String.valueOf(navDrawerItemList.get(position));
                // The entry label decides: exactly "Registration" opens Registration, and any
                // other label opens EditProfile.
                if (strTitle.equals("Registration")) {
                    Intent intent = new Intent(this, Registration.class);
                    startActivity(intent);
                } else {
                    Intent i = new Intent(HomeScreen.this, EditProfile.class);
                    startActivity(i);
                }
                imageViewAudio.setVisibility(View.GONE);
                mPaused = false;
                isAudio = false;
                break;
            case 4:
                strTitle = String.valueOf(navDrawerItemList.get(position));
                // The market scheme opens the store listing for this app's own package name.
                Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(myAppLinkToMarket);
                mPaused = false;
                imageViewAudio.setVisibility(View.GONE);
                break;
            case 5:
                strTitle = String.valueOf(navDrawerItemList.get(position));
                strURL = "file:///android_asset/Learnsanskrit/about-gipl.html";
                webViewLearnSanskrit.loadUrl(strURL);
                mPaused = false;
                isAudio = false;
                imageViewAudio.setVisibility(View.GONE);
                break;

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webViewLearnSanskrit.canGoBack()) {
            webViewLearnSanskrit.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    /**
     * True for three seconds after a first back press; a second press in that window finishes the
     * activity.
     */
    private Boolean exit = false;

    @Override
    public void onBackPressed() {
        // With close at 1 the activity finishes, but the stop and double-press steps below still
        // run.
        if (close == 1) {
            finish();
        }

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }

        if (exit) {
            finish(); // finish activity
        } else {
            Toast.makeText(this, "Press Once again to Exit.",
                    Toast.LENGTH_SHORT).show();
            exit = true;
            // Clears exit after 3 * 1000 ms, which is 3 seconds, so an isolated back press later
            // needs the double press again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);

        }
    }

    /**
     * WebView client that shows the progress bar while a page loads and decides, from its prefix,
     * how each link is handled.
     */
    public class LearnSanskritWebViewClient extends WebViewClient {

        Context context;
        /**
         * Holds the part of an audio-cue link that follows the cue prefix.
         */
        String sAudioURL;

        public LearnSanskritWebViewClient(Context myContext) {
            context = myContext;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every followed link becomes the current URL, and any playing player is stopped and
            // released before routing.
            strURL = url;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // Links under this prefix are audio cues. The tail after the prefix is stored, for
            // example x.mp3 from the prefix followed by x.mp3, and strURL is reset to the
            // alphabets page. Loading stops, and onPageFinished is called directly with the tail
            // so that the progress bar hides.
            String sUrl = "http://www.google.com/sound/";
            if (strURL.startsWith(sUrl)) {
                sAudioURL = strURL.substring(sUrl.length(), strURL.length());
                strURL = "file:///android_asset/Learnsanskrit/alphabets.html";
                webViewLearnSanskrit.stopLoading();
                onPageFinished(view, sAudioURL);
            }
            String strAudioURL = "file:///android_asset/Learnsanskrit/sound/";
            // Links to sound files in the lesson folder do not finish as pages, so onPageFinished
            // is called here to hide the progress bar.
            if (strURL.startsWith(strAudioURL)) {
                onPageFinished(view, url);
            }
            // Under the tracking prefix, the form link opens Registration and closes this screen.
            // Any other link loads in the WebView, but only while a network is active.
            if (strURL.startsWith("http://tracker.example/learnsanskrit/")) {
                if (strURL.equals("https://play.google.com/store/apps/details?id=com.zenvaren.learnmarathi")) {
                } else if (strURL.equals("https://play.google.com/store/apps/details?id=gipl.com.learnhindi")) {
                } else if (strURL.equals("http://tracker.example/learnsanskrit/form.php")) {
                    Intent intent = new Intent(context, Registration.class);
                    startActivity(intent);
                    finish();
                } else {
                    ConnectivityManager conMgr = (ConnectivityManager)
                            getSystemService(Context.CONNECTIVITY_SERVICE);
// check Internet connection
                    NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
                    if (networkInfo != null) {
                        if (!strURL.equals("file:///android_asset/Learnsanskrit/")) {
                            webViewLearnSanskrit.loadUrl(strURL);
                        }
                    }
                }
            } else if (!strURL.startsWith(strAudioURL)
                    && !strURL.startsWith("http://www.google.com/")
                    && !strURL.equals("") && !strURL.startsWith("")) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(strURL.trim()));
                startActivity(i);
                webViewLearnSanskrit.stopLoading();
            } else if (!strURL.startsWith("file:///android_asset/Learnsanskrit/")) {
                // links outside the bundled pages open in an external app
                webViewLearnSanskrit.stopLoading();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(strURL.trim()));
                startActivity(i);
            }

            // The default result is returned, so the WebView still goes on to handle the URL
            // itself after the routing above.
            return super.shouldOverrideUrlLoading(view, url);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (url.equals(sAudioURL)) {
            }
            // Finishing the alphabets page shows the play button, and the alphabets flag is set
            // once.
            if (url.equals("file:///android_asset/Learnsanskrit/alphabets.html")) {
                imageViewAudio.setVisibility(View.VISIBLE);
                if (alphabets == 0) {
                    alphabets = 1;

                }
            }
            // Hides the progress bar on every finish, including the direct calls from
            // shouldOverrideUrlLoading.
            progressBar.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Plays one asset track to its end. On completion the play icon comes back and mPaused is set
     * through onChangeImage.
     */
    public void playAudio(String strFileName) {
        try {
            AssetFileDescriptor afd = getAssets().openFd(strFileName);
            long start = afd.getStartOffset();
            long length = afd.getLength();
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), start, length);
            afd.close();
            mediaPlayer.prepare();
            // The listener is attached before start, so even a very short track resets the button.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    imageViewAudio.setImageResource(R.drawable.play);
                    onChangeImage();
                }
            });
            mediaPlayer.start();
            isAudioPlay = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Activity-level stop. Unlike the bridge method, it neither resets the player nor clears the
     * flags.
     */
    public void stopAudio() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * Methods page scripts call through the JSInterface object. They share the activity's player,
     * clip list and flags.
     */
    public class JavaScriptInterface {

        Context context;
        String sAudioFileName;

        JavaScriptInterface(Context mContext) {
            context = mContext;
        }

        @android.webkit.JavascriptInterface
        public void stopAudio() {
            // Resetting the index means the next number run starts from its first clip. stop and
            // reset keep the player instance for reuse.
            audioNumber = 0;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                isAudioPlay = false;
            }
        }

        @android.webkit.JavascriptInterface
        public void playAudio(String strFileName) {
            // A playing player is released. Either way isAudioPlay ends false, so the load below
            // always runs.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                isAudioPlay = false;
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                audioNumber = 0;
            } else {
                audioNumber = 0;
                isAudioPlay = false;
            }
            if (!isAudioPlay) {

                try {
                    audioNumber = 0;
                    // The alphabets track name instead starts a new HomeScreen and finishes this
                    // one. The new instance's onRefresh finds the saved lesson URL and opens the
                    // alphabets page.
                    if (!strFileName.equals("sound/alphabets.mp3")) {
                        // Names are relative to the lesson folder, so sound/x.mp3 opens
                        // Learnsanskrit/sound/x.mp3.
                        AssetFileDescriptor afd = context.getAssets().openFd("Learnsanskrit/" + strFileName);
                        long start = afd.getStartOffset();
                        long length = afd.getLength();
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), start, length);
                        afd.close();
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        isAudioPlay = true;
                        // the page calls in on a thread of its own; views change on the main one
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageViewAudio.setVisibility(View.GONE);
                            }
                        });

                    } else {
                        strURL = "file:///android_asset/Learnsanskrit/alphabets.html";
                        Intent intent = new Intent(context, HomeScreen.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @android.webkit.JavascriptInterface
        public void playSingleNumber(String strFileName) {
            try {
                audioNumber = 0;
                AssetFileDescriptor afd = context.getAssets().openFd("Learnsanskrit/" + strFileName);
                long start = afd.getStartOffset();
                long length = afd.getLength();
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(afd.getFileDescriptor(), start, length);
                afd.close();
                mediaPlayer.prepare();
                mediaPlayer.start();
                isAudioPlay = true;
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        @android.webkit.JavascriptInterface
        public void playNumbers(int start, int end) {
            // Stores the range for the play button and builds the clip list. For example,
            // playNumbers(20, 25) queues 21.mp3 through 25.mp3.
            audioStart = start;
            audioEnd = end;
            audioNumber = 0;
            audioArrayList = new ArrayList<String>();
            for (int i = start + 1; i < end + 1; i++) {
                sAudioFileName = String.valueOf(i) + ".mp3";
                audioArrayList.add("Learnsanskrit/sound/" + sAudioFileName);
            }
            // Plays at once only while a run started from the play button is active; otherwise the
            // range just waits for the next tap.
            if (numbers != 0) {
                playAudioNumbers(0);
            }
        }
    }

    /**
     * to check latest version of application
     */
    public void CheckLatestVersion() {
        // Reads the installed versionName, then fetches the store page with jsoup and takes the
        // text of the first softwareVersion element. If the two strings differ, an update dialog
        // is shown on the main thread.
        try {
            String currentVersion = getPackageManager().getPackageInfo("com.zenvaren.learnsanskrit", 0).versionName;
            String latestVersion;
            // allow the network call on this thread
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // The page fetch waits up to 30000 ms, which is 30 seconds, before it fails with an
            // exception.
            latestVersion = Jsoup.connect("https://play.google.com/store/apps/details?id=com.zenvaren.learnsanskrit")
                    .timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com").get()
                    .select("div[itemprop=softwareVersion]").first()
                    .ownText();
            // This is a plain string comparison, so any difference, older or newer, shows the
            // dialog.
            if (!(currentVersion.equals(latestVersion))) {
                // the dialog shows on the main thread, while the screen is still open
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        Dialog dialogUpdate = new Dialog(HomeScreen.this);
                        dialogUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogUpdate.setContentView(R.layout.new_update_message);
                        // The dialog is cancelable, so back or an outside tap dismisses it.
                        dialogUpdate.setCancelable(true);
                        dialogUpdate.show();
                        Button buttonUpdate = dialogUpdate.findViewById(R.id.button_update_now);
                        buttonUpdate.setOnClickListener(new View.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.KITKAT)
                            @Override
                            public void onClick(View view) {


                                // The button opens this package's store listing and leaves the
                                // dialog open.
                                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                HomeScreen.this.startActivity(goToMarket);

                            }
                        });
                    }
                });
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup or network failure only prints its trace, and no dialog is shown.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
