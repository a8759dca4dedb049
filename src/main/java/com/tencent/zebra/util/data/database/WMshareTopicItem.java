/*
 * Maps one row of the share-topic table to a plain object and back: SQL_CREATE_TABLE defines five
 * TEXT columns, loadFromCursor copies the current cursor row into the fields, and getContentValues
 * packs the fields under the same column names for an insert or update. The column constants are
 * the only link between the three, so renaming one changes schema, read and write together.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

public class WMshareTopicItem implements DataBaseNode {

    public static final String TABLE_NAME = "TABLE_SHARE_TOPIC";

    private String wmid;
    private String sceneId;
    private String shareText;
    private String bgTime;
    private String endTime;

    public static final String COLUMN_WMID = "WM_ID";
    public static final String COLUMN_SCENE_ID = "SCENE_ID";
    public static final String COLUMN_TEXT = "SHARE_TEXT";
    public static final String COLUMN_BG_TIME = "BG_TIME";
    public static final String COLUMN_END_TIME = "END_TIME";

    /**
     * No column is a key or unique, so inserting the same values twice leaves two identical rows,
     * and the time columns are TEXT, so any SQL comparison on them is by string.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME + " ( "
            + COLUMN_WMID + " TEXT, "
            + COLUMN_SCENE_ID + " TEXT, "
            + COLUMN_TEXT + " TEXT, "
            + COLUMN_BG_TIME + " TEXT, "
            + COLUMN_END_TIME + " TEXT)";

    public final String getWmid() {
        return wmid;
    }

    public final void setWmid(String wmid) {
        this.wmid = wmid;
    }

    public final String getSceneId() {
        return sceneId;
    }

    public final void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public final String getShareText() {
        return shareText;
    }

    public final void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public final String getBgTime() {
        return bgTime;
    }

    public final void setBgTime(String bgTime) {
        this.bgTime = bgTime;
    }

    public final String getEndTime() {
        return endTime;
    }

    public final void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        // The cursor must already sit on a row, and getColumnIndexOrThrow throws
        // IllegalArgumentException if a named column is missing from the query's projection, so a
        // query must select all five.
        wmid = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_WMID));
        sceneId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SCENE_ID));
        shareText = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TEXT));
        bgTime = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_BG_TIME));
        endTime = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_END_TIME));
    }

    @Override
    public ContentValues getContentValues() {
        // Null fields are put as SQL NULL rather than skipped, so an update with this object
        // clears columns whose fields were never set.
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_WMID, wmid);
        cv.put(COLUMN_SCENE_ID, sceneId);
        cv.put(COLUMN_TEXT, shareText);
        cv.put(COLUMN_BG_TIME, bgTime);
        cv.put(COLUMN_END_TIME, endTime);
        return cv;
    }
}
