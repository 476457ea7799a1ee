/*
 * Exercises the registration screen. A valid submit stores one user, sets the RegistrationForm
 * preference to 0 and hands over to the home screen. A bad name or email leaves the screen open
 * with its error and no row. Skipping by link or by menu sets the preference to 1 without storing
 * anything. The email field is filled from the device's Google account once GET_ACCOUNTS is
 * granted, and the helper's upgrade drops the stored users.
 */
package com.zenvaren.learnsanskrit;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Fills every field but gender with valid values, so each case changes only what it tests.
     */
    static Registration fill(String name, String email) {
        Registration registration = Robolectric.setupActivity(Registration.class);
        registration.editTextName.setText(name);
        registration.editTextAge.setText("30");
        registration.editTextCity.setText("Pune");
        registration.editTextEmail.setText(email);
        registration.editTextMobile.setText("9876543210");
        return registration;
    }

    static String registrationForm() {
        // "" means the key was never written; a submit writes "0" and a skip writes "1".
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("RegistrationForm", "");
    }

    static void assertStartsHomeScreen(Registration registration) {
        assertEquals(HomeScreen.class.getName(), shadowOf(registration).getNextStartedActivity().getComponent().getClassName());
        assertTrue(registration.isFinishing());
    }

    @Test
    public void submitStoresTheUserAndOpensHomeScreen() {
        Registration registration = fill("Sita Devi", "sita@example.com");
        registration.findViewById(R.id.radioButtonFemale).performClick();
        registration.buttonSubmit.performClick();

        LearnSanskritDB db = new LearnSanskritDB(registration);
        // One submit stores exactly one row, which is read back as row 1.
        assertEquals(1, db.getUserCount());
        User user = db.getUsersInfo(1);
        // The fields are joined into one string, so a single assertion shows every stored value in
        // its place.
        assertEquals("Sita Devi|30|Pune|sita@example.com|9876543210|Female", user.getStrName() + "|" + user.getStrAge() + "|"
                + user.getStrCity() + "|" + user.getStrEmailID() + "|" + user.getStrMobileNo() + "|" + user.getStrGender());
        assertStartsHomeScreen(registration);
        assertEquals("0", registrationForm());
    }

    @Test
    public void aRaisedSchemaVersionMakesTheUserTableAnew() {
        LearnSanskritDB db = new LearnSanskritDB(RuntimeEnvironment.getApplication());
        db.addUser(new User(0, "Ram", "9876543210", "ram@example.com", "30", "Pune", "Male"));
        // Calling onUpgrade from 1 to 2 by hand empties the user table, and the row added
        // afterwards is read back as row 1 again.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertEquals(0, db.getUserCount());
        db.addUser(new User(0, "Sita", "9876543210", "sita@example.com", "30", "Pune", "Female"));
        assertEquals("Sita", db.getUsersInfo(1).getStrName());
    }

    @Test
    public void aBadNameOrEmailShowsItsErrorAndStoresNothing() {
        // Each row holds the name, the email, the expected name error and the expected email
        // error; null means that field shows no error.
        String[][] cases = {
                {"", "sita@example.com", "Please Enter Your Name", null},
                {"Sita!", "sita@example.com", "symbols are not allowed", null},
                {"Sita", "", null, "Please Enter Valid Email ID"},
                {"Sita", "sita@example", null, "Please Enter Valid Email ID"},
        };
        for (String[] bad : cases) {
            Registration registration = fill(bad[0], bad[1]);
            registration.buttonSubmit.performClick();
            assertEquals(bad[2], str(registration.textInputLayoutName.getError()));
            assertEquals(bad[3], str(registration.textInputLayoutEmail.getError()));
            assertEquals(0, new LearnSanskritDB(registration).getUserCount());
            assertFalse(registration.isFinishing());
        }
    }

    static String str(CharSequence text) {
        // getError returns null when no error is set, and this keeps the null instead of calling
        // toString on it.
        return text == null ? null : text.toString();
    }

    @Test
    public void skipByLinkOrMenuOpensHomeScreenUnregistered() {
        Registration registration = Robolectric.setupActivity(Registration.class);
        registration.textViewSkip.performClick();
        assertStartsHomeScreen(registration);
        assertEquals("1", registrationForm());

        // Clears the "1" left by the link path, so the menu path has to write it itself.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        registration = Robolectric.setupActivity(Registration.class);
        shadowOf(registration).clickMenuItem(R.id.action_skip);
        assertStartsHomeScreen(registration);
        assertEquals("1", registrationForm());
        assertEquals(0, new LearnSanskritDB(registration).getUserCount());
    }

    @Test
    public void theEmailHoldsTheDevicesGoogleAccountAtStartOrOnceGranted() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ram@gmail.com", "com.google"));
        Registration prompted = Robolectric.setupActivity(Registration.class);
        // Without GET_ACCOUNTS granted, the field starts empty even though an account exists.
        assertEquals("", prompted.editTextEmail.getText().toString());

        // The grant comes before the callback, so the activity can read the account when it
        // handles the result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        prompted.onRequestPermissionsResult(prompted.REQUEST_CODE_GET_ACCOUNTS_PERMISSIONS,
                new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("ram@gmail.com", prompted.editTextEmail.getText().toString());

        // A later start with the permission already granted fills the field at once.
        assertEquals("ram@gmail.com", Robolectric.setupActivity(Registration.class).editTextEmail.getText().toString());
    }
}
