/*
 * Stores user profiles in a SQLite file named LearnSanskrit.db, schema version 1, holding one User
 * table of text columns keyed by an autoincrementing ID. SQLiteOpenHelper runs onCreate the first
 * time the file is opened and onUpgrade when the version number rises. The add, update, count and
 * lookup methods each open the database through getWritableDatabase or getReadableDatabase.
 */
package com.zenvaren.learnsanskrit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LearnSanskritDB extends SQLiteOpenHelper {
    /**
     * Every profile field, age included, is TEXT; ID is the only numeric column.
     */
    String CREATE_TABLE_USERS = "CREATE TABLE "+ "User"+ "("
            + "ID" + " INTEGER PRIMARY KEY AUTOINCREMENT," +"Name" + " TEXT,"+"MobileNo" + " TEXT,"+"Email" + " TEXT,"+"Gender" + " TEXT,"+"Age" + " TEXT,"+"City" + " TEXT"
    +" );";

    public LearnSanskritDB(Context context) {
        super(context, "LearnSanskrit.db", null,1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_USERS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table discards every stored user before it is recreated empty.
        db.execSQL("DROP TABLE IF EXISTS "+"User");
        onCreate(db);
    }

    /**
     * Returns the new row's ID, or -1 if the insert fails; SQLite assigns the ID, so user.id is
     * not written.
     */
    public long addUser(User user) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Name", user.strName);
        values.put("MobileNo", user.strMobileNo);
        values.put("Email", user.strEmailID);
        values.put("City", user.strCity);
        values.put("Age", user.strAge);
        values.put("Gender", user.strGender);

        long id = db.insert("User", null, values);
        db.close();
        return id;
    }

    /**
     * Matches the row by user.id and returns how many rows changed, 0 when no row has that ID.
     */
    public long updateUser(User user) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("Name", user.strName);
        values.put("MobileNo", user.strMobileNo);
        values.put("Email", user.strEmailID);
        values.put("City", user.strCity);
        values.put("Age", user.strAge);
        values.put("Gender", user.strGender);

        // updating row
        return db.update("User", values, "Id" + " =?",
                new String[]{String.valueOf(user.id)});
    }

    /**
     * Counts by loading every row of User and reading the cursor's size; EditProfile also uses
     * this count as the ID of the row to show and save.
     */
    int getUserCount() {
        SQLiteDatabase db = this.getWritableDatabase();
        String countQuery = "Select * from " + "User";
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    /**
     * Builds a User from the row whose ID equals the argument; the column reads after moveToFirst
     * assume that row exists.
     */
    public User getUsersInfo(int ID) {

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + "User" + " WHERE "
                +"ID"+"='"+ID+"'";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null)
            cursor.moveToFirst();
        User user = new User();
        user.id = (cursor.getInt(cursor.getColumnIndex("ID")));
        user.strName = (cursor.getString(cursor.getColumnIndex("Name")));
        user.strMobileNo = (cursor.getString(cursor.getColumnIndex("MobileNo")));
        user.strEmailID = (cursor.getString(cursor.getColumnIndex("Email")));
        user.strAge = (cursor.getString(cursor.getColumnIndex("Age")));
        user.strGender = (cursor.getString(cursor.getColumnIndex("Gender")));
        user.strCity = (cursor.getString(cursor.getColumnIndex("City")));


        cursor.close();
        db.close();
        return user;
    }

}
