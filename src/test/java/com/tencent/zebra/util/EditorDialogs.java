package com.tencent.zebra.util;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.tencent.ibg.camera.ui.widget.actionbar.ActionBarDialog;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.zebra.util.data.database.WatermarkItem;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** What the editor tests share: the focused watermark and the dialogs' bar buttons. */
final class EditorDialogs {

    private EditorDialogs() {
    }

    /** Puts the watermark with this sid in front, as the camera screen's pager does. */
    static void focus(String sid) {
        WatermarkItem item = new WatermarkItem();
        item.setSid(sid);
        item.setTid(sid);
        ArrayList<WatermarkItem> items = new ArrayList<WatermarkItem>();
        items.add(item);
        WatermarkDataManager.getInstance().resetData(items);
        WatermarkDataManager.getInstance().updateCurrentWatermarkSid(sid);
    }

    static <T extends Dialog> T show(T dialog) {
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The dialog opened last (an editor opened from a chooser). */
    static ActionBarDialog latest() {
        return (ActionBarDialog) ShadowDialog.getLatestDialog();
    }

    /** The done button on the right of a dialog's top bar. */
    static void confirm(ActionBarDialog dialog) {
        dialog.getActionBarView().getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The back button on the left of a dialog's top bar. */
    static void back(ActionBarDialog dialog) {
        dialog.getActionBarView().getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
