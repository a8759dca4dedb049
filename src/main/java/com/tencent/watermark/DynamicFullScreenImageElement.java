/*
 * Attaches a DynamicFullScreenView, built from the stored face nodes and sid, to a container the
 * first time layout runs. It first removes the first DynamicFullScreenView already in that
 * container. Once mView is set, later layout calls do nothing. refreshContent only calls the
 * parent version.
 */
package com.tencent.watermark;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.zebra.foundation.widget.DynamicFullScreenView;
import com.tencent.zebra.util.qqface.QQFaceNode;

public class DynamicFullScreenImageElement extends NodeElement {
    private static final String TAG = DynamicFullScreenImageElement.class.getSimpleName();

    private QQFaceNode[] mFaces;// 原图的人脸QQFaceNode
    private String mSid;

    public DynamicFullScreenImageElement(QQFaceNode[] _faces, String sid) {
        mFaces = _faces;
        mSid = sid;
    }

    @Override
    public void layout(ViewGroup layout, int orient, boolean unlock, int shotOrient, Context context) {
        // Because of this guard, the orient, unlock and shotOrient values from the first layout
        // call are the only ones passed to the view.
        if (mView == null) {
            // Only one full-screen view may be attached at a time
            for (int i = 0; i < layout.getChildCount(); ++i) {
                View child = layout.getChildAt(i);
                if (child instanceof DynamicFullScreenView) {
                    layout.removeView(child);
                    // Stopping after the first removal also avoids reading child indices that
                    // shifted when the child was removed.
                    break;
                }
            }

            mView = new DynamicFullScreenView(context, mSid);
            ((DynamicFullScreenView) mView).setFaceNodes2(mFaces, orient, unlock, shotOrient);
            layout.addView(mView);
        }
    }

    @Override
    public void refreshContent() {
        super.refreshContent();
    }
}
