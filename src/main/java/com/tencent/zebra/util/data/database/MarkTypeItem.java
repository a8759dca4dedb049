/*
 * Maps a mark-type row to TABLE_MARK_TYPE: SQL_CREATE_TABLE builds the schema from the column
 * constants, loadFromCursor reads all ten columns into fields, and getContentValues writes the
 * same ten back, so a load followed by a save reproduces the row. The column constants are the
 * shared link between schema, reads and writes, so renaming one changes all three.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

public class MarkTypeItem implements DataBaseNode {
    public static final String TABLE_NAME = "TABLE_MARK_TYPE";

    public static final String COLUMN_TID = "TID";
    public static final String COLUMN_TNAME = "TNAME";
    public static final String COLUMN_COUNT = "COUNT";
    public static final String COLUMN_TVER = "TVER";
    public static final String COLUMN_ICON_URL = "ICON_URL";
    public static final String COLUMN_ICON_PATH = "ICON_PATH";
    public static final String COLUMN_ICON_SELECTED_URL = "ICON_SELECTED_URL";
    public static final String COLUMN_LOCAL_INDEX = "LOCAL_INDEX";
    public static final String COLUMN_SVR_INDEX = "SVR_INDEX";
    public static final String COLUMN_CUR_MARK_NUM = "CUR_MARK_NUM";

    /**
     * The schema declares no primary key or unique constraint, so two items with the same TID give
     * two rows. The column order here differs from the put order below, which is harmless because
     * values are matched by name.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " +
            COLUMN_TID + " TEXT , " +
            COLUMN_TNAME + " TEXT, " +
            COLUMN_COUNT + " INTEGER, " +
            COLUMN_TVER + " INTEGER, " +
            COLUMN_ICON_URL + " TEXT," +
            COLUMN_ICON_SELECTED_URL + " TEXT, "+
            COLUMN_ICON_PATH + " TEXT, " +
            COLUMN_LOCAL_INDEX + " INTEGER, " +
            COLUMN_SVR_INDEX + " INTEGER, " +
            COLUMN_CUR_MARK_NUM + " INTEGER)";

    public int getCurMarkNum() {
        return curMarkNum;
    }

    public void setCurMarkNum(int curMarkNum) {
        this.curMarkNum = curMarkNum;
    }

    public void setTid(String tid) {

        this.tid = tid;
    }

    public String getTid() {
        return this.tid;

    }

    public void setTName(String tname) {
        this.tName = tname;

    }

    public String getTName() {
        return this.tName;

    }

    public void setCount(int count) {
        this.count = count;

    }

    public int getCount() {
        return this.count;

    }

    public void setTVer(int tver) {
        this.tVer = tver;

    }

    public int getTVer() {
        return this.tVer;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;

    }

    public String getIconUrl() {
        return this.iconUrl;

    }

    public void setIconSelectedUrl(String iconUrlSelected) {
        this.iconUrlSelected = iconUrlSelected;
    }

    /**
     * Returns the value stored by setIconSelectedUrl or read from the ICON_SELECTED_URL column.
     */
    public String getIconSeletedUrl() {
        return this.iconUrlSelected;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;

    }

    public String getIconPath()
    {
        return this.iconPath;
    }

    private String tid;
    private String tName;
    private int count;
    private int tVer;
    private String iconUrl;
    private String iconPath;
    private String iconUrlSelected;
    private int curMarkNum;
    /**
     * local_index and svr_index are public and have no accessors; they map to LOCAL_INDEX and
     * SVR_INDEX and are set directly by callers or by loadFromCursor.
     */
    public int  local_index;
    public int  svr_index;


    /**
     * Overwrites every field from the cursor's current row; a missing column makes
     * getColumnIndexOrThrow throw IllegalArgumentException partway through, and the fields before
     * it stay replaced.
     */
    @Override
    public void loadFromCursor(Cursor cur) {
        this.tid = cur.getString(cur.getColumnIndexOrThrow(COLUMN_TID));
        this.tName =  cur.getString(cur.getColumnIndexOrThrow(COLUMN_TNAME));
        this.count = cur.getInt(cur.getColumnIndexOrThrow(COLUMN_COUNT));
        this.tVer = cur.getInt(cur.getColumnIndexOrThrow(COLUMN_TVER));
        this.iconUrl = cur.getString(cur.getColumnIndexOrThrow(COLUMN_ICON_URL));
        this.iconPath = cur.getString(cur.getColumnIndexOrThrow(COLUMN_ICON_PATH));
        this.iconUrlSelected = cur.getString(cur.getColumnIndexOrThrow(COLUMN_ICON_SELECTED_URL));
        this.local_index =(cur.getInt(cur.getColumnIndexOrThrow(COLUMN_LOCAL_INDEX)));
        this.svr_index =(cur.getInt(cur.getColumnIndexOrThrow(COLUMN_SVR_INDEX)));
        this.curMarkNum = cur.getInt(cur.getColumnIndexOrThrow(COLUMN_CUR_MARK_NUM));
    }


    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TID, this.tid);
        values.put(COLUMN_TNAME, this.tName);
        values.put(COLUMN_COUNT, this.count);
        values.put(COLUMN_TVER, this.tVer);
        values.put(COLUMN_ICON_URL, this.iconUrl);
        values.put(COLUMN_ICON_PATH, this.iconPath);
        values.put(COLUMN_ICON_SELECTED_URL, this.iconUrlSelected);
        values.put(COLUMN_LOCAL_INDEX, this.local_index);
        values.put(COLUMN_SVR_INDEX, this.svr_index);
        values.put(COLUMN_CUR_MARK_NUM, this.curMarkNum);
        return values;
    }

    /**
     * Joins the ten values with single spaces in load order, e.g. "MarkTypeItem: 5 Food 3 2 ...",
     * so a null string field shows as null.
     */
    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("MarkTypeItem: ").append(this.tid)
                .append(" ").append(this.tName).append(" ").append(this.count)
                .append(" ").append(this.tVer).append(" ").append(this.iconUrl)
                .append(" ").append(this.iconPath).append(" ").append(this.iconUrlSelected)
                .append(" ").append(this.local_index)
                .append(" ").append(this.svr_index)
                .append(" ").append(this.curMarkNum);
        return strBuilder.toString();
    }
}
