/*
 * Contract for row objects: loadFromCursor copies the cursor's current row into fields, and
 * getContentValues turns those fields back into column-keyed values for writing.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

public  interface DataBaseNode {

    /**
     * 获取cursor上当前指向的item的值
     * @param cur 当前的database cursor
     */
    public void loadFromCursor(Cursor cur);

    /**
     * 获取转化为ContentValues类型的item
     */
    public ContentValues getContentValues();

}
