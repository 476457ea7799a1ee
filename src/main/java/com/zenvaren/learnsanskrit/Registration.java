/*
 * Collects a learner's name, age, city, email, mobile number and gender in a form, saves them as a
 * User in the local LearnSanskritDB and then opens HomeScreen with an asset page passed in the
 * "URL" extra. At start the email field is prefilled from the device's Google accounts. This
 * happens at once when GET_ACCOUNTS is already granted, or later in onRequestPermissionsResult
 * once the user grants it. Submit goes through onSave, which validates name and email and shows
 * errors on the TextInputLayouts, while the skip paths open HomeScreen without saving. Every path
 * that leaves the form writes a "RegistrationForm" string to the default SharedPreferences before
 * finish(): "0" after a save and "1" after a skip.
 */
package com.zenvaren.learnsanskrit;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener for both the submit button and the skip text, so onClick tells
 * the two apart by comparing the clicked view.
 */
public class Registration extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    TextInputLayout textInputLayoutName, textInputLayoutAge, textInputLayoutCity, textInputLayoutEmail, textInputLayoutMobile;
    EditText editTextName, editTextAge, editTextCity, editTextEmail, editTextMobile;
    RadioGroup radioGroupGender;
    Button buttonSubmit;
    TextView textViewSkip;
    /**
     * Text of the checked gender radio button, set in onSave just before the User is built;
     * sendInfo reads this field rather than the radio group itself.
     */
    String strGender;
    MediaPlayer mediaPlayer;
    /**
     * Holds the name of the last account the prefill loop visits; it stays null when no Google
     * account is listed, which leaves the email field as laid out.
     */
    String sEmailId;
    AdView adView;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to route
     * the accounts answer to the prefill code.
     */
    final int REQUEST_CODE_GET_ACCOUNTS_PERMISSIONS = 124;
    final int REQUEST_CODE_READ_PHONE_STATE_PERMISSIONS=123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        toolbar = findViewById(R.id.toolbarRegistrationForm);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // View lookup and the email prefill happen in onRefresh, so it must run after
        // setContentView, or every findViewById would return null.
        onRefresh();
    }

    /**
     * Binds every form view to its field, registers this activity for clicks, and then either asks
     * for GET_ACCOUNTS or, when it is already granted, prefills the email. Calling it again
     * rebinds the same views and repeats the prompt or the prefill.
     */
    public void onRefresh() {
        textInputLayoutName = findViewById(R.id.textInputLayoutName);
        textInputLayoutAge = findViewById(R.id.textInputLayoutAge);
        textInputLayoutCity = findViewById(R.id.textInputLayoutCity);
        textInputLayoutEmail = findViewById(R.id.textInputLayoutEmail);
        textInputLayoutMobile = findViewById(R.id.textInputLayoutMobile);
        editTextName = findViewById(R.id.editTextName);
        editTextAge = findViewById(R.id.editTextAge);
        editTextCity = findViewById(R.id.editTextCity);
        editTextEmail = findViewById(R.id.editTextEmail);
        editTextMobile = findViewById(R.id.editTextMobile);

        radioGroupGender = findViewById(R.id.radioGroupGender);

        buttonSubmit = findViewById(R.id.buttonSubmit);
        textViewSkip = findViewById(R.id.textViewSkip);

        buttonSubmit.setOnClickListener(this);
        textViewSkip.setOnClickListener(this);

        // Without the permission the prefill is deferred: requestPermissions returns at once, and
        // the answer arrives later in onRequestPermissionsResult under code 124.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.GET_ACCOUNTS},
                    REQUEST_CODE_GET_ACCOUNTS_PERMISSIONS);
        } else {
            // Prefill the email field with the last Google account found
            AccountManager accountManager = AccountManager.get(this);
            Account[] accounts = accountManager.getAccountsByType("com.google");
            // With two accounts listed in the order a then b, the field ends up holding b; an
            // empty array leaves sEmailId null and the field untouched.
            for (Account account : accounts) {
                sEmailId = account.name.toString();
            }
            if(sEmailId!=null){
                editTextEmail.setText(sEmailId);
            }
        }

    }


    /**
     * Repeats the prefill from onRefresh once GET_ACCOUNTS is granted; a denied or cancelled
     * prompt, where grantResults is empty, leaves the email field unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {

            case REQUEST_CODE_GET_ACCOUNTS_PERMISSIONS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Re-checks the grant before touching AccountManager; if it is still missing,
                    // the method returns here and the super call at the end is skipped.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {

                        return;
                    }
                    AccountManager accountManager = AccountManager.get(this);
                    Account[] accounts = accountManager.getAccountsByType("com.google");
                    for (Account account : accounts) {
                        sEmailId = account.name.toString();
                    }
                    if(sEmailId!=null){
                        editTextEmail.setText(sEmailId);
                    }

                }
                break;
            }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_registration, menu);

        return true;
    }

    /**
     * When name or email fails validation, marks each failing field with an error and attaches a
     * TextWatcher that clears or resets that error as the user types, and nothing is saved.
     * Otherwise it builds a User from the trimmed fields and the checked gender, stores it with
     * addUser, records RegistrationForm = "0" and moves on to HomeScreen.
     */
    public void onSave() {
        // The name must be non-blank and match letters, digits and spaces only; the email must be
        // non-blank and pass isValidEmail. For example "Ram 2" passes the name pattern while
        // "Ram!" fails it.
        if (editTextName.getText().toString().trim().equals("") || !editTextName.getText().toString().matches("[a-zA-Z0-9 ]+") || editTextEmail.getText().toString().trim().equals("") || !isValidEmail(editTextEmail.getText().toString())) {


            // The two name checks are exclusive: a blank name gets the "Please Enter" error, and
            // only a non-blank name can get the symbol error.
            if (editTextName.getText().toString().trim().equals("")) {
                textInputLayoutName.setError("Please Enter Your Name");
                textInputLayoutName.requestFocus();

                editTextName.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {

                        // Checked against the whole current text, not the changed span, so
                        // clearing the field also counts as a mismatch and shows the symbol error,
                        // because the pattern needs at least one character.
                        if (editTextName.getText().toString().matches("[a-zA-Z0-9 ]+")) {
                            textInputLayoutName.setErrorEnabled(false);

                        } else {
                            textInputLayoutName.setError("symbols are not allowed");

                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            } else if (!editTextName.getText().toString().matches("[a-zA-Z0-9 ]+")) {

                textInputLayoutName.setError("symbols are not allowed");
                textInputLayoutName.requestFocus();
                editTextName.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {


                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {

                        if (editTextName.getText().toString().matches("[a-zA-Z0-9 ]+")) {
                            textInputLayoutName.setErrorEnabled(false);

                        } else {
                            // Here the error is set on the EditText itself, not on its
                            // TextInputLayout as in the watcher of the blank-name branch.
                            editTextName.setError("symbols are not allowed");

                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
            // Checked independently of the name, so one submit can flag both fields; focus then
            // ends on the email layout, since it requests focus last.
            if (editTextEmail.getText().toString().trim().equals("") || !isValidEmail(editTextEmail.getText().toString())) {
                textInputLayoutEmail.setError("Please Enter Valid Email ID");
                textInputLayoutEmail.requestFocus();
                editTextEmail.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {

                        if (!editTextEmail.getText().toString().trim().equals("") && isValidEmail(editTextEmail.getText().toString())) {
                            textInputLayoutEmail.setErrorEnabled(false);

                        } else {
                            textInputLayoutEmail.setError("Please Enter Valid Email ID");
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        } else {
            // Precondition: a gender button is checked; with none, getCheckedRadioButtonId gives
            // -1, findViewById returns null and the getText call below throws.
            RadioButton radioGenderButton = findViewById(radioGroupGender.getCheckedRadioButtonId());
            strGender = radioGenderButton.getText().toString();

            User user = new User();
            user.setStrName(editTextName.getText().toString().trim());
            user.setStrMobileNo(editTextMobile.getText().toString().trim());
            user.setStrEmailID(editTextEmail.getText().toString().trim());
            user.setStrCity(editTextCity.getText().toString().trim());
            user.setStrAge(editTextAge.getText().toString().trim());
            user.setStrGender(strGender);

            // The record is stored locally only; no network request is made on this path, whatever
            // the connectivity check below finds.
            LearnSanskritDB learnSanskritDB = new LearnSanskritDB(this);
            learnSanskritDB.addUser(user);

            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Either branch starts HomeScreen with the about page, stores RegistrationForm = "0"
            // and closes this form.
            if (activeNetwork == null) {
                Intent intent = new Intent(Registration.this, HomeScreen.class);
                intent.putExtra("URL", "file:///android_asset/Learnsanskrit/about.html");
                startActivity(intent);
                SharedPreferences sharedPreferenceRegistration = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editRegistration = sharedPreferenceRegistration.edit();
                editRegistration.putString("RegistrationForm", "0");
                editRegistration.apply();
                finish();
            } else {
                Intent intent = new Intent(Registration.this, HomeScreen.class);
                intent.putExtra("URL", "file:///android_asset/Learnsanskrit/about.html");
                startActivity(intent);
                SharedPreferences sharedPreferenceRegistration = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editRegistration = sharedPreferenceRegistration.edit();
                editRegistration.putString("RegistrationForm", "0");
                editRegistration.apply();
                finish();
            }
        }

    }


    /**
     * Posts the current form values to the remote add endpoint through a new Volley queue and
     * marks "sync" as "yes" in the default SharedPreferences. The preference is written as soon as
     * the request is queued, before any reply, and both listeners ignore the result, so "yes"
     * records a send attempt, not a confirmed upload.
     */
    public void sendInfo() {

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String strURL = "https://app-server.example/app/add.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, strURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {

            // Runs when Volley encodes the request body, after sendInfo has returned, so it reads
            // the views' text as it is at that moment.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> parameter = new HashMap<>();
                parameter.put("name", editTextName.getText().toString().trim());
                parameter.put("email", editTextEmail.getText().toString().trim());
                parameter.put("contactno", editTextMobile.getText().toString().trim());
                parameter.put("city", editTextCity.getText().toString().trim());
                parameter.put("age", editTextAge.getText().toString().trim());
                parameter.put("gender", strGender);
                parameter.put("appname", "LearnSanskrit");
                String sDeviceID = null;
                // getDeviceId needs READ_PHONE_STATE; without it the SecurityException is caught
                // and an empty deviceid is sent.
                try {
                    sDeviceID = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                parameter.put("deviceid", sDeviceID == null ? "" : sDeviceID);
                return parameter;
            }
        };

        requestQueue.add(stringRequest);

        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = sharedPreference.edit();
        edit.putString("sync", "yes");
        edit.apply();

    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The menu skip opens index.html while the on-screen skip text opens about.html; both store
     * RegistrationForm = "1" and close the form.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_skip:
                Intent intent = new Intent(Registration.this, HomeScreen.class);
                intent.putExtra("URL", "file:///android_asset/Learnsanskrit/index.html");
                startActivity(intent);
                SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor edit = sharedPreference.edit();
                edit.putString("RegistrationForm", "1");
                edit.apply();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Two separate if checks rather than else-if; a view can equal only one of the two, so at most
     * one branch runs per click.
     */
    @Override
    public void onClick(View v) {

        if (v.equals(buttonSubmit)) {

            onSave();
        }
        if (v.equals(textViewSkip)) {

            Intent intent = new Intent(Registration.this, HomeScreen.class);
            intent.putExtra("URL", "file:///android_asset/Learnsanskrit/about.html");
            startActivity(intent);
            SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor edit = sharedPreference.edit();
            edit.putString("RegistrationForm", "1");
            edit.apply();
            finish();
        }
    }

}
