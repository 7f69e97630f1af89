/*
 * Stores date-and-time ranges in a local SQLite database named FlashOnCall, one row per
 * DateTimeModel in table time_date. SQLiteOpenHelper creates the table on first open and, when the
 * version changes, drops and recreates it. Callers add a model, read every row back as models in
 * reverse cursor order, delete one row by its id, or count rows. Each method opens the database
 * itself, so nothing beyond the constructor is needed before use.
 */
package com.beldenix.flash.on.call.sms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beldenix.flash.on.call.sms.model.DateTimeModel;

import java.util.ArrayList;
import java.util.List;

public class DBHandler extends SQLiteOpenHelper {

    private Context mContext;
    /**
     * Raising this number makes onUpgrade run on existing installs, which deletes every stored
     * row.
     */
    private static final int DATABASE_VERSION =1;
    //Name of Database
    private static final String DATABASE_NAME = "FlashOnCall";

    private static final String TABLE_TIME_DATE = "time_date";

    private static final String TIME_DATE_ID = "id";
    private static final String TIME_FROM = "timefrom";
    private static final String TIME_TO = "timeto";
    private static final String DATE_FROM = "datefrom";
    private static final String DATE_TO = "dateto";


    public DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert that omits it gets the next
        // id automatically; getAllRows reads the columns by index 0 to 4 in exactly this order.
        String CREATE_TIME_DATE_TABLE = "CREATE TABLE " + TABLE_TIME_DATE
                + "(" + TIME_DATE_ID + " INTEGER PRIMARY KEY,"
                + TIME_FROM + " TEXT,"
                + TIME_TO + " TEXT,"
                + DATE_FROM + " TEXT,"
                + DATE_TO + " TEXT)";
        //Creating Time Date Table
        db.execSQL(CREATE_TIME_DATE_TABLE);

    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops instead of migrating, so every saved range is lost when DATABASE_VERSION changes.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIME_DATE);
        onCreate(db);
    }



    public void addTimeDate(DateTimeModel data) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The id is not put into the values, so SQLite assigns it and the model's own id plays no
        // part in the insert.
        ContentValues values = new ContentValues();
        values.put(TIME_FROM, data.getTimeFrom());
        values.put(TIME_TO, data.getTimeTo());
        values.put(DATE_FROM, data.getDateFrom());
        values.put(DATE_TO, data.getDateTo());

        System.out.println("DATE: " + data.getDateFrom() + " TIME: " +
                data.getTimeFrom() + " ID: " + data.getId());

        // Inserting Row
        db.insert(TABLE_TIME_DATE, null, values);
        db.close(); // Closing database connection
    }

    public List<DateTimeModel> getAllRows() {
        List<DateTimeModel> dateTimeList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_TIME_DATE;
        SQLiteDatabase db = this.getWritableDatabase();
        // On an empty table moveToLast returns false and an empty list comes back.
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows, newest first, and adding to list
        if (cursor.moveToLast()) {
            do {
                DateTimeModel dateTime =
                        new DateTimeModel();
                // The id is read as text and parsed; being the primary key, it always has a value.
                dateTime.setId(Integer.parseInt(cursor.getString(0)));
                dateTime.setTimeFrom(cursor.getString(1));
                dateTime.setTimeTo(cursor.getString(2));
                dateTime.setDateFrom(cursor.getString(3));
                dateTime.setDateTo(cursor.getString(4));
                // Adding row to list
                dateTimeList.add(dateTime);
            } while (cursor.moveToPrevious());
        }
        cursor.close();
        // return row list
        return dateTimeList;
    }

    /**
     * Matches on id only; an id with no matching row deletes nothing and raises no error.
     */
    public void deleteSingleRow(DateTimeModel model) {
        // Get reference of writable DB
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete
        db.delete(TABLE_TIME_DATE,TIME_DATE_ID + " = ?",
                new String[] { String.valueOf(model.getId()) });
        System.out.println("Item Deleted: " + String.valueOf(model.getId()));
        db.close();
    }


    public int getCountTimeDateRows() {
        // Counts by fetching every row and taking the cursor's row count.
        String countQuery = "SELECT * FROM " + TABLE_TIME_DATE;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        cursor.close();
        // return count
        return cursor.getCount();
    }
}
