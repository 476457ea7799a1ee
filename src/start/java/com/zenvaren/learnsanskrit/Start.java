/*
 * Launches the app twice under Robolectric the way the device would, through the launcher intent.
 * For each launch it prints the page the WebView last loaded, the drawer's row labels and the
 * message of any update dialog that launch raised. Both servers run for the whole run, and the
 * finally block stops them even when a launch throws.
 */
package com.zenvaren.learnsanskrit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import stubs.AppServer;
import stubs.StorePage;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would: the app server and the store page stand-ins (store publishing
 * version 2.0), a device with an id and an audio player, then two launches of the manifest's
 * launcher activity, printing what each shows. Asserts nothing. Run it with
 * mvn test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        AppServer appServer = new AppServer().start();
        StorePage storePage = new StorePage("com.zenvaren.learnsanskrit", "2.0").start();
        try {
            // Gives the device an id for the app to read; it can then appear in the server records
            // printed at the end.
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("start-device");
            // Every sound the app plays reports a length of 1000 ms and is prepared with no delay.
            ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
            for (int launch = 1; launch <= 2; launch++) {
                Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage("com.zenvaren.learnsanskrit");
                // Remembering the dialog shown before this launch lets the second launch tell its
                // own dialog from one left over by the first.
                Dialog shownBefore = ShadowDialog.getLatestDialog();
                // The activity class is read from the launch intent's component, so the run
                // follows whatever the manifest marks as launcher; setup() takes it through
                // create, start and resume.
                Activity activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                // Waits at most 40 × 50 ms = 2 s for a new dialog. Each turn idles the main looper
                // so an answer posted from the background can show, and if none comes the launch
                // goes on without one.
                for (int wait = 0; wait < 40 && ShadowDialog.getLatestDialog() == shownBefore; wait++) {
                    // the update check answers beside the screen
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                WebView webView = activity.findViewById(R.id.webViewMainActivity);
                System.out.println("launch " + launch + ": page " + shadowOf(webView).getLastLoadedUrl());
                RecyclerView drawer = activity.findViewById(R.id.fragment_navigation_drawer);
                List<CharSequence> labels = new ArrayList<>();
                // Reads the labels of the rows the RecyclerView has laid out as children.
                for (int row = 0; row < drawer.getChildCount(); row++) {
                    labels.add(((TextView) drawer.getChildAt(row)).getText());
                }
                System.out.println("launch " + launch + ": drawer " + labels);
                Dialog dialog = ShadowDialog.getLatestDialog();
                // A dialog counts only if it is new since this launch began and is still showing.
                if (dialog != shownBefore && dialog.isShowing()) {
                    System.out.println("launch " + launch + ": dialog \""
                            + ((TextView) dialog.findViewById(R.id.textView_update_message)).getText() + "\"");
                }
            }
            System.out.println("app server records: " + appServer.records);
        } finally {
            appServer.stop();
            storePage.stop();
        }
    }
}
