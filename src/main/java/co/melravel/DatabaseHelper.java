/*
 * Keeps one row per page name in the cache_html table of melravel.db, holding the page text and a
 * version number. The reads look up a name and fall back to null or 0. updateData writes a whole
 * row, which replaces any row with the same name.
 */
package co.melravel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Pages that the server sends, cached by name with their version. */
public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        // Version 1 is the number SQLiteOpenHelper compares with the stored one to decide whether
        // to call onCreate or onUpgrade when the database is first opened.
        super(context, "melravel.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cache_html (nama TEXT PRIMARY KEY, data_html TEXT, versi INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The cached page, or null when there is none. */
    public String getDataHtml(String nama) {
        // try-with-resources closes the cursor even when reading throws.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT data_html FROM cache_html WHERE nama = ?", new String[]{nama})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** The cached page's version, or 0 when there is none. */
    public int getVersiHtml(String nama) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT versi FROM cache_html WHERE nama = ?", new String[]{nama})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public void updateData(String data_html, String nama, int versi) {
        ContentValues values = new ContentValues();
        values.put("nama", nama);
        values.put("data_html", data_html);
        values.put("versi", versi);
        // Because nama is the primary key, CONFLICT_REPLACE swaps the row. For example,
        // updateData(html, "beranda", 3) after an earlier write at version 2 leaves a single
        // "beranda" row at version 3.
        getWritableDatabase().insertWithOnConflict("cache_html", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
