/*
 * Serializable place record whose two column methods map seven fields to the NAME, TYPE,
 * LONGITUDE, LATITUDE, UPDATE_TIME, COUNTRY_NAME and POI_ID columns. id, dataType and provinceName
 * are never read or written by those methods, so they are carried only in memory.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class LocNameAndType implements Serializable{

    public int id;
    public String name;
	public String type;
    public int dataType;
    public double longitude;
    public double latitude;
    public String countryName;
    public String poiId;

    /**
     * Private with a setter but no getter, so outside code can set it and persist it, but can read
     * it back only through a cursor or toString.
     */
    private long updateTime;
    public String provinceName;

    /**
     * Expects the cursor to be on a row already; getColumnIndexOrThrow throws
     * IllegalArgumentException when a named column is absent, and the fields assigned before that
     * point stay overwritten.
     */
    public void loadFromCursor(Cursor cursor) {
        name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
        type = cursor.getString(cursor.getColumnIndexOrThrow("TYPE"));
        longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("LONGITUDE"));
        latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("LATITUDE"));
        updateTime = cursor.getLong(cursor.getColumnIndexOrThrow("UPDATE_TIME"));
        countryName = cursor.getString(cursor.getColumnIndexOrThrow("COUNTRY_NAME"));
        poiId =  cursor.getString(cursor.getColumnIndexOrThrow("POI_ID"));
    }

    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();
        values.put("NAME", name);
        values.put("TYPE", type);
        values.put("LONGITUDE", longitude);
        values.put("LATITUDE", latitude);
        values.put("UPDATE_TIME", updateTime);
        values.put("COUNTRY_NAME", countryName);
        values.put("POI_ID", poiId);
        return values;
    }

    public void setUpdateTime(long l) {
        updateTime = l;
    }




    @Override
    public String toString() {
        return "LocNameAndType{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", dataType=" + dataType +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", updateTime=" + updateTime +
                ", provinceName='" + provinceName + '\'' +
                ", countryName='" + countryName + '\'' +
                ", poiId='" + poiId + '\'' +
                '}';
    }
}
