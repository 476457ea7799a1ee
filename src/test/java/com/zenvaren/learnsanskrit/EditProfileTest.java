/*
 * Checks the profile screen against a user stored before it opens. The fields show the stored
 * values and stay locked, and the toolbar item switches between Edit and Save. A valid save writes
 * the row and locks the form again, a bad name leaves the row untouched, and another menu item
 * finishes the screen.
 */
package com.zenvaren.learnsanskrit;

import android.os.Looper;
import android.view.MenuItem;

import org.junit.Before;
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
public class EditProfileTest {
    EditProfile profile;

    @Before
    public void openTheStoredProfile() {
        // Each test starts from a fresh application, so this user is the only row, and the test
        // reads it back as row 1.
        new LearnSanskritDB(RuntimeEnvironment.getApplication())
                .addUser(new User(0, "Sita", "9876543210", "sita@example.com", "30", "Pune", "Female"));
        profile = Robolectric.setupActivity(EditProfile.class);
        // Runs the work the activity posted to the main looper while starting, so the fields are
        // filled before the first assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    MenuItem profileItem() {
        return profile.toolbar.getMenu().findItem(R.id.action_profile);
    }

    void tapProfileItem() {
        // The same item toggles: one call unlocks the form and the next tries to save it.
        profile.toolbar.getMenu().performIdentifierAction(R.id.action_profile, 0);
    }

    User stored() {
        // A new database helper on each call reads the row afresh, so the assertions see what the
        // save wrote.
        return new LearnSanskritDB(profile).getUsersInfo(1);
    }

    @Test
    public void showsTheStoredUserLockedThenEditAndSaveUpdatesIt() {
        assertEquals("Sita", profile.editTextName.getText().toString());
        assertEquals("sita@example.com", profile.editTextEmail.getText().toString());
        assertEquals("Pune", profile.editTextCity.getText().toString());
        assertTrue(profile.radioButtonFemale.isChecked());
        assertFalse(profile.editTextName.isFocusable());
        assertEquals("Edit", profileItem().getTitle().toString());

        tapProfileItem();
        assertTrue(profile.editTextName.isFocusable());
        assertEquals("Save", profileItem().getTitle().toString());
        profile.editTextName.setText("Sita Devi");
        profile.radioButtonMale.performClick();
        tapProfileItem();

        assertEquals("Sita Devi", stored().getStrName());
        assertEquals("Male", stored().getStrGender());
        assertFalse(profile.editTextName.isFocusable());
        assertEquals("Edit", profileItem().getTitle().toString());
    }

    @Test
    public void saveWithABlankOrSymbolNameShowsTheErrorAndKeepsTheRow() {
        tapProfileItem();
        profile.editTextName.setText("");
        tapProfileItem();
        assertEquals("Please Enter Your Name", profile.textInputLayoutName.getError().toString());
        // A non-blank name with a symbol gets its own message, and neither bad save changes the
        // stored name.
        profile.editTextName.setText("Sita!");
        tapProfileItem();
        assertEquals("symbols are not allowed", profile.textInputLayoutName.getError().toString());
        assertEquals("Sita", stored().getStrName());
    }

    @Test
    public void anyOtherItemClosesTheScreen() {
        // The home button is an item other than the profile one, and handling it finishes the
        // activity.
        shadowOf(profile).clickMenuItem(android.R.id.home);
        assertTrue(profile.isFinishing());
    }
}
