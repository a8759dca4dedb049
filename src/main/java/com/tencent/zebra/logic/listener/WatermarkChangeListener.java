/*
 * Callback contract for changes to the selected watermark and to its type.
 */
package com.tencent.zebra.logic.listener;

public interface WatermarkChangeListener {
    void onWatermarkChanged(String oldWatermarkId, String watermarkId);
    void onWatermarkTypeChanged(String watermarkId, String watermarkType);
}
