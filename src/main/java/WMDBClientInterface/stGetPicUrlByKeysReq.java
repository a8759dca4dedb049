/*
 * Lookup request whose keys map starts null; the caller fills in the key/value pairs.
 */
package WMDBClientInterface;

import com.qq.jce.JceStruct;
import java.util.Map;

/**
 * WatermarkDB servant. Online text or picture looked up by keys.
 */
public final class stGetPicUrlByKeysReq extends JceStruct {

    public Map<String, String> keys;
}
