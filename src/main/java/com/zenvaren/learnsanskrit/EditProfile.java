/*
 * Shows a stored user profile read-only and lets the user switch to editing and save it from the
 * action bar. onCreate binds the views and calls onViewProfile, which loads the row whose ID
 * equals the current user count into the fields and locks them. The action_profile menu item
 * toggles isEditable: the first tap calls onEditProfile to unlock the fields. The next tap checks
 * the name, writes every field back through LearnSanskritDB.updateUser and returns to view mode. A
 * failed check leaves edit mode on and attaches a TextWatcher that re-checks the name as it is
 * typed.
 */
package com.zenvaren.learnsanskrit;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

public class EditProfile extends AppCompatActivity implements View.OnClickListener{

    Toolbar toolbar;
    EditText editTextName, editTextMobile, editTextEmail, editTextAge, editTextCity;
    Button buttonSubmit;
    TextInputLayout textInputLayoutName, textInputLayoutMobile,textInputLayoutEmail, textInputLayoutAge, textInputLayoutCity;
    RadioButton radioButtonMale,radioButtonFemale;
    RadioGroup radioGroupGender;
    /**
     * Text of the checked gender radio button, filled in just before a save.
     */
    String strGender;
    TextView textViewSkip;
    LearnSanskritDB learnSanskritDB;
    RelativeLayout relativeLayout;

    AdView adView;
    /**
     * True while the fields are unlocked, and decides whether the next action_profile tap edits or
     * saves; onViewProfile resets it to false.
     */
    boolean isEditable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the registration layout; onViewProfile hides its Skip and Submit controls, and
        // saving here goes through the action_profile menu item instead.
        setContentView(R.layout.activity_registration);
        toolbar = findViewById(R.id.toolbarRegistrationForm);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        learnSanskritDB=new LearnSanskritDB(this);

        relativeLayout=findViewById(R.id.relativeLayoutRegistration);

        textInputLayoutName=findViewById(R.id.textInputLayoutName);
        textInputLayoutAge=findViewById(R.id.textInputLayoutAge);
        textInputLayoutCity=findViewById(R.id.textInputLayoutCity);
        textInputLayoutEmail=findViewById(R.id.textInputLayoutEmail);
        textInputLayoutMobile=findViewById(R.id.textInputLayoutMobile);

        editTextName = findViewById(R.id.editTextName);
        editTextAge = findViewById(R.id.editTextAge);
        editTextCity = findViewById(R.id.editTextCity);
        editTextEmail = findViewById(R.id.editTextEmail);
        editTextMobile = findViewById(R.id.editTextMobile);

        radioGroupGender = findViewById(R.id.radioGroupGender);
        radioButtonMale = findViewById(R.id.radioButtonMale);
        radioButtonFemale = findViewById(R.id.radioButtonFemale);

        buttonSubmit=findViewById(R.id.buttonSubmit);
        textViewSkip=findViewById(R.id.textViewSkip);

        buttonSubmit.setOnClickListener(this);
        textViewSkip.setOnClickListener(this);

        // Runs only after every view is bound and the database helper exists, because it writes
        // into the fields and reads through learnSanskritDB.
        onViewProfile();

    }

    /**
     * Fills the form from the database and makes it read-only; it runs at start-up and after each
     * successful save, so it also ends edit mode. The row read is the one whose ID equals the
     * number of rows in User, e.g. three stored rows load ID 3, and getUsersInfo expects such a
     * row to exist.
     */
    public void onViewProfile(){
        isEditable = false;
        int count = learnSanskritDB.getUserCount();
        User user = learnSanskritDB.getUsersInfo(count);
        editTextName.setText(user.getStrName());
        editTextMobile.setText(user.getStrMobileNo());
        editTextEmail.setText(user.getStrEmailID());
        editTextAge.setText(user.getStrAge());
        editTextCity.setText(user.getStrCity());

        // Clicks, long clicks and focus are all switched off so the keyboard and text selection
        // cannot open while viewing; onEditProfile turns each of these back on except long click.
        editTextName.setClickable(false);
        editTextMobile.setClickable(false);
        editTextEmail.setClickable(false);
        editTextAge.setClickable(false);
        editTextCity.setClickable(false);
        editTextName.setLongClickable(false);
        editTextMobile.setLongClickable(false);
        editTextEmail.setLongClickable(false);
        editTextAge.setLongClickable(false);
        editTextCity.setLongClickable(false);
        editTextName.setFocusable(false);
        editTextMobile.setFocusable(false);
        editTextEmail.setFocusable(false);
        editTextAge.setFocusable(false);
        editTextCity.setFocusable(false);
        editTextName.setFocusableInTouchMode(false);
        editTextMobile.setFocusableInTouchMode(false);
        editTextEmail.setFocusableInTouchMode(false);
        editTextAge.setFocusableInTouchMode(false);
        editTextCity.setFocusableInTouchMode(false);

        textInputLayoutName.setClickable(false);
        textInputLayoutMobile.setClickable(false);
        textInputLayoutEmail.setClickable(false);
        textInputLayoutAge.setClickable(false);
        textInputLayoutCity.setClickable(false);
        // Any stored value other than the exact text "Male" checks Female, so one of the two
        // buttons is always checked when this method returns.
        if(user.getStrGender().equals("Male")) {
            radioButtonMale.setChecked(true);
        } else{
            radioButtonFemale.setChecked(true);
        }
        // Blocks changing the selection in view mode; onEditProfile makes both buttons clickable
        // again.
        radioButtonMale.setClickable(false);
        radioButtonFemale.setClickable(false);

        textViewSkip.setVisibility(View.INVISIBLE);
        buttonSubmit.setVisibility(View.INVISIBLE);
    }

    /**
     * Unlocks the text fields, their layouts and the gender buttons, then puts the cursor in the
     * name field; it changes no data and leaves isEditable for the caller to set.
     */
    public void onEditProfile(){
        editTextName.setClickable(true);
        editTextMobile.setClickable(true);
        editTextEmail.setClickable(true);
        editTextAge.setClickable(true);
        editTextCity.setClickable(true);
        editTextName.setFocusable(true);
        editTextMobile.setFocusable(true);
        editTextEmail.setFocusable(true);
        editTextAge.setFocusable(true);
        editTextCity.setFocusable(true);

        textInputLayoutName.setClickable(true);
        textInputLayoutMobile.setClickable(true);
        textInputLayoutEmail.setClickable(true);
        textInputLayoutAge.setClickable(true);
        textInputLayoutCity.setClickable(true);

        editTextName.setFocusableInTouchMode(true);
        editTextMobile.setFocusableInTouchMode(true);
        editTextEmail.setFocusableInTouchMode(true);
        editTextAge.setFocusableInTouchMode(true);
        editTextCity.setFocusableInTouchMode(true);

        radioButtonMale.setClickable(true);
        radioButtonFemale.setClickable(true);

        editTextName.setEnabled(true);
        editTextMobile.setEnabled(true);
        editTextEmail.setEnabled(true);
        editTextAge.setEnabled(true);
        editTextCity.setEnabled(true);

        editTextName.requestFocus();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_profile, menu);
        return true;
    }

    /**
     * Handles the action bar: action_profile alternates between edit and save, and every other
     * item closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        int id = item.getItemId();

        if (id == R.id.action_profile) {
            // First tap: swap the icon and title to Save and unlock the form.
            if(!isEditable) {
                item.setIcon(getResources().getDrawable(R.drawable.ic_done_black_24dp));
                item.setTitle("Save");
                onEditProfile();
                isEditable = true;
            } else{
                // The name must be non-blank after trimming and, untrimmed, made only of ASCII
                // letters, digits and spaces; e.g. "Ravi 2" passes, "Ravi!" fails the pattern and
                // "   " fails the blank test.
                if(!editTextName.getText().toString().trim().equals("") && editTextName.getText().toString().matches("[a-zA-Z0-9 ]+")){
                    // onViewProfile always checks one gender button, so the group has a checked
                    // button here.
                    RadioButton radioGenderButton = findViewById(radioGroupGender.getCheckedRadioButtonId());
                    strGender = radioGenderButton.getText().toString();
                    // Saving targets the same ID onViewProfile loaded, the current row count, so
                    // the displayed row is overwritten rather than a new one added.
                    int count = learnSanskritDB.getUserCount();
                    User tempuser = new User();
                    tempuser.id = count;
                    tempuser.strName = editTextName.getText().toString().trim();
                    // Fields other than the name are stored trimmed but not checked, so they may
                    // be empty.
                    tempuser.strMobileNo = editTextMobile.getText().toString().trim();
                    tempuser.strEmailID = editTextEmail.getText().toString().trim();
                    tempuser.strCity = editTextCity.getText().toString().trim();
                    tempuser.strAge = editTextAge.getText().toString().trim();
                    tempuser.strGender = strGender;
                    LearnSanskritDB dataBaseHelper = new LearnSanskritDB(this);
                    dataBaseHelper.updateUser(tempuser);
                    // Puts back the edit icon; onViewProfile then reloads the saved values,
                    // relocks the form and clears isEditable.
                    item.setIcon(getResources().getDrawable(R.drawable.ic_mode_edit_black_24dp));
                    item.setTitle("Edit");
                    onViewProfile();
                }
                else if(editTextName.getText().toString().trim().equals("")) {
                    textInputLayoutName.setError("Please Enter Your Name");
                    textInputLayoutName.requestFocus();
                    // Re-checks on each keystroke: the error stays while the text breaks the
                    // pattern and is cleared once it matches; an empty field also fails, because +
                    // needs at least one character.
                    editTextName.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (!editTextName.getText().toString().matches("[a-zA-Z0-9 ]+")) {
                                textInputLayoutName.setError("symbols are not allowed");
                            } else {
                                textInputLayoutName.setErrorEnabled(false);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                } else if(!editTextName.getText().toString().matches("[a-zA-Z0-9 ]+")){
                    // Non-blank name containing a character outside the pattern, such as a hyphen
                    // or an accented letter; edit mode stays on here too.
                    textInputLayoutName.setError("symbols are not allowed");
                    textInputLayoutName.requestFocus();
                    editTextName.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (!editTextName.getText().toString().matches("[a-zA-Z0-9 ]+")) {
                                editTextName.setError("symbols are not allowed");
                            } else {
                                textInputLayoutName.setErrorEnabled(false);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                }


            }
        } else {
            // Every other menu item closes the activity, and the superclass result is then
            // returned.
            finish();
            flag = super.onOptionsItemSelected(item);
        }

        return flag;
    }
}
