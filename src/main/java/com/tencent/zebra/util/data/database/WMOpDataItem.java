/*
 * Maps a watermark operation record to TABLE_OPDATA: the five columns defined by SQL_CREATE_TABLE
 * are read by loadFromCursor and written by getContentValues, so a row round-trips unchanged. The
 * accessors are final and only get or set the private fields.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

public class WMOpDataItem implements DataBaseNode {
    public static final String TABLE_NAME = "TABLE_OPDATA";

    public static final String COLUMN_WMID = "WM_ID";
    public static final String COLUMN_SCENE_ID = "SCENE_ID";
    public static final String COLUMN_MASK = "MASK";
    public static final String COLUMN_BGTIME = "BG_TIME";
    public static final String COLUMN_ENDTIME = "END_TIME";


    /**
     * BG_TIME and END_TIME are INTEGER columns, which SQLite stores as values of up to 64 bits, so
     * the long fields are kept without truncation.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " +
            COLUMN_WMID + " TEXT, " +
            COLUMN_SCENE_ID + " TEXT, " +
            COLUMN_MASK + " INTEGER, " +
            COLUMN_BGTIME + " INTEGER, " +
            COLUMN_ENDTIME + " INTEGER)";

    private String wmId;
    private String sceneId;
    /**
     * mask is an int that is read and written as it is; nothing here checks bgTime against endTime
     * or interprets the bits of mask.
     */
    private int mask;
    private long bgTime;
    private long endTime;

    public final String getWmId() {
        return wmId;
    }

    public final void setWmId(String wmId) {
        this.wmId = wmId;
    }

    public final String getSceneId() {
        return sceneId;
    }

    public final void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public final int getMask() {
        return mask;
    }

    public final void setMask(int mask) {
        this.mask = mask;
    }

    public final long getBgTime() {
        return bgTime;
    }

    public final void setBgTime(long bgTime) {
        this.bgTime = bgTime;
    }

    public final long getEndTime() {
        return endTime;
    }

    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }


    /**
     * Expects the cursor to be on a row; a missing column throws IllegalArgumentException from
     * getColumnIndexOrThrow after the earlier fields have already been set.
     */
    @Override
    public void loadFromCursor(Cursor cur) {

        this.wmId = cur.getString(cur.getColumnIndexOrThrow(COLUMN_WMID));
        this.sceneId = cur.getString(cur.getColumnIndexOrThrow(COLUMN_SCENE_ID));
        this.mask = (cur.getInt(cur.getColumnIndexOrThrow(COLUMN_MASK)));
        this.bgTime = (cur.getLong(cur.getColumnIndexOrThrow(COLUMN_BGTIME)));
        this.endTime = (cur.getLong(cur.getColumnIndexOrThrow(COLUMN_ENDTIME)));
    }

    /**
     * Returns a new ContentValues on each call, so changing it does not affect this item.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_WMID, this.wmId);
        values.put(COLUMN_SCENE_ID, this.sceneId);
        values.put(COLUMN_MASK, this.mask);
        values.put(COLUMN_BGTIME, this.bgTime);
        values.put(COLUMN_ENDTIME, this.endTime);

        return values;
    }
}
