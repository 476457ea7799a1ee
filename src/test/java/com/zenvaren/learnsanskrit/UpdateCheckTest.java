/*
 * Checks the launch-time update check against a store page that publishes a given version. A newer
 * version raises a dialog whose update button opens the app's market page, and the app's own
 * version raises none. A store that never answers does not hold up the launch.
 */
package com.zenvaren.learnsanskrit;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;

import stubs.StorePage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * stubs/hosts points play.google.com at the store page stand-in on this machine's port 443. The
 * check runs beside the screen, so each case waits a while for its answer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    static HomeScreen launchWithPublished(String version) throws Exception {
        // The page serves only during this launch and is stopped even if setup throws.
        StorePage storePage = new StorePage("com.zenvaren.learnsanskrit", version).start();
        try {
            HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
            // Waits at most 40 × 50 ms = 2 s for any dialog, idling the main looper so an answer
            // posted from the background can show.
            for (int wait = 0; wait < 40 && ShadowDialog.getLatestDialog() == null; wait++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return home;
        } finally {
            storePage.stop();
        }
    }

    @Test
    public void aNewerVersionShowsTheDialogAndUpdateNowOpensTheMarket() throws Exception {
        HomeScreen home = launchWithPublished("2.0");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_update_now).performClick();
        Intent market = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.zenvaren.learnsanskrit", market.getDataString());
    }

    @Test
    public void theAppsOwnVersionShowsNothing() throws Exception {
        launchWithPublished("1.0");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aStoreThatDoesNotAnswerHoldsUpNoLaunch() throws Exception {
        // This socket takes connections on port 443 but never reads or answers, so the check is
        // left waiting.
        try (ServerSocket silentStore = new ServerSocket(443, 50, InetAddress.getByName("play.google.com"))) {
            long started = System.currentTimeMillis();
            Robolectric.setupActivity(HomeScreen.class);
            // The launch must return within 10 s while the check is still waiting.
            assertTrue(System.currentTimeMillis() - started < 10000);
        }
    }
}
