/*
 * Stores each sound's settings as a row in one SQLite table keyed by the sound id. insert and
 * update share the column set built by values. Only insert writes the id; update matches the row
 * by it. The caller decides which to use, depending on whether a row for that id already exists.
 */
package com.telvaza.calm.music.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvaza.calm.music.sound.SoundBox;

/**
 * One row per sound id with the values that SoundBoxOperator restores on the next start.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TABLE = "sounds";

    public DatabaseHelper(Context context) {
        super(context, "sounds.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, so inserting an id that already has a row fails and leaves that
        // row as it was; an existing id needs update.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, type INTEGER, play_volume INTEGER,"
                + " balance INTEGER, frequency REAL, file_path TEXT, unlocked INTEGER, favorite INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Columns in the order SoundBoxOperator.getDB reads them.
     */
    public Cursor get() {
        // Queries every row with no filter or order; the caller gets the open cursor and must
        // close it.
        return getReadableDatabase().query(TABLE, new String[]{"id", "type", "play_volume", "balance",
                "frequency", "file_path", "unlocked", "favorite"}, null, null, null, null, null);
    }

    /**
     * Returns the number of rows changed, which is 0 when no row has this id yet.
     */
    public int update(SoundBox soundBox, float freq, String filePath) {
        return getWritableDatabase().update(TABLE, values(soundBox, freq, filePath), "id = ?",
                new String[]{String.valueOf(soundBox.getId())});
    }

    public void insert(SoundBox soundBox, float freq, String filePath) {
        ContentValues values = values(soundBox, freq, filePath);
        values.put("id", soundBox.getId());
        getWritableDatabase().insert(TABLE, null, values);
    }

    private ContentValues values(SoundBox soundBox, float freq, String filePath) {
        ContentValues values = new ContentValues();
        values.put("type", soundBox.getType());
        // Volume and balance are truncated to whole numbers, so 30.8 is stored as 30 and -40.6 as
        // -40.
        values.put("play_volume", (int) soundBox.getPlayVolume());
        values.put("balance", (int) soundBox.getBalance());
        values.put("frequency", freq);
        values.put("file_path", filePath);
        // SQLite has no boolean type, so the flags are stored as 1 or 0.
        values.put("unlocked", soundBox.isUnlocked() ? 1 : 0);
        values.put("favorite", soundBox.isFavorite() ? 1 : 0);
        return values;
    }
}
