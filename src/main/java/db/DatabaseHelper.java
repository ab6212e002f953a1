/*
 * Keeps one SQLite table in callerid.db, at schema version 1, that maps saved numbers to image
 * paths. openDatabase must run before getAllNumbers, insertNumber or updateNumber, because they
 * all use the database field it sets. createDatabase only makes sure the file and table exist.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * The saved numbers, each with the image shown when it calls: columns id, number, pos, path.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TABLE = "numbers";

    private SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        super(context, "callerid.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Nothing makes number unique: insertNumber adds a new row on every call, while
        // updateNumber rewrites every row holding that number.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, pos TEXT, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void createDatabase() throws IOException {
        // Opening a writable database makes SQLiteOpenHelper create the file and run onCreate on
        // first use.
        getWritableDatabase();
    }

    public void openDatabase() {
        database = getWritableDatabase();
    }

    /** Every row, in insertion order; column 1 is the number. */
    public Cursor getAllNumbers() {
        return database.rawQuery("SELECT * FROM " + TABLE, null);
    }

    public void insertNumber(String number, String pos, String path) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("pos", pos);
        values.put("path", path);
        database.insert(TABLE, null, values);
    }

    public void updateNumber(String number, String pos, String path) {
        ContentValues values = new ContentValues();
        values.put("pos", pos);
        values.put("path", path);
        // The number must match exactly as stored, so callers must pass the same ten-digit form
        // they inserted; when nothing matches, no row changes.
        database.update(TABLE, values, "number = ?", new String[]{number});
    }
}
