/*
 * Looks up strings through the application held in ApplicationHolder, which must be set before the
 * first call.
 */
package com.tencent.ibg.base.util;

import com.tencent.ibg.library.ApplicationHolder;

/**
 * Resources of the running application, for code that has no Context at hand.
 */
public class ResourceUtil {

    public static String getString(int resId) {
        return ApplicationHolder.getApplication().getString(resId);
    }
}
