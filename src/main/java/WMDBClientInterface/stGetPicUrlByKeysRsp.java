/*
 * Single string result; empty by default, so an unfilled reply reads as empty text.
 */
package WMDBClientInterface;

import com.qq.jce.JceStruct;

/**
 * WatermarkDB servant. The text, or the http:// address of the picture.
 */
public final class stGetPicUrlByKeysRsp extends JceStruct {

    public String picUrl = "";
}
