/*
 * Helpers the editor tests share: latest casts the dialog shown last, confirm taps the third child
 * of a dialog's action bar, and click taps a view by id. Both taps then idle the main looper, so
 * anything the tap posts runs before the test checks.
 */
package com.tencent.zebra.util;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.tencent.ibg.camera.ui.widget.actionbar.ActionBarDialog;

import org.robolectric.shadows.ShadowDialog;

/** What the editor tests share: the dialog opened last and the buttons that close it. */
final class EditorDialogs {

    private EditorDialogs() {
    }

    /** The dialog opened last (an editor opened from a chooser). */
    static ActionBarDialog latest() {
        // The cast fails with ClassCastException when the last dialog shown is not an
        // ActionBarDialog.
        return (ActionBarDialog) ShadowDialog.getLatestDialog();
    }

    /** The done button on the right of a dialog's top bar. */
    static void confirm(ActionBarDialog dialog) {
        // Depends on the bar's child order: index 2 must remain the done button.
        dialog.getActionBarView().getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Any dialog type is accepted; an id the dialog lacks gives a NullPointerException on the tap.
     */
    static void click(android.app.Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
