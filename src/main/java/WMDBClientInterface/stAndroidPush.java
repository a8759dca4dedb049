/*
 * Push payload naming a watermark and a scene by id, with an int mode and display text.
 */
package WMDBClientInterface;

import com.qq.jce.JceStruct;

/**
 * WatermarkDB servant. A push message pointing at a watermark.
 */
public final class stAndroidPush extends JceStruct {

    public int mode = 0;
    public String wmId = "";
    public String keyname = "";
    public String sceneId = "";
    public String content = "";
}
