/*
 * Resource record for one watermark: id, encrypted flag, version and zip address; the two getters
 * only return their fields.
 */
package WMDBClientInterface;

import com.qq.jce.JceStruct;

/**
 * WatermarkDB servant. Resource zip of a watermark.
 */
public final class stWMResource extends JceStruct {

    public String wmId = "";
    public boolean isEncrypted = false;
    public int version = 0;
    public String xmlResUrl = "";

    public int getVersion() {
        return version;
    }

    public String getXmlResUrl() {
        return xmlResUrl;
    }
}
