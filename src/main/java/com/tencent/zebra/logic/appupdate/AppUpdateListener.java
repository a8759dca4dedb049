/*
 * Callback for app update results: the updated data, or the exception from a failed update.
 */
package com.tencent.zebra.logic.appupdate;

public interface AppUpdateListener {

    public abstract void onAppUpdated(AppUpdateData data);
    
    public abstract void onAppUpdateFailed(Exception e);
    
}
