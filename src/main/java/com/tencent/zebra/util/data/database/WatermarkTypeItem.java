/*
 * Represents one watermark category and maps it to a row of the type table keyed by TID.
 * loadFromCursor reads the nine columns of SQL_CREATE_TABLE by name, and getContentValues writes
 * the same nine, so the column order in the CREATE statement does not need to match either method.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

public class WatermarkTypeItem implements DataBaseNode {
    public static final String TABLE_NAME = "TABLE_MARK_TYPE";

    public static final String COLUMN_TID = "TID";
    public static final String COLUMN_TNAME = "TNAME";
    public static final String COLUMN_COUNT = "COUNT";
    public static final String COLUMN_ICON_URL = "ICON_URL";
    public static final String COLUMN_ICON_PATH = "ICON_PATH";//本地文件路径
    public static final String COLUMN_ICON_SELECTED_URL = "ICON_SELECTED_URL";
    public static final String COLUMN_LOCAL_INDEX = "LOCAL_INDEX";
    public static final String COLUMN_SVR_INDEX = "SVR_INDEX";
    public static final String COLUMN_CUR_MARK_NUM = "CUR_MARK_NUM";
    /**
     * Not part of SQL_CREATE_TABLE and not read or written here, so it names a column that this
     * table does not have.
     */
    @Deprecated
    public static final String COLUMN_TVER = "TVER";

    /**
     * TID is the primary key, so two categories cannot share a tid, and inserting an existing tid
     * is rejected unless the insert uses a conflict strategy such as replace.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME + " (" +
            " " + COLUMN_TID + " TEXT PRIMARY KEY, " +
            COLUMN_TNAME + " TEXT, " +
            COLUMN_COUNT + " INTEGER, " +
            COLUMN_ICON_URL + " TEXT, " +
            COLUMN_ICON_SELECTED_URL + " TEXT, " +
            COLUMN_ICON_PATH + " TEXT, " +
            COLUMN_LOCAL_INDEX + " INTEGER, " +
            COLUMN_SVR_INDEX + " INTEGER, " +
            COLUMN_CUR_MARK_NUM + " INTEGER" +
            ")";
    private String tid;
    private String tName;
    private int count;
    private String iconUrl;
    private String iconUrlSelected;
    private String iconPath;
    /**
     * local_index and svr_index are two separate INTEGER columns, and this class does not derive
     * either one from the other.
     */
    private int local_index;
    private int svr_index;
    private int curMarkNum;

    public int getLocalIndex() {
        return local_index;
    }

    public void setLocalIndex(int local_index) {
        this.local_index = local_index;
    }

    public int getSvrIndex() {
        return svr_index;
    }

    public void setSvrIndex(int svr_index) {
        this.svr_index = svr_index;
    }

    public int getCurMarkNum() {
        return curMarkNum;
    }

    public void setCurMarkNum(int curMarkNum) {
        this.curMarkNum = curMarkNum;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String Tid) {
        tid = Tid;
    }

    public String getTName() {
        return tName;
    }

    public void setTName(String TName) {
        tName = TName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int Count) {
        count = Count;
    }


    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String IconUrl) {
        iconUrl = IconUrl;
    }

    public void setIconSelectedUrl(String IconUrlselected) {
        iconUrlSelected = IconUrlselected;
    }

    /**
     * Pairs with setIconSelectedUrl: both use iconUrlSelected, which is stored in the
     * ICON_SELECTED_URL column.
     */
    public String getIconSeletedUrl() {
        return iconUrlSelected;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        // The cursor must be on a row whose query selected all nine columns, or
        // getColumnIndexOrThrow throws IllegalArgumentException; the read order differs from the
        // CREATE order, but lookups are by name.
        tid = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TID));
        tName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TNAME));
        count = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_COUNT));
        iconUrl = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ICON_URL));
        iconPath = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ICON_PATH));
        iconUrlSelected = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ICON_SELECTED_URL));
        local_index = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_LOCAL_INDEX));
        svr_index = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_SVR_INDEX));
        curMarkNum = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CUR_MARK_NUM));
    }

    @Override
    public ContentValues getContentValues() {
        // All fields are put, nulls included, so an update with this object replaces every column,
        // and int fields that were never set are written as 0.
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TID, tid);
        cv.put(COLUMN_TNAME, tName);
        cv.put(COLUMN_COUNT, count);
        cv.put(COLUMN_ICON_URL, iconUrl);
        cv.put(COLUMN_ICON_PATH, iconPath);
        cv.put(COLUMN_ICON_SELECTED_URL, iconUrlSelected);
        cv.put(COLUMN_LOCAL_INDEX, local_index);
        cv.put(COLUMN_SVR_INDEX, svr_index);
        cv.put(COLUMN_CUR_MARK_NUM, curMarkNum);
        return cv;
    }

    @Override
    public String toString() {
        // Prints all nine persisted fields for logging, with null fields shown as the text null.
        return "WatermarkTypeItem{" +
                ", tid='" + tid + '\'' +
                ", tName='" + tName + '\'' +
                ", count=" + count +
                ", iconUrl='" + iconUrl + '\'' +
                ", iconUrlSelected='" + iconUrlSelected + '\'' +
                ", iconPath='" + iconPath + '\'' +
                ", local_index=" + local_index +
                ", svr_index=" + svr_index +
                ", curMarkNum=" + curMarkNum +
                '}';
    }
}
