/*
 * Sync request: versions starts null and must be filled in; flashId carries the dpi and is 0 by
 * default.
 */
package WMDBClientInterface;

import com.qq.jce.JceStruct;

/**
 * WatermarkDB servant. Catalogue sync: the versions held and the screen dpi.
 */
public final class stWMDBCombinReq extends JceStruct {

    public stVersions versions;
    public int flashId = 0;
}
