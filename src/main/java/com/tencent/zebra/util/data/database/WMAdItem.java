/*
 * Maps an ad record to TABLE_AD_ITEM through the column constants: SQL_CREATE_TABLE defines twelve
 * columns, loadFromCursor reads all twelve into private fields, and getContentValues writes the
 * same twelve back, so a loaded item that is saved again reproduces its row. The AD_MODE constants
 * give meaning to the mode field, and isUpdated and onOff are stored as plain integers.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

public class WMAdItem implements DataBaseNode{

    public static final String TABLE_NAME = "TABLE_AD_ITEM";

    public static final String COLUMN_APPID = "APP_ID";
    public static final String COLUMN_POSITION_ID = "POSITION_ID";
    public static final String COLUMN_MODE = "MODE";
    public static final String COLUMN_IS_UPDATED = "IS_UPDATED";
    public static final String COLUMN_ONOFF = "ON_OFF";
    public static final String COLUMN_COVER_URL = "COVER_URL";
    public static final String COLUMN_TITLE = "TITLE";
    public static final String COLUMN_CONTENT = "CONTENT";
    public static final String COLUMN_WMID = "WMID";
    public static final String COLUMN_WM_URL = "WM_URL";
    public static final String COLUMN_PKG_URL = "PACKAGE_URL";
    public static final String COLUMN_PKG_VER = "PACKAGE_VERSION";

    /**
     * This schema lists CONTENT before TITLE while the puts below do the reverse, which is
     * harmless because ContentValues and getColumnIndexOrThrow work by column name.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " +
            COLUMN_APPID + " INTEGER, " +
            COLUMN_POSITION_ID + " INTEGER, " +
            COLUMN_MODE + " INTEGER, " +
            COLUMN_IS_UPDATED + " INTEGER, " +
            COLUMN_ONOFF + " INTEGER, " +
            COLUMN_COVER_URL + " TEXT, " +
            COLUMN_CONTENT + " TEXT, " +
            COLUMN_TITLE + " TEXT, " +
            COLUMN_WMID + " TEXT, " +
            COLUMN_WM_URL + " TEXT, " +
            COLUMN_PKG_URL + " TEXT, " +
            COLUMN_PKG_VER + " INTEGER )";

    /**
     * Values for mode; setMode and loadFromCursor accept any int, so a stored value outside 1 to 3
     * passes through unchecked.
     */
    public static final int AD_MODE_APK = 1;
    public static final int AD_MODE_WATERMARK = 2;
    public static final int AD_MODE_WEBSITE = 3;

    /**
     * Fields hold 0 or null until they are set or loaded, and getContentValues writes those
     * defaults as they are.
     */
    private int appid;
    private int positionId;
    private int mode;
    /**
     * onOff is kept as a raw int with no boolean mapping, unlike the setter for isUpdated.
     */
    private int onOff;
    private int isUpdated;
    private String coverUrl;
    private String title;
    private String content;
    private String wmId;
    private String wmUrl;
    private String pkgUrl;
    private int pkgVer;

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public int getPositionId() {
        return positionId;
    }

    public void setPositionId(int positionId) {
        this.positionId = positionId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getOnOff() {
        return onOff;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }


    /**
     * Returns the stored int, not a boolean. It is 1 or 0 after setUpdated, but after
     * loadFromCursor it is whatever integer the IS_UPDATED column held, so it can be another
     * value.
     */
    public int getUpdated() {
        return isUpdated;
    }

    /**
     * Maps true to 1 and false to 0 so the value fits the INTEGER IS_UPDATED column.
     */
    public void setUpdated(boolean updated) {
        isUpdated = (updated ? 1: 0);
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getWmId() {
        return wmId;
    }

    public void setWmId(String wmId) {
        this.wmId = wmId;
    }

    public String getWmUrl() {
        return wmUrl;
    }

    public void setWmUrl(String wmUrl) {
        this.wmUrl = wmUrl;
    }

    public String getPkgUrl() {
        return pkgUrl;
    }

    public void setPkgUrl(String pkgUrl) {
        this.pkgUrl = pkgUrl;
    }

    public int getPkgVer() {
        return pkgVer;
    }

    public void setPkgVer(int pkgVer) {
        this.pkgVer = pkgVer;
    }

    /**
     * Copies the cursor's current row into all twelve fields; a missing column makes
     * getColumnIndexOrThrow throw IllegalArgumentException after the earlier fields have already
     * changed.
     */
    @Override
    public void loadFromCursor(Cursor cursor)
    {
        this.appid = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_APPID));
        this.positionId = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_POSITION_ID));
        this.mode = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_MODE));

        this.isUpdated = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_IS_UPDATED));
        this.onOff = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ONOFF));

        this.coverUrl = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_COVER_URL));
        this.title = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TITLE));
        this.content = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CONTENT));
        this.wmId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_WMID));
        this.wmUrl = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_WM_URL));
        this.pkgUrl = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PKG_URL));
        this.pkgVer = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_PKG_VER));
    }

    /**
     * Builds a fresh ContentValues on each call, keyed by the column constants, for an insert into
     * or update of TABLE_AD_ITEM.
     */
    @Override
    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_APPID, this.appid);
        values.put(COLUMN_POSITION_ID, this.positionId);
        values.put(COLUMN_MODE, this.mode);
        values.put(COLUMN_IS_UPDATED, this.isUpdated);
        values.put(COLUMN_ONOFF, this.onOff);
        values.put(COLUMN_COVER_URL, this.coverUrl);
        values.put(COLUMN_TITLE, this.title);
        values.put(COLUMN_CONTENT, this.content);
        values.put(COLUMN_WMID, this.wmId);
        values.put(COLUMN_WM_URL, this.wmUrl);
        values.put(COLUMN_PKG_URL, this.pkgUrl);
        values.put(COLUMN_PKG_VER, this.pkgVer);

        return values;
    }

    /**
     * Lists every field and quotes the strings, so an unset string appears as 'null'.
     */
    @Override
    public String toString() {
        return "WMAdItem{" +
                "appid=" + appid +
                ", positionId=" + positionId +
                ", mode=" + mode +
                ", onOff=" + onOff +
                ", isUpdated=" + isUpdated +
                ", coverUrl='" + coverUrl + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", wmId='" + wmId + '\'' +
                ", wmUrl='" + wmUrl + '\'' +
                ", pkgUrl='" + pkgUrl + '\'' +
                ", pkgVer=" + pkgVer +
                '}';
    }
}
