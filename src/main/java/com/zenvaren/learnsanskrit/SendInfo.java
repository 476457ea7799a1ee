/*
 * Uploads a user row stored by LearnSanskritDB to the remote add endpoint while a progress dialog
 * is shown. doInBackground reads the row keyed by the current user count, copies its fields and
 * the device id into final locals, and queues a Volley POST. onPostExecute hides the dialog once
 * the request is queued, not when it completes. Only a JSON reply whose "message" equals
 * "Successfully Added!" sets the "sync" preference to "done", and either listener stops the queue
 * after its one reply.
 */
package com.zenvaren.learnsanskrit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw AsyncTask: params and result are untyped Objects, and doInBackground always returns null.
 */
public class SendInfo extends AsyncTask {
    Context context;
    LearnSanskritDB learnSanskritDB;
    ProgressDialog progressDialog = null;

    public SendInfo(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the context must be one that can show a
        // dialog, such as an Activity.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
            progressDialog.dismiss();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {

        learnSanskritDB = new LearnSanskritDB(context);
        int count = learnSanskritDB.getUserCount();
        // The count is used as the key, so with three users stored getUsersInfo receives 3.
        final User user = learnSanskritDB.getUsersInfo(count);

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Every field except gender is trimmed; a null field in the stored row throws
        // NullPointerException here, before any request is built.
        final String sName = user.getStrName().toString().trim();
        final String sEmail = user.getStrEmailID().toString().trim();
        final String sMob = user.getStrMobileNo().toString().trim();
        final String sCity = user.getStrCity().toString().trim();
        final String sAge = user.getStrAge().toString().trim();
        final String sGender = user.getStrGender().toString();
        String strDeviceID = null;
        try {
            strDeviceID = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // a device with no id, or none that the app may read, sends the record without one
        final String sDeviceID = strDeviceID == null ? "" : strDeviceID;

        // A fresh queue is created for each run, and the listeners below stop it after the single
        // reply so it does not keep running.
        final RequestQueue requestQueue = Volley.newRequestQueue(context);
        String strURL = "https://app-server.example/app/add.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, strURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();

                        try {
                            // A body that is not JSON, or that has no "message" key, throws
                            // JSONException, which is only printed and leaves "sync" unchanged.
                            JSONObject jsonObj = new JSONObject(response);
                            String message = jsonObj.getString("message");
                            if (message.equals("Successfully Added!")) {
                                SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
                                SharedPreferences.Editor edit = sharedPreference.edit();
                                edit.putString("sync", "done");
                                edit.apply();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> parameter = new HashMap<>();
                parameter.put("name", sName);
                parameter.put("email", sEmail);
                parameter.put("contactno", sMob);
                parameter.put("city", sCity);
                parameter.put("age", sAge);
                parameter.put("gender", sGender);
                parameter.put("appname", "LearnSanskrit");
                parameter.put("deviceid", sDeviceID);
                return parameter;
            }
        };

        requestQueue.add(stringRequest);


        return null;
    }
}
