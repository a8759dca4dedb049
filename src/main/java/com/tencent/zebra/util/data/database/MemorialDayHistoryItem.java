/*
 * Maps a memorial-day entry to TABLE_MEMORIALDAY_HIS with a name, a date and an update time;
 * loadFromCursor and getContentValues cover the same three columns, so entries round-trip
 * unchanged.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

public class MemorialDayHistoryItem implements DataBaseNode{

    public static final String TABLE_NAME = "TABLE_MEMORIALDAY_HIS";

    public static final String COLUMN_ANNI_NAME = "NAME";
    public static final String COLUMN_ANNI_DATE = "DATE";
    public static final String COLUMN_ANNI_UPDATE_TIME = "UPDATE_TIME";

    /**
     * SQLite gives a column declared LONG numeric affinity, so the long written by
     * getContentValues is kept as an integer and getLong reads it back exactly.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " +
            COLUMN_ANNI_NAME + " TEXT , " +
            COLUMN_ANNI_DATE + " TEXT , " +
            COLUMN_ANNI_UPDATE_TIME + " LONG)";

    public String name;
    /**
     * The date is kept as opaque text; nothing here parses it or checks its format.
     */
    public String date;
    public long updateTime;


    @Override
    public void loadFromCursor(Cursor c) {
        name = c.getString(c.getColumnIndexOrThrow(COLUMN_ANNI_NAME));
        date = c.getString(c.getColumnIndexOrThrow(COLUMN_ANNI_DATE));
        updateTime = (c.getLong(c.getColumnIndexOrThrow(COLUMN_ANNI_UPDATE_TIME)));
    }


    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ANNI_NAME, name);
        values.put(COLUMN_ANNI_DATE, date);
        values.put(COLUMN_ANNI_UPDATE_TIME, updateTime);
        return values;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("MemorialDayHistoryItem: ").append(this.name).append(" ").append(this.date)
                .append(" ").append(this.updateTime);
        return result.toString();
    }
}
