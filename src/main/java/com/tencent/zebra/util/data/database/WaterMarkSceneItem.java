/*
 * Holds one scene of a watermark. Five of its fields round-trip through the scene table, while the
 * others (online URL, background path, share topic, times, hour/week/month ranges and an optional
 * position and size) live only in memory. loadFromCursor reads SID, SCENE_ID, SCENE_NAME,
 * SCENE_TEXT and PIC_PATH, and getContentValues writes the same five, so the other columns
 * declared in SQL_CREATE_TABLE get no value from this class. As a DatabaseItem it answers getPath
 * and getIconUrl from its picture path, getFolder from its sid, and getFileName from its
 * background path.
 */
package com.tencent.zebra.util.data.database;

import android.content.ContentValues;
import android.database.Cursor;

public class WaterMarkSceneItem extends DatabaseItem implements DataBaseNode {

    public static final String TABLE_NAME = "TABLE_SCENE_ITEM";

    public static final String COLUMN_SID = "SID";
    public static final String COLUMN_SCENE_ID = "SCENE_ID";
    public static final String COLUMN_SCENE_NAME = "SCENE_NAME";
    public static final String COLUMN_SCENE_TEXT = "SCENE_TEXT";
    public static final String COLUMN_SCENE_URL = "SCENE_URL";
    public static final String COLUMN_PIC_PATH = "PIC_PATH";

    public static final String COLUMN_NEW_ITEM = "NEW_ITEM";
    public static final String COLUMN_PIC_KEYNAME = "PIC_KEYNAME";
    public static final String COLUMN_TXT_KEYNAME = "TXT_KEYNAME";
    public static final String COLUMN_BG_TIME = "BG_TIME";
    public static final String COLUMN_END_TIME = "END_TIEM";

    public static final String SQL_CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME + " ( "
            + COLUMN_SID + " TEXT, "
            + COLUMN_SCENE_ID + " TEXT, "
            + COLUMN_SCENE_NAME + " TEXT, "
            + COLUMN_SCENE_TEXT + " TEXT, "
            + COLUMN_SCENE_URL + " TEXT,"
            + COLUMN_PIC_PATH + " TEXT,"

            + COLUMN_NEW_ITEM + " INTEGER,"
            + COLUMN_PIC_KEYNAME + " TEXT, "
            + COLUMN_TXT_KEYNAME + " TEXT, "
            + COLUMN_BG_TIME + " TEXT, "
            + COLUMN_END_TIME + " TEXT)";

    private String sid;
    private String sceneId;
    private String sceneName;
    private String sceneText;
    private String onlineUrl;
    private String picPath;
    private String bgPath;

    private String shareTopic;
    private String bgTime;
    private String endTime;

    /**
     * Each call replaces extraParm with a new PositionAndSize, so a reference returned earlier by
     * getPositionAndSize keeps the old numbers; for example, after setPositionAndSize(10, 20, 100,
     * 50), getPositionAndSize().width is 100.
     */
    public void setPositionAndSize(int x, int y, int w, int h) {
        extraParm = new PositionAndSize();
        extraParm.x = x;
        extraParm.y = y;
        extraParm.width = w;
        extraParm.height = h;
    }

    /**
     * Returns null until setPositionAndSize has been called, and the value is never stored in the
     * database.
     */
    public PositionAndSize getPositionAndSize() {
        return extraParm;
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

    private String[] rangeHour;
    private String[] rangeWeek;
    private String[] rangeMonth;

    private PositionAndSize extraParm = null;

    /**
     * An inner, non-static class, so it can only be created through an instance of this item, as
     * setPositionAndSize does.
     */
    public class PositionAndSize {
        public int x;
        public int y;
        public int width;
        public int height;
    }

    /**
     * Returns an empty string instead of null, and getPath and getIconUrl pass that on, so callers
     * see "" for a row whose PIC_PATH is NULL.
     */
    public String getPicPath() {
        return picPath == null ? "" : picPath;
    }

    public void setPicPath(String path) {
        picPath = path;
    }

    public String getSid() {
        return sid == null ? "" : sid;
    }

    public void setSid(String Sid) {
        sid = Sid;
    }

    public String getSceneId() {
        return sceneId == null ? "" : sceneId;
    }

    public void setSceneId(String SceneId) {
        sceneId = SceneId;
    }

    public String getSceneName() {
        return sceneName == null ? "" : sceneName;
    }

    public void setSceneName(String SceneName) {
        sceneName = SceneName;
    }

    public String getSceneText() {
        return sceneText == null ? "" : sceneText;
    }

    public void setSceneText(String SceneText) {
        sceneText = SceneText;
    }

    /**
     * Stores the caller's array itself, not a copy, so later changes to that array show through
     * getRangeHour, and the week and month setters behave the same way.
     */
    public void setRangeHour(String[] rangeHour) {
        this.rangeHour = rangeHour;
    }

    public String[] getRangeHour() {
        return this.rangeHour;
    }

    public void setRangeWeek(String[] rangeWeek) {
        this.rangeWeek = rangeWeek;
    }

    public String[] getRangeWeek() {
        return this.rangeWeek;
    }

    public void setRangeMonth(String[] rangeMonth) {
        this.rangeMonth = rangeMonth;
    }

    public String[] getRangeMonth() {
        return this.rangeMonth;
    }

    public String getShareTopic() {
        return shareTopic;
    }

    public void setShareTopic(String topic) {
        shareTopic = topic;
    }

    public String getOnlineUrl() {
        return onlineUrl;
    }

    public void setOnlineUrl(String onlineUrl) {
        this.onlineUrl = onlineUrl;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        // Requires the cursor on a row, and getColumnIndexOrThrow throws IllegalArgumentException
        // if the query did not select one of these five columns.
        sid = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SID));
        sceneId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SCENE_ID));
        sceneName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SCENE_NAME));
        sceneText = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SCENE_TEXT));
        picPath = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PIC_PATH));

    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_SID, sid);
        cv.put(COLUMN_SCENE_ID, sceneId);
        cv.put(COLUMN_SCENE_NAME, sceneName);
        cv.put(COLUMN_SCENE_TEXT, sceneText);
        cv.put(COLUMN_PIC_PATH, picPath);

        return cv;
    }

    public String getBgPath() {
        return bgPath;
    }

    public void setBgPath(String bgPath) {
        this.bgPath = bgPath;
    }

    /**
     * The scene's picture, in the watermark's folder (getFolder()).
     */
    @Override
    public String getPath() {
        return getPicPath();
    }

    @Override
    public String getFolder() {
        // The sid doubles as the folder name and comes back as "" when unset.
        return getSid();
    }

    /**
     * The scene's background picture.
     */
    @Override
    public String getFileName() {
        // Unlike getPath, this can return null, because bgPath has no empty-string fallback.
        return bgPath;
    }

    /**
     * A scene with a picture is shown in the grid chooser, one without in the list.
     */
    @Override
    public String getIconUrl() {
        return getPicPath();
    }
}
