/*
 * Splash record: the picture address plus begin and end times, kept as strings rather than
 * numbers.
 */
package WMDBClientInterface;

import com.qq.jce.JceStruct;

/**
 * WatermarkDB servant. Splash picture and the time it shows.
 */
public final class stFlashScreen extends JceStruct {

    public String furl = "";
    public String bgtime = "";
    public String edtime = "";
}
