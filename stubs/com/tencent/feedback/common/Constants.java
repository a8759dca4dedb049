/*
 * Stand-in for the switches of Tencent's crash-upload (RQD/feedback) SDK, which is not served:
 * only the flags the app sets.
 */
package com.tencent.feedback.common;

public class Constants {

    public static boolean IS_DEBUG = false;
    public static boolean IS_CORE_DEBUG = false;
    public static boolean IS_USETESTSERVER = false;
    public static boolean Is_AutoCheckOpen = false;
    public static boolean isStoreEupLogSdcard = false;
}
