/*
 * A plain holder, filled through its setters and read through its getters, with no checks or
 * logic. Every string starts null, ret starts at 0 and hasData at false until something sets them.
 * hasData is stored apart from ret and nothing here keeps the two consistent, so callers must
 * check hasData rather than assume the texts exist whenever ret is 0. versionCode is kept as a
 * string, so any numeric comparison of versions needs parsing by the caller.
 */
package com.tencent.zebra.logic.appupdate;

/**
 * Reply of the app update check: Ret, and when Ret is 0 the offered version and its texts.
 */
public class AppUpdateData {

    private int ret;
    private boolean hasData;
    private String versionCode;
    private String versionName;
    private String whatIsNew;
    private String url;
    private String btn1;
    private String btn2;
    private String title;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public boolean hasData() {
        return hasData;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getWhatIsNew() {
        return whatIsNew;
    }

    public void setWhatIsNew(String whatIsNew) {
        this.whatIsNew = whatIsNew;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBtn1() {
        return btn1;
    }

    public void setBtn1(String btn1) {
        this.btn1 = btn1;
    }

    public String getBtn2() {
        return btn2;
    }

    public void setBtn2(String btn2) {
        this.btn2 = btn2;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
