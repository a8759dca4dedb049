/*
 * Batch wrapper: dataPackages has no default and stays null until a list is assigned.
 */
package DCClientInterface;

import com.qq.jce.JceStruct;
import java.util.List;

/**
 * Data collection servant. A batch of usage reports.
 */
public final class stDataCollectionReq extends JceStruct {

    public List<stDataPackage> dataPackages;
}
