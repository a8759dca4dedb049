/*
 * Push reply: androidPush starts null and only counts when retAndroidPush is 1; curPushVersion is
 * the server's version.
 */
package WMDBClientInterface;

import com.qq.jce.JceStruct;

/**
 * WatermarkDB servant. Push poll reply: retAndroidPush 1 when androidPush is new, below 0 on error.
 */
public final class stWMDBAndroidPushRsp extends JceStruct {

    public int retAndroidPush = 0;
    public stAndroidPush androidPush;
    public int curPushVersion = 0;
}
