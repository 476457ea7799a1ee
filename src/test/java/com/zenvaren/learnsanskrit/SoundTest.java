/*
 * Plays sounds through the home screen's audio button and through the page's JavaScript interface,
 * then checks which asset the player holds. Assets are matched by their start offset. Setup maps
 * every file descriptor to its offset, and sound() builds the expected data source the same way,
 * so two sources are equal when they name the same asset. Each test runs on a later launch, which
 * opens the alphabets page.
 */
package com.zenvaren.learnsanskrit;

import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device's audio player is Robolectric's: each sound counts as one second long, and a sound is
 * known by where it starts in the app's resource package.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    ActivityController<HomeScreen> controller;
    HomeScreen home;

    @Before
    public void laterLaunchOnTheAlphabetsPage() {
        // Turns each file descriptor handed to the player into the text of its offset, which is
        // the key sound() compares against.
        DataSource.setFileDescriptorTransform((fd, offset) -> String.valueOf(offset));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A first launch that is thrown away, so the one built below is a later launch.
        HomeScreenTest.launch();
        // The controller is kept so a test can pause the activity later.
        controller = Robolectric.buildActivity(HomeScreen.class).setup();
        home = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    DataSource sound(String name) throws IOException {
        return DataSource.toDataSource(String.valueOf(home.getAssets().openFd("Learnsanskrit/sound/" + name).getStartOffset()));
    }

    HomeScreen.JavaScriptInterface page() {
        // The page reaches the app through the object registered under this name.
        return (HomeScreen.JavaScriptInterface) shadowOf(home.webViewLearnSanskrit).getJavascriptInterface("JSInterface");
    }

    void assertPlaying(String name) throws IOException {
        assertEquals(sound(name), shadowOf(home.mediaPlayer).getDataSource());
        assertTrue(home.mediaPlayer.isPlaying());
    }

    @Test
    public void playOnTheAlphabetsPageTogglesAndALetterPlaysItsOwnSound() throws IOException {
        // On the alphabets page the button plays the page's own sound and shows the stop image; a
        // second click stops it and shows the play image again.
        home.imageViewAudio.performClick();
        assertPlaying("alphabets.mp3");
        assertEquals(R.drawable.stop_button, shadowOf(home.imageViewAudio.getDrawable()).getCreatedFromResId());
        home.imageViewAudio.performClick();
        assertFalse(home.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, shadowOf(home.imageViewAudio.getDrawable()).getCreatedFromResId());

        page().playAudio("sound/ka.mp3");
        assertPlaying("ka.mp3");
        page().stopAudio();
        assertFalse(home.mediaPlayer.isPlaying());
    }

    @Test
    public void aLetterPlayedFromThePagesOwnThreadHidesThePlayButton() throws Exception {
        // a WebView calls its JavaScript interface on a thread of its own
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread page = new Thread(() -> page().playAudio("sound/ka.mp3"));
        page.setUncaughtExceptionHandler((thread, throwable) -> thrown.set(throwable));
        page.start();
        page.join();
        shadowOf(Looper.getMainLooper()).idle();
        // The thread's error is checked after join, so a failure on the page thread fails the test
        // here.
        assertNull(thrown.get());
        assertPlaying("ka.mp3");
        assertEquals(View.GONE, home.imageViewAudio.getVisibility());
    }

    @Test
    public void playOnTheNumbersPagePlaysFiveInTurnAndASingleNumberPlaysItsSound() throws IOException {
        // Row 2 loads the numbers page.
        HomeScreenTest.tapRow(home, 2);
        page().playNumbers(0, 5);
        home.imageViewAudio.performClick();
        // Each second of looper time finishes one one-second sound, which starts the next, and
        // after the fifth the player field is null.
        for (int number = 1; number <= 5; number++) {
            assertPlaying(number + ".mp3");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertNull(home.mediaPlayer);

        // A single number still plays after the sequence has ended.
        page().playSingleNumber("sound/7.mp3");
        assertPlaying("7.mp3");
    }

    @Test
    public void playbackPausesWhenTheScreenPauses() {
        home.imageViewAudio.performClick();
        // Pausing the activity leaves the player paused, not stopped or released.
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(home.mediaPlayer).getState());
    }
}
