/*
 * One report split into two string-to-string maps, the numeric values kept as text too; both maps
 * start null.
 */
package DCClientInterface;

import com.qq.jce.JceStruct;
import java.util.Map;

/**
 * Data collection servant. One usage report: numeric and text values by key.
 */
public final class stDataPackage extends JceStruct {

    public Map<String, String> numData;
    public Map<String, String> strData;
}
