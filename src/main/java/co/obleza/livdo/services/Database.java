/*
 * Keeps received push notifications in one SQLite table so they can be listed later.
 * insertNotificationData writes a row stamped with the current time and IS_NEW "1".
 * readNotificationData reads every row, newest id first, and addDataForRead turns each row into a
 * Notifications object. updateNotifications marks one row as seen with "2", and
 * deleteNotifications or deleteTable remove rows. Every read clears and refills the same
 * notifications list, so each caller gets that one shared instance back.
 */
package co.obleza.livdo.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;

import co.obleza.livdo.model.classmodels.Notifications;
import co.obleza.livdo.services.DatabaseContract.DataEntry;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Database extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper compares this number with the stored version, but onUpgrade has an empty
     * body, so raising it leaves the existing table and rows as they are.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "Notifications.db";

    public Database(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
    /**
     * AUTOINCREMENT stops SQLite from reusing ids of deleted rows. Every other column is TEXT,
     * including IS_NEW and DESTINATION_PAGE, which addDataForRead turns back into ints. IF NOT
     * EXISTS makes a repeated create harmless.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE IF NOT EXISTS " + DataEntry.TABLE_NAME + " (" +
                    DataEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    DataEntry.TITLE + " TEXT," +
                    DataEntry.DESCRIPTION + " TEXT," +
                    DataEntry.ADDED_AT + " TEXT," +
                    DataEntry.IS_NEW + " TEXT," +
                    DataEntry.EXTENSION_LINK + " TEXT," +
                    DataEntry.DESTINATION_PAGE + " TEXT " + ")";

    /**
     * Removes all rows but keeps the table, and the AUTOINCREMENT counter keeps counting from the
     * highest id used before.
     */
    private static final String SQL_DELETE_ENTRIES =
            "DELETE from " + DataEntry.TABLE_NAME;
    /**
     * Result list shared by readNotificationData and addDataForRead, and returned to callers as
     * the same object every time.
     */
    private ArrayList<Notifications> notifications;
    /**
     * Holds the cursor from the last getCursorSize query.
     */
    Cursor cursor;

    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        notifications = new ArrayList<>();
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * Runs on the database the caller passes in and opens none itself.
     */
    public void deleteTable(SQLiteDatabase db) {
        db.execSQL(SQL_DELETE_ENTRIES);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * SQLiteOpenHelper throws on a downgrade by default; sending it to the empty onUpgrade lets a
     * lower version open with the data left unchanged.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }


    /**
     * Counts every row in the table; the ADDED_AT ordering has no effect on the count.
     */
    private int getCursorSize() {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query(DataEntry.TABLE_NAME, null, null,
                    null, null, null, DataEntry.ADDED_AT + " DESC");
            cursor.moveToFirst();
            return cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
            return cursor.getCount();
        }
    }



    //method to retrieve data
    public ArrayList<Notifications> readNotificationData() {
        // This local cursor hides the field of the same name, so getCursorSize's cursor is never
        // touched here.
        Cursor cursor;

        try {

            // Clearing first stops rows from a previous call being added twice, because
            // addDataForRead appends to this same list.
            notifications.clear();
            SQLiteDatabase db = this.getReadableDatabase();

            String[] projection = {
                    DataEntry._ID,
                    DataEntry.TITLE,
                    DataEntry.DESCRIPTION,
                    DataEntry.ADDED_AT,
                    DataEntry.DESTINATION_PAGE,
                    DataEntry.IS_NEW,
                    DataEntry.EXTENSION_LINK


            };

            String selection = null;

            // Sorted by _ID, not by date, so with ids 1, 2 and 3 the list comes back as 3, 2, 1.
            cursor = db.query(
                    DataEntry.TABLE_NAME,   // The table to query
                    projection,             // The array of columns to return (pass null to get all)
                    selection,              // The columns for the WHERE clause
                    null,                   // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    DataEntry._ID + " DESC"               // The sort order
            );


            cursor.moveToFirst();
            // moveToFirst returns false on an empty table, so the loop is skipped and an empty
            // list is returned, not null.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    addDataForRead(cursor);
                    cursor.moveToNext();
                }
            }

            cursor.close();
            db.close();
            return notifications;
        } catch (Exception e) {
            Log.e("asdf 666", String.valueOf(e.getLocalizedMessage()));
            e.printStackTrace();
        }
        // Reached only when the query or a row conversion throws, for example when IS_NEW is not a
        // whole number.
        return null;
    }




    /**
     * method to insert data
     */
    public void insertNotificationData(Bundle params) {
        try {

            // Zero-padded fields with the year first make the text sort the same as the time, so
            // 09:05 comes before 10:00. getCursorSize relies on this when it orders by ADDED_AT.
            final DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            final Date dateObj = new Date();

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            // Any key missing from the Bundle is stored as an empty string instead of null.
            values.put(DataEntry.DESTINATION_PAGE, params.getString("page", ""));
            values.put(DataEntry.DESCRIPTION, params.getString("description", ""));
            values.put(DataEntry.TITLE, params.getString("title", ""));
            // Every new row starts as "1"; updateNotifications changes it to "2" once the item has
            // been seen.
            values.put(DataEntry.IS_NEW, "1");
            values.put(DataEntry.EXTENSION_LINK, params.getString("extension_link", ""));
            // ContentValues keeps one value per key, so this second put replaces the first with
            // the same string.
            values.put(DataEntry.DESCRIPTION, params.getString("description", ""));
            values.put(DataEntry.ADDED_AT, df.format(dateObj));

            // A failed insert returns -1 instead of throwing, so the catch below only sees errors
            // from other steps.
            db.insert(DataEntry.TABLE_NAME, null, values);
            db.close();
        } catch (Exception e) {

            Log.e("asdf insert ", String.valueOf(e.getLocalizedMessage()));
            e.printStackTrace();
        }
    }


    /**
     * The id is an int, so it goes into the WHERE clause without quoting. An id with no matching
     * row deletes nothing.
     */
    public void deleteNotifications(int notificationId) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(DataEntry.TABLE_NAME,
                DataEntry._ID + "=" + notificationId,
                null);
    }

    /**
     * Sets IS_NEW to "2", which setIs_seen reads back as 2. An id with no matching row updates
     * nothing.
     */
    public void updateNotifications(int notificationId) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DataEntry.IS_NEW, "2");
        database.update(DataEntry.TABLE_NAME, values,
                DataEntry._ID + "=" + notificationId, null);
    }


    /**
     * The local variable has the same name as the field, so the row is appended through
     * this.notifications. getColumnIndexOrThrow throws if a column is missing from the projection,
     * and readNotificationData's projection has all seven columns.
     */
    private void addDataForRead(Cursor cursor) {

        Notifications notifications = new Notifications();
        notifications.setDate(cursor.getString(
                cursor.getColumnIndexOrThrow(DataEntry.ADDED_AT)));
        notifications.setMessage(cursor.getString(
                cursor.getColumnIndexOrThrow(DataEntry.DESCRIPTION)));
        notifications.setTitle(cursor.getString(
                cursor.getColumnIndexOrThrow(DataEntry.TITLE)));
        notifications.setExtension_link(cursor.getString(
                cursor.getColumnIndexOrThrow(DataEntry.EXTENSION_LINK)));
        // The page is stored as text and read with getInt; SQLite converts a stored "7" to the
        // number 7.
        notifications.setDestination_page(cursor.getInt(
                cursor.getColumnIndexOrThrow(DataEntry.DESTINATION_PAGE)));
        // A stored "1" or "2" becomes 1 or 2. A null value makes parseInt throw, and
        // readNotificationData then returns null.
        notifications.setIs_seen(Integer.parseInt(cursor.getString(
                cursor.getColumnIndexOrThrow(DataEntry.IS_NEW))));
        notifications.setNotificationID(cursor.getInt(
                cursor.getColumnIndexOrThrow(DataEntry._ID)));

        this.notifications.add(notifications);
    }


}
