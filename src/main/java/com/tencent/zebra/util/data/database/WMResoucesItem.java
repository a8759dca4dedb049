/*
 * Maps a watermark resource entry to TABLE_WM_RES_ITEM; loadFromCursor and getContentValues
 * convert between the four columns and the fields, turning the boolean encryption flag into the
 * IS_ENCRYPT integer and back.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

public class WMResoucesItem implements DataBaseNode{

    public static final String TABLE_NAME = "TABLE_WM_RES_ITEM";

    public static final String COLUMN_WM_ID = "WM_ID";
    public static final String COLUMN_VERSION = "VERSION";
    public static final String COLUMN_IS_ENCRYPT = "IS_ENCRYPT";
    public static final String COLUMN_XML_RES_URL = "XML_RES_URL";


    /**
     * The column order differs from the puts below, which is harmless because values are matched
     * by name; no key stops several rows from sharing one WM_ID.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " +
            COLUMN_WM_ID + " TEXT, " +
            COLUMN_IS_ENCRYPT + " INTEGER, " +
            COLUMN_VERSION + " INTEGER, " +
            COLUMN_XML_RES_URL + " TEXT)";

    private String wmId;
    private boolean isEncrypted;
    private int version;
    private String xmlResUrl;

    public final String getWmId() {
        return wmId;
    }

    public final void setWmId(String wmId) {
        this.wmId = wmId;
    }

    public final boolean isEncrypted() {
        return isEncrypted;
    }

    public final void setEncrypted(boolean encrypted) {
        isEncrypted = encrypted;
    }

    public final int getVersion() {
        return version;
    }

    public final void setVersion(int version) {
        this.version = version;
    }

    public final String getXmlResUrl() {
        return xmlResUrl;
    }

    public final void setXmlResUrl(String xmlResUrl) {
        this.xmlResUrl = xmlResUrl;
    }

    @Override
    public void loadFromCursor(Cursor cursor)
    {
        this.wmId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_WM_ID));
        // Only exactly 1 reads as encrypted: a stored 0 or 2 both give false, so the flag does not
        // round-trip for integers other than 0 and 1.
        this.isEncrypted = (cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_IS_ENCRYPT)) ==1);
        this.version = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_VERSION));
        this.xmlResUrl = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_XML_RES_URL));
    }

    @Override
    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_WM_ID, this.wmId);
        // Writes 1 for true and 0 for false, the two values that the load side decodes
        // consistently.
        values.put(COLUMN_IS_ENCRYPT, this.isEncrypted ? 1: 0);
        values.put(COLUMN_VERSION, this.version);
        values.put(COLUMN_XML_RES_URL, this.xmlResUrl);

        return values;
    }
}
