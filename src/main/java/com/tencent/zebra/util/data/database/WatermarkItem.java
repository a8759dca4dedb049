/*
 * Describes one watermark package and maps it to a row of the watermark table keyed by SID.
 * loadFromCursor and getContentValues handle the same twenty columns in matching pairs, so a row
 * written by one is read back whole by the other. The ext byte array is kept in the object and
 * printed by toString, but these methods neither read nor write the EXTENSION column. The new-item
 * flag and the create time are stored in SQL-friendly forms and converted back in their getters
 * and setters.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Arrays;

public class WatermarkItem implements DataBaseNode {
    /**
     * These values go into the ENABLE column; the field defaults to ENABLE_FLAG_TRUE, so an item
     * built in code is enabled unless set otherwise.
     */
    public static final int ENABLE_FLAG_TRUE = 1;
    public static final int ENABLE_FLAG_FALSE = 0;
    public static final String TABLE_NAME = "TABLE_WATERMARK";
    public static final String COLUMN_SID = "SID";
    public static final String COLUMN_NAME = "NAME"; //String  Name
    public static final String COLUMN_SIZE = "SIZE";//int       Size
    public static final String COLUMN_THUMBURL = "THUMBURL";//String   ThumbUrl
    public static final String COLUMN_URL = "URL"; //String	 Url
    public static final String COLUMN_APPV = "APPV";//int    appv
    public static final String COLUMN_MASK = "MASK";
    public static final String COLUMN_EXT = "EXTENSION";
    public static final String COLUMN_TID = "TID";
    public static final String COLUMN_RESPATH = "RESPATH";
    public static final String COLUMN_PICTHUMBPATH = "PICTHUMBPATH";
    public static final String COLUMN_CREATETIME = "CREATETIME";
    public static final String COLUMN_NEW_ITEM = "NEW_ITEM";
    public static final String COLUMN_LOCAL_INDEX = "LOCAL_INDEX";
    public static final String COLUMN_SVR_INDEX = "SVR_INDEX";
    public static final String COLUMN_JSNURL = "JSNURL";
    public static final String COLUMN_PRIORITY = "PRIORITY";

    //online表示新下载的元素，preset表示预置的元素，hide表示逻辑删除元素
    public static final int MODE_ONLINE = 0;
    /**
     * These values reach the IS_LOCAL_DATA column through the mode field, and setMode accepts any
     * int, so nothing limits the column to 0, 1 or 2.
     */
    public static final int MODE_PRESET = 1;
    public static final int MODE_HIDE = 2;
    public static final String COLUMN_MAIN_FILE = "MAIN_FILE";//main file name
    public static final String COLUMN_OLD_VER = "OLD_VER";//old version
    public static final String COLUMN_CUR_VER = "CUR_VER";//current version
    public static final String COLUMN_IS_LOCAL_DATA = "IS_LOCAL_DATA";
    public static final String COLUMN_ENABLE_FLAG = "ENABLE";
    /**
     * SID is the primary key, so SQLite rejects a second row with an existing sid unless the
     * insert uses a conflict strategy such as replace.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME + " ( "
            + COLUMN_SID + " TEXT PRIMARY KEY, "//sid
            + COLUMN_NAME + " TEXT, "//name
            + COLUMN_SIZE + " INTEGER, "//size
            + COLUMN_THUMBURL + " TEXT, "//thumb url
            + COLUMN_URL + " TEXT, "//url
            + COLUMN_APPV + " INTEGER, "//appv
            + COLUMN_MASK + " INTEGER, "//mask
            + COLUMN_TID + " TEXT, "//tid
            + COLUMN_RESPATH + " TEXT, "//ResPath
            + COLUMN_PICTHUMBPATH + " TEXT, "//PicThumbPath
            + COLUMN_EXT + " BLOB, "//ext
            + COLUMN_CREATETIME + " TEXT, "//createtime
            + COLUMN_NEW_ITEM + " INTEGER, "//newItem
            + COLUMN_JSNURL + " TEXT, "//jsn url
            + COLUMN_LOCAL_INDEX + " INTEGER, "//local index
            + COLUMN_PRIORITY + " INTEGER, "//priority
            + COLUMN_MAIN_FILE + " TEXT, "//main file name
            + COLUMN_OLD_VER + " INTEGER, "//old version
            + COLUMN_CUR_VER + " INTEGER, "//cur version
            + COLUMN_IS_LOCAL_DATA + " INTEGER, "//mode
            + COLUMN_ENABLE_FLAG + " INTEGER)";//enable
    private String tid;
    private int priority;
    private String createTime;
    private String resPath;
    private byte[] ext;
    private String picThumbPath;
    private int local_index;
    private String jsnurl;
    /**
     * Kept as 1 or 0 rather than as a boolean, to match the INTEGER NEW_ITEM column.
     */
    private int newItem;
    private String mainFile;
    private int oldVer;
    private int curVer;
    /**
     * Holds one of the MODE_ constants and is stored under the IS_LOCAL_DATA column, which is why
     * toString labels it isLocalData.
     */
    private int mode;
    private String sid;        // watermark ID
    private String name; // watermark name
    private String url;          /* download url */
    private String thumbUrl;
    private int size;                // watermark size
    private int appv; // watermark app version
    private int mask;
    private int enableFlag = ENABLE_FLAG_TRUE;

    @Override
    public void loadFromCursor(Cursor cursor) {
        // The cursor must be on a row and the query must select every one of the twenty columns,
        // or getColumnIndexOrThrow throws IllegalArgumentException; the default of enableFlag is
        // overwritten here by the stored value.
        sid = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SID));
        name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME));
        size = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_SIZE));
        thumbUrl = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_THUMBURL));
        url = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_URL));
        appv = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_APPV));
        mask = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_MASK));
        tid = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TID));
        resPath = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RESPATH));
        picThumbPath = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PICTHUMBPATH));
        // createTime is kept as the raw TEXT value, and getCreateTime parses it on each call.
        createTime = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CREATETIME));
        newItem = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NEW_ITEM));
        jsnurl = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_JSNURL));
        local_index = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_LOCAL_INDEX));
        priority = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_PRIORITY));
        mainFile = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MAIN_FILE));
        oldVer = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_OLD_VER));
        curVer = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CUR_VER));
        mode = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_IS_LOCAL_DATA));
        enableFlag = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ENABLE_FLAG));

    }

    @Override
    public ContentValues getContentValues() {
        // Every field is put, including nulls and zero ints, so an update with this object
        // overwrites all twenty columns rather than only the ones that were set.
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_SID, sid);
        cv.put(COLUMN_NAME, name);
        cv.put(COLUMN_SIZE, size);
        cv.put(COLUMN_THUMBURL, thumbUrl);
        cv.put(COLUMN_URL, url);
        cv.put(COLUMN_APPV, appv);
        cv.put(COLUMN_MASK, mask);
        cv.put(COLUMN_TID, tid);
        cv.put(COLUMN_RESPATH, resPath);
        cv.put(COLUMN_PICTHUMBPATH, picThumbPath);
        cv.put(COLUMN_CREATETIME, createTime);
        cv.put(COLUMN_NEW_ITEM, newItem);
        cv.put(COLUMN_JSNURL, jsnurl);
        cv.put(COLUMN_LOCAL_INDEX, local_index);
        cv.put(COLUMN_PRIORITY, priority);
        cv.put(COLUMN_MAIN_FILE, mainFile);
        cv.put(COLUMN_OLD_VER, oldVer);
        cv.put(COLUMN_CUR_VER, curVer);
        cv.put(COLUMN_IS_LOCAL_DATA, mode);
        cv.put(COLUMN_ENABLE_FLAG, enableFlag);
        return cv;
    }

    @Override
    public String toString() {
        // Lists every field including ext, which Arrays.toString prints element by element, or as
        // "null" when unset.
        return "WatermarkItem{" +
                ", sid='" + sid + '\'' +
                ", name='" + name + '\'' +
                ", size=" + size +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", url='" + url + '\'' +
                ", appv=" + appv +
                ", mask=" + mask +
                ", tid='" + tid + '\'' +
                ", resPath='" + resPath + '\'' +
                ", picThumbPath='" + picThumbPath + '\'' +
                ", ext=" + Arrays.toString(ext) +
                ", createTime='" + createTime + '\'' +
                ", newItem=" + newItem +
                ", local_index=" + local_index +
                ", jsnurl='" + jsnurl + '\'' +
                ", mainFile='" + mainFile + '\'' +
                ", oldVer=" + oldVer +
                ", curVer=" + curVer +
                ", isLocalData=" + mode +
                ", enableFlag=" + enableFlag +
                ", priority=" + priority +
                '}';
    }

    public String getJsnurl() {
        return jsnurl;
    }

    public void setJsnurl(String jsfurl) {
        this.jsnurl = jsfurl;
    }

    public void setSid(String Sid) {
        sid = Sid;
    }

    public String getSid() {
        return sid;
    }

    public void setName(String Name) {
        name = Name;
    }

    public String getName() {
        return name;
    }

    public void setSize(int Size) {
        size = Size;
    }

    public int getSize() {
        return size;
    }


    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setUrl(String Url) {
        url = Url;
    }

    public String getUrl() {
        return url;
    }

    public void setAppv(int appv) {
        this.appv = appv;
    }

    public int getAppv() {
        return appv;
    }

    public void setMask(int Mask) {
        mask = Mask;
    }

    public int getMask() {
        return mask;
    }


    public void setTid(String Tid) {
        tid = Tid;
    }

    public String getTid() {
        return tid;
    }

    public void setResPath(String ResPath) {
        resPath = ResPath;
    }

    public String getResPath() {
        return resPath;
    }

    /**
     * Stores the long as decimal text to fit the TEXT CREATETIME column; for example, 1500 becomes
     * "1500".
     */
    public void setCreateTime(long createTime) {
        this.createTime = String.valueOf(createTime);
    }

    /**
     * A null createTime reads as 0; text that is not a decimal long makes Long.valueOf throw
     * NumberFormatException, and the Long result is unboxed to long.
     */
    public long getCreateTime() {
        return Long.valueOf(createTime == null ? "0" : createTime);
    }

    public void setNewItem(boolean newItem) {
        this.newItem = newItem ? 1 : 0;
    }

    /**
     * Only exactly 1 counts as new, so a stored value of 2 would read as false even though it is
     * non-zero.
     */
    public boolean isNewItem() {
        return newItem == 1;
    }

    public int getLocalIndex() {
        return local_index;
    }

    public void setLocalIndex(int local_index) {
        this.local_index = local_index;
    }

    public String getMainFileName() {
        return mainFile;
    }

    public void setMainFileName(String file) {
        this.mainFile = file;
    }

    public int getOldVer() {
        return oldVer;
    }

    public void setOldVer(int oldVer) {
        this.oldVer = oldVer;
    }

    public int getCurVer() {
        return curVer;
    }

    public void setCurVer(int curVer) {
        this.curVer = curVer;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Expected to be MODE_ONLINE, MODE_PRESET or MODE_HIDE, though any int is stored as given.
     */
    public void setMode(int isLocalData) {
        this.mode = isLocalData;
    }

    public int getEnableFlag() {
        return enableFlag;
    }

    /**
     * Takes ENABLE_FLAG_TRUE or ENABLE_FLAG_FALSE, and any other int is stored unchanged.
     */
    public void setEnableFlag(int enableFlag) {
        this.enableFlag = enableFlag;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

}
