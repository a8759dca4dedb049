/*
 * Catalogue entry for an advertised app: ids, on/off switch, mode and version as ints, an
 * isUpdated flag, cover, title and text, and a watermark id with two package addresses.
 */
package WMDBClientInterface;

import com.qq.jce.JceStruct;

/**
 * WatermarkDB servant. An app advertised in the catalogue.
 */
public final class stAD extends JceStruct {

    public int appid = 0;
    public int positionId = 0;
    public int mode = 0;
    public int onOff = 0;
    public int packageVersion = 0;
    public boolean isUpdated = false;
    public String coverUrl = "";
    public String title = "";
    public String content = "";
    public String wmId = "";
    public String wmPackageUrl = "";
    public String packageUrl = "";
}
