/*
 * Catalogue watermark: categoryId refers to an stCategory id; separate package addresses per
 * platform, plus the minimum app version, mask, version and priority.
 */
package WMDBClientInterface;

import com.qq.jce.JceStruct;

/**
 * WatermarkDB servant. A watermark of the catalogue.
 */
public final class stWatermark extends JceStruct {

    public String categoryId = "";
    public String id = "";
    public String name = "";
    public String thumbUrl = "";
    public String packageUrl4Android = "";
    public String packageUrl4iPhone = "";
    public int miniSupportVersion = 0;
    public int mask = 0;
    public int version = 0;
    public int priority = 0;
}
