/*
 * Holds one analytics report record, with operation category codes, account, network, watermark,
 * GPS, camera and locale values, and turns it into JSON or into key/value maps. Unset numbers hold
 * the sentinel -999 and unset strings are empty. toJsonString always writes every key, and the
 * string constructor reads back exactly those keys. fillMap uses reflection to drop unset values
 * and sort the rest into numeric and string maps. The static factories set the operation codes,
 * and createWithCurrentWatermarkInfo also fills watermark details from the watermark data managers
 * and the camera filter panel.
 */
package com.tencent.zebra.util.report;

import android.text.TextUtils;

import com.android.camera.CameraActivity;
import com.tencent.ibg.camera.filter.filtertype.ImageFilterManager;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.util.data.database.MemorialDayHistoryItem;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报数据
 */
public class ReportInfo {

    /** 表示未设置标识值 */
    private static final int INVALID_VALUE = -999;

    /** 分辨率 */
    private String resolution = "";
    /** 市场 */
    private String market = "";
    /** 操作分类-1 */
    private int opl1 = INVALID_VALUE;
    /** 操作分类-2 */
    private int opl2 = INVALID_VALUE;
    /** 操作分类-3 */
    private int opl3 = INVALID_VALUE;
    /** 用户账号 */
    private long uin = INVALID_VALUE;
    /** 对应qzoneid */
    private String qzoneid = "";
    /** 其他账号 */
    private String otheraccounts = "";
    /**
     * Like the other string fields, it may be set to null through its setter; toJsonString writes
     * null as "", toString leaves it out, and fillMap skips it.
     */
    private String optime = "";
    /** 网络环境 */
    private String net = "";
    /** 操作水印类别 */
    private String categoryid = "";
    /** 操作水印Id */
    private String wmid = "";
    /** 场景值 */
    private String sceneid = "";
    /** 水印内id */
    private String textid = "";
    /** 纪念日 */
    private String eventid = "";
    /** gps经度 */
    private long gpslon = INVALID_VALUE;
    /** gps纬度 */
    private long gpslat = INVALID_VALUE;

    /** 特殊 */
    private String wmspecial = "";

    /** 特殊 */
    private String wmspecialnum = "";

    /** 引用方 */
    private String refer = "";

    /** 摄像头 */
    private String camera = "";

    /** 闪光灯 */
    private String flashlight = "";

    /** 结果 */
    private int ret = INVALID_VALUE;

    /** 表示国家字符串 */
    private String country = "";

    /** 表示语言字符串 */
    private String language = "";

    /** 表示延时时间 */
    private String delayTime = "";

    /** 表示使用滤镜id **/
    private String filterid = "";

    /**
     * Every field starts unset, at -999 or "", until a setter or one of the static factories fills
     * it.
     */
    public ReportInfo() {
    }

    /**
     * Each getter throws JSONException when its key is missing or cannot be converted, so the
     * input must carry all 27 keys that toJsonString writes; a partial object aborts construction.
     */
    public ReportInfo(String str) throws JSONException {

        JSONObject jObject = new JSONObject(str);
        if (jObject != null) {
            resolution = jObject.getString("resolution");
            market = jObject.getString("market");
            opl1 = jObject.getInt("opl1");
            opl2 = jObject.getInt("opl2");
            opl3 = jObject.getInt("opl3");
            uin = jObject.getLong("uin");
            qzoneid = jObject.getString("qzoneid");
            otheraccounts = jObject.getString("otheraccounts");
            optime = jObject.getString("optime");
            net = jObject.getString("net");
            categoryid = jObject.getString("categoryid");
            wmid = jObject.getString("wmid");
            sceneid = jObject.getString("sceneid");
            textid = jObject.getString("textid");
            eventid = jObject.getString("eventid");
            gpslon = jObject.getLong("gpslon");
            gpslat = jObject.getLong("gpslat");
            wmspecial = jObject.getString("wmspecial");
            wmspecialnum = jObject.getString("wmspecialnum");
            refer = jObject.getString("refer");
            camera = jObject.getString("camera");
            flashlight = jObject.getString("flashlight");
            ret = jObject.getInt("ret");
            country = jObject.getString("country");
            language = jObject.getString("language");
            delayTime = jObject.getString("delayTime");
            filterid = jObject.getString("filterid");
        }
    }

    /**
     * Returns a JSONObject rather than a String, always with all 27 keys, so its toString() output
     * can be passed back to the string constructor.
     */
    public JSONObject toJsonString() throws JSONException {

        JSONObject jObject = new JSONObject();
        jObject.put("resolution", TextUtils.isEmpty(resolution) ? "" : resolution);
        jObject.put("market", TextUtils.isEmpty(market) ? "" : market);
        // Unset numeric fields are written as -999 rather than left out, unlike fillMap, so the
        // sentinel survives a JSON round trip.
        jObject.put("opl1", opl1);
        jObject.put("opl2", opl2);
        jObject.put("opl3", opl3);
        jObject.put("uin", uin);
        jObject.put("qzoneid", TextUtils.isEmpty(qzoneid) ? "" : qzoneid);
        jObject.put("otheraccounts", TextUtils.isEmpty(otheraccounts) ? "" : otheraccounts);
        jObject.put("optime", TextUtils.isEmpty(optime) ? "" : optime);
        jObject.put("net", TextUtils.isEmpty(net) ? "" : net);
        jObject.put("categoryid", TextUtils.isEmpty(categoryid) ? "" : categoryid);
        jObject.put("wmid", TextUtils.isEmpty(wmid) ? "" : wmid);
        jObject.put("sceneid", TextUtils.isEmpty(sceneid) ? "" : sceneid);
        jObject.put("textid", TextUtils.isEmpty(textid) ? "" : textid);
        jObject.put("eventid", TextUtils.isEmpty(eventid) ? "" : eventid);
        jObject.put("gpslon", gpslon);
        jObject.put("gpslat", gpslat);
        jObject.put("wmspecial", TextUtils.isEmpty(wmspecial) ? "" : wmspecial);
        jObject.put("wmspecialnum", TextUtils.isEmpty(wmspecialnum) ? "" : wmspecialnum);
        jObject.put("refer", TextUtils.isEmpty(refer) ? "" : refer);
        jObject.put("camera", TextUtils.isEmpty(camera) ? "" : camera);
        jObject.put("flashlight", TextUtils.isEmpty(flashlight) ? "" : flashlight);
        jObject.put("ret", ret);
        jObject.put("country", TextUtils.isEmpty(country) ? "" : country);
        jObject.put("language", TextUtils.isEmpty(language) ? "" : language);
        jObject.put("delayTime", TextUtils.isEmpty(delayTime) ? "" : delayTime);
        jObject.put("filterid", TextUtils.isEmpty(filterid) ? "" : filterid);

        return jObject;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public int getOpl1() {
        return opl1;
    }

    public void setOpl1(int opl1) {
        this.opl1 = opl1;
    }

    public int getOpl2() {
        return opl2;
    }

    public void setOpl2(int opl2) {
        this.opl2 = opl2;
    }

    public int getOpl3() {
        return opl3;
    }

    public void setOpl3(int opl3) {
        this.opl3 = opl3;
    }

    public long getUin() {
        return uin;
    }

    public void setUin(long uin) {
        this.uin = uin;
    }

    public String getQzoneid() {
        return qzoneid;
    }

    public void setQzoneid(String qzoneid) {
        this.qzoneid = qzoneid;
    }

    public String getOtheraccounts() {
        return otheraccounts;
    }

    public void setOtheraccounts(String otheraccounts) {
        this.otheraccounts = otheraccounts;
    }

    public String getOptime() {
        return optime;
    }

    public void setOptime(String optime) {
        this.optime = optime;
    }

    public String getNet() {
        return net;
    }

    public void setNet(String net) {
        this.net = net;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public String getWmid() {
        return wmid;
    }

    public void setWmid(String wmid) {
        this.wmid = wmid;
    }

    public String getSceneid() {
        return sceneid;
    }

    public void setSceneid(String sceneid) {
        this.sceneid = sceneid;
    }

    public String getTextid() {
        return textid;
    }

    public void setTextid(String textid) {
        this.textid = textid;
    }

    public String getEventid() {
        return eventid;
    }

    public void setEventid(String eventid) {
        this.eventid = eventid;
    }

    public long getGpslon() {
        return gpslon;
    }

    public void setGpslon(long gpslon) {
        this.gpslon = gpslon;
    }

    public long getGpslat() {
        return gpslat;
    }

    public void setGpslat(long gpslat) {
        this.gpslat = gpslat;
    }

    public String getWmspecial() {
        return wmspecial;
    }

    public void setWmspecial(String wmspecial) {
        this.wmspecial = wmspecial;
    }

    public String getWmspecialnum() {
        return wmspecialnum;
    }

    public void setWmspecialnum(String wmspecialnum) {
        this.wmspecialnum = wmspecialnum;
    }

    public String getRefer() {
        return refer;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    /**
     * @return the camera
     */
    public String getCamera() {
        return camera;
    }

    /**
     * @param camera the camera to set
     */
    public void setCamera(String camera) {
        this.camera = camera;
    }

    /**
     * @return the flashlight
     */
    public String getFlashlight() {
        return flashlight;
    }

    /**
     * @param flashlight the flashlight to set
     */
    public void setFlashlight(String flashlight) {
        this.flashlight = flashlight;
    }

    /**
     * @return the ret
     */
    public int getRet() {
        return ret;
    }

    /**
     * @param ret the ret to set
     */
    public void setRet(int ret) {
        this.ret = ret;
    }

    @Override
    public String toString() {

        // Output starts with the simple class name and "###", then has one "name=value;" pair per
        // instance field, for example "ReportInfo###opl1=3;market=;".
        StringBuffer bf = new StringBuffer();
        bf.append(getClass().getSimpleName()).append("###");
        try {
            // getClass() is the runtime class, and getDeclaredFields returns its fields in no
            // guaranteed order, so the order of the pairs can differ between runs or platforms.
            Field[] fieldArray = getClass().getDeclaredFields();
            if (fieldArray == null || fieldArray.length == 0) {
                return bf.toString();
            }
            for (Field field : fieldArray) {
                if (field == null) {
                    continue;
                }
                boolean accessFlag = field.isAccessible();
                try {
                    // Skips the static final sentinel, so only per-report values are printed.
                    if (Modifier.isFinal(field.getModifiers()) || Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    // Forces access for the read; the finally block puts back the earlier flag
                    // even when the read throws.
                    field.setAccessible(true);
                    Object obj = field.get(this);
                    // Primitive fields are boxed and never null, so unset numbers print as -999;
                    // only null strings are left out.
                    if (obj != null) {
                        bf.append(field.getName()).append("=").append(obj).append(";");
                    }

                } catch (Exception e) {
                    // A failing field is printed and skipped, and the remaining fields are still
                    // appended.
                    e.printStackTrace();
                } finally {
                    field.setAccessible(accessFlag);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bf.toString();
    }

    /**
     * Adds each set value to one of the caller's maps, using the field name as the key. Non-empty
     * strings go to stringMap, and int or long values other than -999 go to digitalMap as decimal
     * text. For example, opl1=3, uin=-999 and net="wifi" give digitalMap {opl1=3} and stringMap
     * {net=wifi}. Existing entries with the same names are overwritten.
     */
    public void fillMap(HashMap<String, String> digitalMap, HashMap<String, String> stringMap) {

        try {
            Field[] fieldArray = getClass().getDeclaredFields();
            if (fieldArray == null || fieldArray.length == 0) {
                return;
            }
            for (Field field : fieldArray) {
                if (field == null) {
                    continue;
                }
                boolean accessFlag = field.isAccessible();
                try {
                    field.setAccessible(true);
                    // Fields of any type other than String, int/Integer or long/Long are ignored.
                    if (isString(field)) {
                        String str = (String) field.get(this);
                        if (!TextUtils.isEmpty(str)) {
                            stringMap.put(field.getName(), str);
                        }
                    } else if (isInt(field)) {
                        int i = field.getInt(this);
                        // The static INVALID_VALUE field also passes isInt, but its value equals
                        // the sentinel, so it never reaches the map. A real value of exactly -999,
                        // such as a coordinate, would also be dropped.
                        if (i != INVALID_VALUE) {
                            digitalMap.put(field.getName(), String.valueOf(i));
                        }
                    } else if (isLong(field)) {
                        long l = field.getLong(this);
                        if (l != INVALID_VALUE) {
                            digitalMap.put(field.getName(), String.valueOf(l));
                        }
                    }
                } catch (Exception e) {
                    // A null map or a failing read is printed here, and the loop goes on to the
                    // next field.
                    e.printStackTrace();
                } finally {
                    field.setAccessible(accessFlag);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 创建一个上报操作带操作分类的上报对象
     * @param opl1
     * @param opl2
     * @return
     */
    public static ReportInfo create(int opl1, int opl2) {
        // -1 tells the three-argument create to leave opl3 at -999.
        return create(opl1, opl2, -1);
    }

    /**
     * 创建一个上报操作带操作分类和当前使用水印信息的上报对象
     * @param opl1
     * @param opl2
     * @return
     */
    public static ReportInfo createWithCurrentWatermarkInfo(int opl1, int opl2) {
        // The operation codes are always set, and a failure while reading watermark data is only
        // printed, so the caller still gets a report.
        ReportInfo report = create(opl1, opl2);
        try {
            report.setWmid(WatermarkDataManager.getInstance().getCurrentWatermarkSid());
            // Passes the sid that was just stored; an empty sid makes fillWatermarkInfo return
            // without setting anything.
            fillWatermarkInfo(report, report.getWmid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return report;
    }

    /**
     * 新建一个上报操作带操作分类的上报对象
     * @param opl1
     * @param opl2
     * @param opl3
     * @return
     */
    public static ReportInfo create(int opl1, int opl2, int opl3) {
        ReportInfo report = new ReportInfo();
        try {
            report.setOpl1(opl1);
            report.setOpl2(opl2);
            // create(1, 2, -1) leaves opl3 at -999, while create(1, 2, 0) stores 0, so -1 can
            // never be reported as an opl3 value.
            if (opl3 != -1) {
                report.setOpl3(opl3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return report;
    }

    /**
     * Derives the category, filter, scene, text-edit state, event and decibel values for watermark
     * wmid. Each group of lookups runs in its own try, so a failure in one group leaves the
     * earlier fields set and still lets the later groups run.
     */
    private static void fillWatermarkInfo(ReportInfo ret, String wmid) {
        if (ret == null || TextUtils.isEmpty(wmid)) {
            return;
        }
        try {
            ret.setCategoryid(DataManager.getInstance().getTidBySid(wmid));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This step sits outside any try, so an exception here skips all later steps and reaches
        // the catch in createWithCurrentWatermarkInfo.
        if (CameraActivity.filterPanel != null) {
            ret.setfilterID(ImageFilterManager.instance().getFilterName(CameraActivity.filterPanel.mSelId));
        }
        try {
            // Key index 0 gives the scene key and index 1 gives the text key; sceneid is set only
            // when the dictionary holds a String for that key.
            String sceneKey = DataManager.getInstance().getKeynameBySid(wmid, 0);
            if (!TextUtils.isEmpty(sceneKey)) {
                Object valObj = WaterMarkDictionary.getInstance().getOriginLogicData(sceneKey);
                if (valObj instanceof String) {
                    ret.setSceneid((String) valObj);
                }
            }

            String textKey = DataManager.getInstance().getKeynameBySid(wmid, 1);
            if (!TextUtils.isEmpty(textKey)) {
                String textid = "";
                // textid
                Object valObj = WaterMarkDictionary.getInstance().getOriginLogicData(textKey);
                // When the plain key has no entry, the same key with "String" appended is tried; a
                // non-String value under either key counts as no text.
                if (valObj == null) {
                    valObj = WaterMarkDictionary.getInstance().getOriginLogicData(textKey + "String");
                    if (valObj instanceof String) {
                        textid = (String) valObj;
                    }
                } else if (valObj instanceof String) {
                    textid = (String) valObj;
                }
                // Text codes are "0" for no text or text equal to a local history entry, "1" for
                // edited text, and "2" for text equal to a default suggestion.
                if (TextUtils.isEmpty(textid)) {
                    ret.setTextid("0");
                } else {
                    ret.setTextid("1");// 编辑过文字
                    // 获得默认文字
                    List<String> defaultTextList = DataManager.getInstance().getWatermarkRecomData(wmid, "", textKey);
                    // 获得本地历史记录
                    List<String> localHisoryList = WaterMarkDictionary.getInstance().getRecommData(wmid, textKey);
                    // A match with local history resets the code to "0" and stops the search.
                    if (localHisoryList != null && localHisoryList.size() > 0) {
                        for (String text : localHisoryList) {
                            if (textid.equals(text)) {
                                // 与本地历史记录相同，等同于没有编辑。
                                ret.setTextid("0");
                                break;
                            }
                        }
                    }
                    // Default text is checked only when no history entry matched, so history wins.
                    // For example, "Hi" found in both lists gives "0"; found only in the defaults
                    // gives "2"; found in neither stays "1".
                    if (!ret.getTextid().equals("0") && defaultTextList != null && defaultTextList.size() > 0) {
                        for (String text : defaultTextList) {
                            if (textid.equals(text)) {
                                ret.setTextid("2");// 与默认值相同
                                break;
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if ("memorialDay".equals(wmid)) { // 大小写不能错
                // Index 0 is used for memorialDay, and index 1 for babymemorialDay below.
                MemorialDayHistoryItem item = DataManager.getInstance().getLastChosenAniversary(0);
                if (item != null) {
                    // An updateTime of 0 reports "0" and any other time reports "1"; when no item
                    // is found, eventid stays "".
                    if (item.updateTime == 0L) {
                        ret.setEventid("0");
                    } else {
                        ret.setEventid("1");
                    }
                }

            } else if ("babymemorialDay".equals(wmid)) {
                MemorialDayHistoryItem item = DataManager.getInstance().getLastChosenAniversary(1);
                if (item != null) {
                    if (item.updateTime == 0L) {
                        ret.setEventid("0");
                    } else {
                        ret.setEventid("1");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Only for decibelIcon: when the "db" entry is a String, wmspecial becomes "0" and
            // wmspecialnum takes that string.
            if ("decibelIcon".equals(wmid)) {
                Object valObj = WaterMarkDictionary.getInstance().getOriginLogicData("db");
                if (valObj instanceof String) {
                    ret.setWmspecial("0");
                    ret.setWmspecialnum((String) valObj);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Matches only the exact String type, so fields of other CharSequence types are ignored by
     * fillMap.
     */
    private boolean isString(Field field) {
        if (field == null) {
            return false;
        }

        return field.getType().equals(String.class);
    }

    private boolean isInt(Field field) {
        if (field == null) {
            return false;
        }
        // Accepts both boxed and primitive types, though every int field declared here is
        // primitive, so field.getInt reads it directly.
        return field.getType().equals(Integer.class) || field.getType().equals(int.class);
    }

    private boolean isLong(Field field) {
        if (field == null) {
            return false;
        }

        // Covers uin, gpslon and gpslat, all primitive longs that start at -999 through widening.
        return field.getType().equals(Long.class) || field.getType().equals(long.class);
    }

    public String getCountry() {
        return this.country;
    }

    public void setCountry(String mCountry) {
        this.country = mCountry;
    }

    public String getFilterID() {
        return this.filterid;
    }

    /**
     * Called by fillWatermarkInfo with the name of the filter selected on the camera filter panel.
     */
    public void setfilterID(String mFilterID) {
        this.filterid = mFilterID;
    }

    public String getLanguage() {
        return this.language;
    }

    public void setLanguage(String mLanguage) {
        this.language = mLanguage;
    }

    public String getDelayTime() {
        return this.delayTime;
    }

    public void setDelayTime(String mDelayTime) {
        this.delayTime = mDelayTime;
    }
}
