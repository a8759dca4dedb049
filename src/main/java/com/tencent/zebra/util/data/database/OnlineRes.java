/*
 * Maps an online resource record to the four TEXT columns of online_res; loadFromCursor and
 * getContentValues cover the same four, so a record that is read and written again keeps its
 * values.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 在线资源的数据库描述类
 */

public class OnlineRes implements DataBaseNode {



    public static final String TABLE_NAME = "online_res";

    public static final String COLUMN_SID = "sid";
    public static final String COLUMN_KEYNAME = "keyname";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_FILE = "file";


    /**
     * The schema has no key or unique constraint, so the same sid and keyname can appear in
     * several rows.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " +
            COLUMN_SID + " TEXT, " +
            COLUMN_KEYNAME + " TEXT, " +
            COLUMN_CONTENT + " TEXT, " +
            COLUMN_FILE + " TEXT " +
            " ) ";



    public String sid;
    public String keyname;
    public String content;
    public String file;

    /**
     * Reads the cursor's current row; each getColumnIndexOrThrow throws IllegalArgumentException
     * if the named lowercase column is missing from the query's projection.
     */
    @Override
    public void loadFromCursor(Cursor cur) {
        sid = cur.getString(cur.getColumnIndexOrThrow(COLUMN_SID));
        keyname = cur.getString(cur.getColumnIndexOrThrow(COLUMN_KEYNAME));
        content = cur.getString(cur.getColumnIndexOrThrow(COLUMN_CONTENT));
        file = cur.getString(cur.getColumnIndexOrThrow(COLUMN_FILE));
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues valueOfCnt = new ContentValues();
        valueOfCnt.put(COLUMN_SID, sid);
        valueOfCnt.put(COLUMN_KEYNAME, keyname);
        valueOfCnt.put(COLUMN_CONTENT, content);
        valueOfCnt.put(COLUMN_FILE, file);
        return valueOfCnt;
    }

    @Override
    public String toString() {
        return "OnlineRes{" +
                "sid='" + sid + '\'' +
                ", keyname='" + keyname + '\'' +
                ", content='" + content + '\'' +
                ", file='" + file + '\'' +
                '}';
    }
}
