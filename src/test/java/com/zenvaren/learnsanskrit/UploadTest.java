/*
 * Checks that starting the home screen with a registered user sends that user's record to the app
 * server once and then sets the "sync" preference to "done". Each test stores a user, sets
 * RegistrationForm to "0" and starts the screen, then waits for the flag. The server is started
 * before each test and stopped after it.
 */
package com.zenvaren.learnsanskrit;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.LinkedHashMap;
import java.util.Map;

import stubs.AppServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * stubs/hosts points app-server.example at the app server stand-in on this machine's port 443.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    AppServer appServer;

    @Before
    public void startTheAppServer() throws Exception {
        appServer = new AppServer().start();
    }

    @After
    public void stopTheAppServer() {
        appServer.stop();
    }

    static SharedPreferences startWithARegisteredUser() throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        new LearnSanskritDB(RuntimeEnvironment.getApplication())
                .addUser(new User(0, "Ram", "9876543210", "ram@example.com", "30", "Pune", "Male"));
        // The same value a submitted registration writes.
        preferences.edit().putString("RegistrationForm", "0").commit();
        Robolectric.setupActivity(HomeScreen.class);
        // Waits at most 200 × 50 ms = 10 s for the upload to set "sync" to "done", idling the main
        // looper each turn.
        for (int wait = 0; wait < 200 && !preferences.getString("sync", "").equals("done"); wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return preferences;
    }

    static ShadowTelephonyManager telephony() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
    }

    @Test
    public void aRegisteredUsersStartUploadsOnce() throws Exception {
        telephony().setDeviceId("device-1");
        SharedPreferences preferences = startWithARegisteredUser();
        // Map equality ignores order; the record holds the user's fields plus the app name and the
        // device id.
        Map<String, String> expected = new LinkedHashMap<>();
        String[] values = {"Ram", "ram@example.com", "9876543210", "Pune", "30", "Male", "LearnSanskrit", "device-1"};
        String[] fields = {"name", "email", "contactno", "city", "age", "gender", "appname", "deviceid"};
        for (int i = 0; i < fields.length; i++) {
            expected.put(fields[i], values[i]);
        }
        assertEquals(expected, appServer.records.get(0));
        assertEquals("done", preferences.getString("sync", ""));

        // A second start with "sync" already "done" must upload nothing, so after half a second
        // the server still holds one record.
        Robolectric.setupActivity(HomeScreen.class);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, appServer.records.size());
    }

    @Test
    public void withoutLeaveToReadTheDeviceIdTheRecordStillUploads() throws Exception {
        // Without the phone-state permission the device id is sent empty, yet the upload completes
        // and sets the flag.
        telephony().setReadPhoneStatePermission(false);
        SharedPreferences preferences = startWithARegisteredUser();
        assertEquals("", appServer.records.get(0).get("deviceid"));
        assertEquals("done", preferences.getString("sync", ""));
    }
}
