/*
 * Holds the state of one watermark: scene key and sid, the root element and its views, version
 * numbers, share topics, a snap-position flag and a dynamic image key with its default id. Getters
 * and setters only store and return values. The exception is getShareTopic, which picks one of the
 * two topic fields and wraps it in '#'.
 */
package com.tencent.watermark.data;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.watermark.FaceArrayElement;
import com.tencent.watermark.FrameElement;
import com.tencent.watermark.WMRelativeLayout;

public class WaterMarkDomData {
    public String sceneKeyName;
    public String sid;
    public FrameElement rootElement;
    public ViewGroup rootView;
    public WMRelativeLayout rootLayout;
    private String mShareTopicBySid;
    private String mShareTopicByScene;
    private int mVersion;
    public FaceArrayElement faceArrayElement;
    public View progress;
    public String mWatermarkType = "";
    private boolean mSnapPosition = false;
    /**
     * DynamicImageParm is an inner (non-static) class, so each instance keeps a reference to this
     * WaterMarkDomData and can only be created through one.
     */
    public WaterMarkDomData.DynamicImageParm dynamicImageParm = new DynamicImageParm();

    public WaterMarkDomData() {
    }

    public int getVersion() {
        return this.mVersion;
    }

    public void setVersion(int _version) {
        this.mVersion = _version;
    }

    private int mMiniSupportCoreVersion;

    public int getMiniSupportCoreVersion() {
        return this.mMiniSupportCoreVersion;
    }

    public void setMiniSupportCoreVersion(int _miniSupportCoreVersion) {
        this.mMiniSupportCoreVersion = _miniSupportCoreVersion;
    }

    /**
     * The scene topic wins over the sid topic, and each is skipped when null or empty. For
     * example, scene "Travel" with sid "Food" gives "#Travel#", and scene "" with sid "Food" gives
     * "#Food#". When both are empty the result is null.
     */
    public String getShareTopic() {
        String tmpShareTopic = null;
        if(!TextUtils.isEmpty(this.mShareTopicByScene)) {
            tmpShareTopic = "#" + this.mShareTopicByScene + "#";
        } else if(!TextUtils.isEmpty(this.mShareTopicBySid)) {
            tmpShareTopic = "#" + this.mShareTopicBySid + "#";
        }

        return tmpShareTopic;
    }

    public void setShareTopicBySid(String _shareTopic) {
        this.mShareTopicBySid = _shareTopic;
    }

    public void setShareTopicByScene(String _shareTopic) {
        this.mShareTopicByScene = _shareTopic;
    }

    public boolean needSnapPostion() {
        return this.mSnapPosition;
    }

    public void setNeedSnapPosition(boolean bNeedSnapPosition) {
        this.mSnapPosition = bNeedSnapPosition;
    }

    /**
     * Like DynamicImageParm this is an inner (non-static) class, so it is created through a
     * WaterMarkDomData instance. Both fields start as empty strings rather than null.
     */
    public class ImageParmPair {
        private String keyName = "";
        private String defaultId = "";

        public ImageParmPair() {
        }

        public void setKeyName2(String _keyName) {
            this.keyName = _keyName;
        }

        public String getKeyName2() {
            return this.keyName;
        }

        public void setDefaultId2(String _defaultId) {
            this.defaultId = _defaultId;
        }
    }

    public class DynamicImageParm {
        /**
         * Starts empty, so getKeyName returns "" until setKeyName is called; passing null stores
         * null.
         */
        private String keyName = "";
        private String defaultId = "";

        public DynamicImageParm() {
        }

        public void setKeyName(String _keyName) {
            this.keyName = _keyName;
        }

        public String getKeyName() {
            return this.keyName;
        }

        public void setDefaultId(String _defaultId) {
            this.defaultId = _defaultId;
        }

        public String getDefaultId() {
            return this.defaultId;
        }
    }
}
