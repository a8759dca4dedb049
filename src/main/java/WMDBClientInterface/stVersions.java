/*
 * Eight int versions, one per catalogue part, used both as what the client holds
 * (stWMDBCombinReq.versions) and as what the server reports (stWMDBCombinRsp.curVersions). The
 * getters and setters only read and write the public fields, so field access and accessor calls
 * always see the same value. Every version starts at 0.
 */
package WMDBClientInterface;

import com.qq.jce.JceStruct;

/**
 * WatermarkDB servant. Data versions the client holds (or the server has).
 */
public final class stVersions extends JceStruct {

    /**
     * The parts map one to one onto the stRetures flags: watermark, watermarkInt, watermarkAdv,
     * wmResource, flashScreen, androidPush, ad and op.
     */
    public int watermarkVersion = 0;
    public int watermarkVersionInt = 0;
    public int watermarkVersionAdv = 0;
    public int wmResourceVersion = 0;
    /**
     * Field and accessors spell the name flashSceen; code that refers to the field by name must
     * use that spelling.
     */
    public int flashSceenVersion = 0;
    public int androidPushVersion = 0;
    public int adVersion = 0;
    public int opVersion = 0;

    /**
     * The accessors add no checks: any int, negative included, is stored and returned exactly as
     * given.
     */
    public int getWatermarkVersion() {
        return watermarkVersion;
    }

    public void setWatermarkVersion(int watermarkVersion) {
        this.watermarkVersion = watermarkVersion;
    }

    public int getWatermarkVersionInt() {
        return watermarkVersionInt;
    }

    public void setWatermarkVersionInt(int watermarkVersionInt) {
        this.watermarkVersionInt = watermarkVersionInt;
    }

    public int getWatermarkVersionAdv() {
        return watermarkVersionAdv;
    }

    public void setWatermarkVersionAdv(int watermarkVersionAdv) {
        this.watermarkVersionAdv = watermarkVersionAdv;
    }

    public int getWmResourceVersion() {
        return wmResourceVersion;
    }

    public void setWmResourceVersion(int wmResourceVersion) {
        this.wmResourceVersion = wmResourceVersion;
    }

    public int getFlashSceenVersion() {
        return flashSceenVersion;
    }

    public void setFlashSceenVersion(int flashSceenVersion) {
        this.flashSceenVersion = flashSceenVersion;
    }

    public int getAndroidPushVersion() {
        return androidPushVersion;
    }

    public void setAndroidPushVersion(int androidPushVersion) {
        this.androidPushVersion = androidPushVersion;
    }

    public int getAdVersion() {
        return adVersion;
    }

    public void setAdVersion(int adVersion) {
        this.adVersion = adVersion;
    }

    public int getOpVersion() {
        return opVersion;
    }

    public void setOpVersion(int opVersion) {
        this.opVersion = opVersion;
    }
}
