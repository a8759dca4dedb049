/*
 * One int flag per catalogue part, each matching a version field in stVersions and a list or
 * object in stWMDBCombinRsp; all flags start at 0.
 */
package WMDBClientInterface;

import com.qq.jce.JceStruct;

/**
 * WatermarkDB servant. Per part of the catalogue: 1 when the reply carries newer data.
 */
public final class stRetures extends JceStruct {

    public int retWatermark = 0;
    public int retWatermarkInt = 0;
    public int retWatermarkAdv = 0;
    public int retFlashScreen = 0;
    public int retWMResource = 0;
    public int retAD = 0;
    public int retOperation = 0;
    public int retAndroidPush = 0;
}
