package com.zenvaren.learnsanskrit;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.StorePage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * stubs/hosts points play.google.com at the store page stand-in on this machine's port 443.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    static HomeScreen launchWithPublished(String version) throws Exception {
        StorePage storePage = new StorePage("com.zenvaren.learnsanskrit", version).start();
        try {
            return Robolectric.setupActivity(HomeScreen.class);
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
}
