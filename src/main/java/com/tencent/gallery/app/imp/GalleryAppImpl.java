/*
 * Application object: onCreate wires up process-wide helpers, and the instance carries one flag
 * telling whether another app launched the camera. Several setters write that same flag, so the
 * last call wins whichever entry point made it.
 */
package com.tencent.gallery.app.imp;

import android.app.Application;
import android.content.pm.PackageManager;

import com.android.camera_sdk.MyCamCrashHandler;
import com.tencent.ibg.library.ApplicationHolder;
import com.tencent.zebra.logic.servermanager.PushService;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.RqdUtils;
import com.tencent.zebra.util.report.DataReport;

/**
 * The application: holds the context for the helpers, installs the camera crash handler and
 * remembers whether the camera was started by another app.
 */
public class GalleryAppImpl extends Application {

    private boolean launchedByThirdApp = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: ResourceUtil and FontUtil.getTypeface read the application from
        // ApplicationHolder, so they work only after this line.
        ApplicationHolder.setApplication(this);
        GlobalConfig.setContext(this);
        MyCamCrashHandler.getInstance().init(this);
        RqdUtils.getInstance().init(this);
        DataReport.getInstance().init(this);
        PushService.actionStart(this);
    }

    public boolean hasCamera() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /** This app holds the camera only; it has no gallery of its own. */
    public boolean isCameraOnly() {
        return true;
    }

    public boolean isGalleryAvailable() {
        // isCameraOnly is fixed to true, so this always returns false.
        return !isCameraOnly();
    }

    public boolean isLaunchedByThirdApp() {
        return launchedByThirdApp;
    }

    public void setLaunchedByThirdApp(boolean launchedByThirdApp) {
        this.launchedByThirdApp = launchedByThirdApp;
    }

    /** A start through ProxyActivity comes from another app. */
    public void setExternalLaunch(boolean external) {
        setLaunchedByThirdApp(external);
    }

    /** A start from WeChat returns the photo to WeChat. */
    public void setLaunchedFromWeixin(boolean fromWeixin) {
        setLaunchedByThirdApp(fromWeixin);
    }

    public String getStatus() {
        // Text for logs, e.g. launchedByThirdApp=false, cameraOnly=true.
        return "launchedByThirdApp=" + launchedByThirdApp + ", cameraOnly=" + isCameraOnly();
    }
}
