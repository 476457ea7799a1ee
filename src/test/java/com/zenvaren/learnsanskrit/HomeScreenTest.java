/*
 * Drives the main screen through its WebView, drawer and back key. launch() builds a screen and
 * drains the main looper. A second launch() in the same test behaves as a later launch and opens
 * the alphabets page instead of the home page. Drawer rows are tapped through their real click
 * listeners and page links through the WebView client. The WebView shadow reports the URL loaded
 * last, which the assertions compare with the asset pages under PAGES.
 */
package com.zenvaren.learnsanskrit;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Asset pages load from this prefix, and each expected page name is appended to it.
     */
    static final String PAGES = "file:///android_asset/Learnsanskrit/";

    static HomeScreen launch() {
        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
        // Lets posted work such as the first page load finish before the caller looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    static RecyclerView drawer(HomeScreen home) {
        return home.findViewById(R.id.fragment_navigation_drawer);
    }

    static String page(HomeScreen home) {
        return shadowOf(home.webViewLearnSanskrit).getLastLoadedUrl();
    }

    static void tapRow(HomeScreen home, int row) {
        // Clicking the child view goes through FragmentDrawer's listener and closes the drawer as
        // a finger tap would; the child index matches the item position while every row is laid
        // out.
        drawer(home).getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pressBack(HomeScreen home) {
        // Both the down and the up event are sent, so the key reaches the activity as one full
        // press.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchShowsHomePageAdAndDrawerThenALaterLaunchOpensAlphabets() {
        HomeScreen home = launch();
        assertEquals(PAGES + "index.html", page(home));
        // The ad view keeps the request it was given in this field, and a non-null value shows
        // that an ad was requested during start.
        assertNotNull(ReflectionHelpers.getField(home.adView, "adRequest"));
        List<String> labels = new ArrayList<>();
        for (int row = 0; row < drawer(home).getChildCount(); row++) {
            labels.add(((TextView) drawer(home).getChildAt(row)).getText().toString());
        }
        assertEquals(Arrays.asList("Home", "Alphabets", "Numbers", "Registration", "Rate Us", "About Us"), labels);

        HomeScreen later = launch();
        assertEquals(PAGES + "alphabets.html", page(later));
        assertEquals(View.VISIBLE, later.imageViewAudio.getVisibility());
    }

    @Test
    public void drawerRowsLoadTheirPagesAndStartTheirScreens() {
        HomeScreen home = launch();
        DrawerLayout drawerLayout = home.findViewById(R.id.drawer_layout);
        // Indexed by drawer row; rows 3 and 4 start screens instead of loading a page, so they
        // hold null and are left out of the loop.
        String[] pages = {"index.html", "alphabets.html", "numbers.html", null, null, "about-gipl.html"};
        // Row 0 comes last, so the home page is reached from another page and the tap itself must
        // load it.
        for (int row : new int[]{1, 2, 5, 0}) {
            // false opens the drawer without animating, so it is fully open before the tap.
            drawerLayout.openDrawer(GravityCompat.START, false);
            assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
            tapRow(home, row);
            // 20 × 50 ms gives one second of main-looper time, and each computeScroll advances the
            // drawer's slide until isDrawerOpen turns false.
            for (int frame = 0; frame < 20; frame++) {
                // the frames that slide the drawer shut, which Robolectric does not draw
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                drawerLayout.computeScroll();
            }
            assertEquals(PAGES + pages[row], page(home));
            assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        }
        tapRow(home, 4);
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.zenvaren.learnsanskrit", rate.getDataString());
        tapRow(home, 3);
        assertEquals(Registration.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // A stored user changes only drawers built later, so a new launch is needed to see the
        // profile row.
        new LearnSanskritDB(home).addUser(new User(0, "Ram", "9876543210", "ram@example.com", "30", "Pune", "Male"));
        HomeScreen registered = launch();
        assertEquals("My Profile", ((TextView) drawer(registered).getChildAt(3)).getText().toString());
        tapRow(registered, 3);
        assertEquals(EditProfile.class.getName(), shadowOf(registered).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageLinksOpenRegistrationTheSiteOrAnExternalViewer() {
        HomeScreen home = launch();
        WebView webView = home.webViewLearnSanskrit;
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://tracker.example/learnsanskrit/lessons.php");
        assertEquals("http://tracker.example/learnsanskrit/lessons.php", page(home));
        // With no active network, a site link is not loaded and the page stays where it was.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://tracker.example/learnsanskrit/quiz.php");
        assertEquals("http://tracker.example/learnsanskrit/lessons.php", page(home));

        // A link outside the app's site opens in another app through a view intent.
        String otherApp = "https://play.google.com/store/apps/details?id=gipl.com.learnhindi";
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, otherApp);
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(otherApp, viewer.getDataString());

        // The form link starts registration and closes this screen.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://tracker.example/learnsanskrit/form.php");
        assertEquals(Registration.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void backGoesBackInHistoryThenAsksOnceBeforeClosing() {
        // The first launch is thrown away, so the second counts as a later launch whose back key
        // steps through history first.
        launch();
        HomeScreen home = launch();
        tapRow(home, 2);
        // These pushed entries make up the history, so one back moves from numbers to alphabets.
        shadowOf(home.webViewLearnSanskrit).pushEntryToHistory(PAGES + "alphabets.html");
        shadowOf(home.webViewLearnSanskrit).pushEntryToHistory(PAGES + "numbers.html");
        pressBack(home);
        assertEquals(PAGES + "alphabets.html", home.webViewLearnSanskrit.getOriginalUrl());
        assertFalse(home.isFinishing());
        assertNull(ShadowToast.getLatestToast());

        // With no history left, the first back only shows the toast and the second one closes the
        // screen.
        pressBack(home);
        assertEquals("Press Once again to Exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        pressBack(home);
        assertTrue(home.isFinishing());
    }

    @Test
    public void backOnTheFirstLaunchsHomePageCloses() {
        // On the first launch a single back closes the screen at once, with no toast.
        HomeScreen home = launch();
        pressBack(home);
        assertTrue(home.isFinishing());
    }
}
