/*
 * Keeps watermark dictionary data in one process-wide instance with three maps. Resolved logic
 * values are stored by key, while recommendation lists and titles are stored under the composite
 * key sid + "$" + keyName. Only the logic map is accessed under a lock, taken on the map itself.
 * initDefaultData seeds the logic map with defaults. destroy empties and drops every map and
 * clears the instance, so the next getInstance call builds a new one.
 */
package com.tencent.watermark;

import android.text.TextUtils;

import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 存水印所要使用的词典一些数据
 *
 */
public class WaterMarkDictionary {

    private static final String TAG = "WaterMarkDictionary";
    private static WaterMarkDictionary instance;
    //解析的到数据会放到这里
    private HashMap<String, String> logicFinalData = new HashMap<String, String>();
    //动态推荐词条会放到这里
    private HashMap<String, ArrayList<String>> defaultRecomData = new HashMap<String, ArrayList<String>>();

    //动态数据标题
    private HashMap<String, String> titleData = new HashMap<String, String>();

    //饭评星级评论默认是5颗星
    private static final String DEFAULT_FOOD_COMMENT_STAR = "5";
    //大日历红心默认是2个
    private static final String DEFAULT_BIG_CALENDAR_HEART = "2";
    //短信情绪默认是9个
    private static final String DEFAULT_SMS_MOOD = "9";

    private WaterMarkDictionary() {

    }

    /**
     * 获取推荐数据列表
     */
    public ArrayList<String> getRecommData(String sid, String keyName) {
        // An empty or null sid or keyName returns null without a lookup. Otherwise sid "12" and
        // keyName "city" look up "12$city".
        if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(keyName)) {
            return defaultRecomData.get(sid + "$" + keyName);
        } else {
            return null;
        }
    }

    /**
     * 设置 推荐数据列表
     *
     * @param keyName
     * @param recomDataList
     */
    public void setRecomData(String sid, String keyName, ArrayList<String> recomDataList) {
        if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(keyName)) {
            // Empty ids are ignored silently; a null list is stored as given.
            defaultRecomData.put(sid + "$" + keyName, recomDataList);
        }
    }

    public String getTileData(String sid, String keyName) {
        if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(keyName)) {
            return titleData.get(sid + "$" + keyName);
        } else {
            return null;
        }
    }

    public void setTitle(String sid, String keyName, String title) {
        if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(keyName)) {
            titleData.put(sid + "$" + keyName, title);
        }
    }

    /**
     * Creates the instance on first use, checking again under the class lock.
     */
    public static WaterMarkDictionary getInstance() {
        if (instance == null) {
            synchronized (WaterMarkDictionary.class) {
                if (instance == null) {
                    synchronized (WaterMarkDictionary.class) {
                        instance = new WaterMarkDictionary();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * 清楚相关数据
     */
    public void destroy() {
        // Afterwards this object's maps are null, so only a new getInstance result is usable.
        logicFinalData.clear();
        defaultRecomData.clear();
        titleData.clear();
        defaultRecomData = null;
        titleData = null;
        logicFinalData = null;
        instance = null;
    }

    /**
     * 更新key值
     *
     * @param keyName
     */
    public void updateLogicData(String keyName, String logicKeyName) {
        synchronized (logicFinalData) {
            Logger.d(TAG, "updateLogicData, key = " + keyName + "| value = "+ logicKeyName);
            logicFinalData.put(keyName, logicKeyName);
        }
    }

    /**
     * 废弃key对应的值
     *
     * @param keyName
     */
    public void removeLogicData(String keyName) {
        synchronized (logicFinalData) {
            logicFinalData.remove(keyName);
        }
    }

    /**
     * 获取单个水印词典的数据。
     *
     * @param keyName :当前水印词典所对应的keyname
     * @return 真实的字符串数据
     */
    public String getSingleLogicData(String keyName) {
        synchronized (logicFinalData) {
            Logger.d(TAG, "getSingleLogicData, key = " + keyName + "| value = "+ logicFinalData.get(keyName));
            return logicFinalData.get(keyName);
        }
    }

    /**
     * Same lookup as getSingleLogicData, but without logging and typed as Object.
     */
    public Object getOriginLogicData(String keyName) {
        synchronized (logicFinalData) {
            return logicFinalData.get(keyName);
        }
    }

    /**
     * 初始化默认的词典数据
     */
    public void initDefaultData() {
        synchronized (logicFinalData) {
            //先给饭评星级和大日历心数赋上默认值
            logicFinalData.put("foodComment", DEFAULT_FOOD_COMMENT_STAR);
            logicFinalData.put("bigCalendar_redHeart", DEFAULT_BIG_CALENDAR_HEART);
            String defaultWord = GlobalConfig.getCostomizeWatermarkWords("foodMoodString");

            // Only when GlobalConfig returns a word is its length stored, as a string; a
            // four-character word stores "4".
            if (defaultWord != null) {
                logicFinalData.put("foodMoodStringLength", String.valueOf(defaultWord.length()));
            }
        }
    }
}
