/*
 * Holds one process-wide set of camera quirk flags and size strings, each read through a getter.
 * Only closeFrontFilter and restrictPreviewData have setters. The fields are package-private, so
 * classes in this package can also change them directly.
 */
package com.tencent.camera_sdk;

/**
 * The camera quirks of the phone the app runs on. The values are those of a phone without
 * quirks; DeviceMatchParse changes them for the phone from the saved device configuration.
 */
public class PhoneProperty {
    private static PhoneProperty sInstance;

    /**
     * Package-private fields with their starting values; code outside this package sees them only
     * through the getters.
     */
    boolean frontNeedFlip = true;
    String frontPreviewSize = "";
    boolean adaptive = true;
    boolean closeAutoFocusBeforeRelease = false;
    boolean closeFrontFilter = false;
    boolean delayDisplayGSLView = false;
    boolean equalPicAndPreviewSize = false;
    boolean forceAreaFocus = false;
    boolean frontCameraCloseFlash = true;
    boolean startPreviewSync = true;
    boolean supportAutoFocus = true;
    boolean useCPUDecodeYUV = false;
    boolean useSmallPicture = false;
    boolean zoomSupport = true;
    /**
     * restrictPreviewData has a setter but no getter, so outside this package it can only be
     * written.
     */
    boolean restrictPreviewData = false;
    boolean s3Focus = false;
    boolean frontCameraEnabled = true;
    boolean useEpsilon = false;
    String ignorePicSize = "";

    /**
     * Created on the first call under the class lock; every caller then shares the same flags.
     */
    public static synchronized PhoneProperty instance() {
        if (sInstance == null) {
            sInstance = new PhoneProperty();
        }
        return sInstance;
    }

    /**
     * Whether pictures of the front camera are mirrored to look like its preview.
     */
    public boolean getFrontNeedFlip() {
        return frontNeedFlip;
    }

    /**
     * The preview size to use for the front camera as "width*height", or "" for the usual choice.
     */
    public String getFrontPreviewSize() {
        return frontPreviewSize;
    }

    public boolean isAdaptive() {
        return adaptive;
    }

    public boolean isCloseAutoFocusBeforeRelease() {
        return closeAutoFocusBeforeRelease;
    }

    public boolean isCloseFrontFilter() {
        return closeFrontFilter;
    }

    public void setCloseFrontFilter(boolean close) {
        // DeviceMatchParse.closeFrontFilter calls this with the saved value, and
        // CameraConfig.reload reads it back through isCloseFrontFilter.
        closeFrontFilter = close;
    }

    public boolean isDelayDisplayGSLView() {
        return delayDisplayGSLView;
    }

    public boolean isEqualPicAndPreviewSize() {
        return equalPicAndPreviewSize;
    }

    public boolean isForceAreaFocus() {
        return forceAreaFocus;
    }

    public boolean isFrontCameraCloseFlash() {
        return frontCameraCloseFlash;
    }

    public boolean isStartPreviewSync() {
        return startPreviewSync;
    }

    public boolean isSupportAutoFocus() {
        return supportAutoFocus;
    }

    public boolean isUseCPUDecodeYUV() {
        return useCPUDecodeYUV;
    }

    public boolean isUseSmallPicture() {
        return useSmallPicture;
    }

    public boolean isZoomSupport() {
        return zoomSupport;
    }

    public void setRestrictPreviewData(boolean restrict) {
        restrictPreviewData = restrict;
    }

    public boolean isS3Focus() {
        return s3Focus;
    }

    public boolean isFrontCameraEnabled() {
        return frontCameraEnabled;
    }

    public boolean isUseEpsilon() {
        return useEpsilon;
    }

    /**
     * A picture size the camera claims but cannot take, as "width*height", or "".
     */
    public String getIgnorePicSize() {
        return ignorePicSize;
    }
}
