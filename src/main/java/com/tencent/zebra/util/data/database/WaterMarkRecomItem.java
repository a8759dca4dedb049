/*
 * Persists one recommendation record. The ids and times go to TEXT columns, while the map and the
 * list are turned into bytes by Util.serialize and stored in BLOB columns, then rebuilt by
 * Util.deSerialize in loadFromCursor. getContentValues and loadFromCursor must use the same column
 * constants and container types for a row written by one to be read back by the other.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.zebra.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class WaterMarkRecomItem implements DataBaseNode {

    public static final String TABLE_NAME = "TABLE_RECOMM_ITEM";

    public static final String COLUMN_SID = "SID";
    public static final String COLUMN_SCENE_ID = "SCENE_ID";
    public static final String COLUMN_BEGIN_TIME = "BEGIN_TIME";
    public static final String COLUMN_END_TIME = "END_TIME";
    public static final String COLUMN_RECOMM_MAP = "RECOMM_MAP";
    public static final String COLUMN_SHARE_LIST = "SHARE_LIST";

    public static final String SQL_CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME + " ( "
            + COLUMN_SID + " TEXT, "
            + COLUMN_SCENE_ID + " TEXT, "
            + COLUMN_RECOMM_MAP + " BLOB, "
            + COLUMN_SHARE_LIST + " BLOB, "
            + COLUMN_BEGIN_TIME + " TEXT,"
            + COLUMN_END_TIME + " TEXT)";

    public String sid;
    public String sceneid;

    public String shareBgTime;
    public String shareEndTime;

    /**
     * Both containers start empty so a newly built item can be filled and written without a null
     * check, and loadFromCursor replaces them with whatever deSerialize returns.
     */
    public HashMap<String, ArrayList<String>> recommMap = new HashMap<String, ArrayList<String>>();
    public ArrayList<String> shareList = new ArrayList<String>();

    @Override
    public void loadFromCursor(Cursor cursor) {
        sid = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SID));
        sceneid = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SCENE_ID));
        shareBgTime = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_BEGIN_TIME));
        shareEndTime = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_END_TIME));
        // Only the top-level type is checked at runtime, so a blob holding something other than a
        // HashMap fails here with ClassCastException, while wrong element types surface later,
        // when a key or value is used.
        recommMap = (HashMap<String, ArrayList<String>>) Util.deSerialize(cursor
                .getBlob(cursor.getColumnIndexOrThrow(COLUMN_RECOMM_MAP)));
        shareList = (ArrayList<String>) Util.deSerialize(cursor
                .getBlob(cursor.getColumnIndexOrThrow(COLUMN_SHARE_LIST)));
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_SID, sid);
        cv.put(COLUMN_SCENE_ID, sceneid);
        cv.put(COLUMN_BEGIN_TIME, shareBgTime);
        cv.put(COLUMN_END_TIME, shareEndTime);
        cv.put(COLUMN_RECOMM_MAP, Util.serialize(recommMap));
        cv.put(COLUMN_SHARE_LIST, Util.serialize(shareList));

        return cv;
    }
}
