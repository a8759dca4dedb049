/*
 * Scheduled scene: watermark and scene ids, begin and end time strings, and an int mask.
 */
package WMDBClientInterface;

import com.qq.jce.JceStruct;

/**
 * WatermarkDB servant. A watermark scene shown for a time.
 */
public final class stOpDataItem extends JceStruct {

    public String wmId = "";
    public String sceneId = "";
    public String bgtime = "";
    public String edtime = "";
    public int mask = 0;
}
