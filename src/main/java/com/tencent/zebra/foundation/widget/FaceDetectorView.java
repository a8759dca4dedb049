/*
 * Draws a nine-patch frame over each detected face rectangle while face display is on. It uses a
 * landscape frame for orientation 90 or 270 and a portrait frame for any other value. Callers push
 * state through setShowFaces, setFaceNodes3 and setOrientation. The first two trigger a redraw;
 * setOrientation does not, so the new value takes effect on the next draw. Touches are never
 * consumed.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.ibg.camera.R;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.zebra.util.qqface.QQFaceNode;

public class FaceDetectorView extends View
{

    private NinePatchDrawable detectorDrawable;
    private NinePatchDrawable landDetectorDrawable;
    private boolean showFaces;
    /**
     * The caller's array is kept by reference and not copied.
     */
    private QQFaceNode[] faceNodes;
    private int orientation;
    private Paint paint;
    private Context context;

    public FaceDetectorView(Context context)
    {
        this(context, (AttributeSet) null);
    }

    public FaceDetectorView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FaceDetectorView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;

        paint = new Paint();
        paint.setStrokeWidth(3f);
        paint.setStyle(Paint.Style.STROKE);

        // Both resources must be nine-patch drawables, or the cast throws ClassCastException.
        detectorDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.face_detector);
        landDetectorDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.face_detector_land);
    }

    public void setShowFaces(boolean showFaces)
    {
        this.showFaces = showFaces;
        invalidate();
    }

    public void setFaceNodes3(QQFaceNode nodes[])
    {
        Logger.debug("FaceDetectorView", (new StringBuilder()).append("setFaceNodes(), nodes size = ").append(nodes != null ? nodes.length : 0).toString());
        faceNodes = nodes;
        invalidate();
    }

    public void setOrientation(int v)
    {
        // No invalidate here; a frame already on screen keeps its old orientation until something
        // else redraws.
        orientation = v;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Returning false lets every touch pass through to the views beneath.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Nothing is drawn when display is off or there are no faces.
        if (showFaces && faceNodes != null && faceNodes.length > 0)
        {
            QQFaceNode nodes[];
            int nodeCount = (nodes = faceNodes).length;
            for (int i = 0; i < nodeCount; i++)
            {
                QQFaceNode node = nodes[i];

                // The paint colour depends on whether gender is 0.
                if (node.gender == 0)
                {
                    paint.setColor(-16776961);
                }
                else
                {
                    paint.setColor(-65536);
                }

                Logger.debug("FaceDetectorView", (new StringBuilder()).append("onDraw(), node = ").append(node).toString());
                // The face box is used as view coordinates without scaling. Example: x=10, w=50
                // gives left 10 and right 60.
                int left = node.x;
                int top = node.y;
                int right = node.x + node.w;
                int bottom = node.y + node.h;
                Rect rectF = new Rect(left, top, right, bottom);
                switch (orientation)
                {
                case 90:
                    landDetectorDrawable.setBounds(rectF);
                    landDetectorDrawable.draw(canvas);
                    break;

                case 270:
                    landDetectorDrawable.setBounds(rectF);
                    landDetectorDrawable.draw(canvas);
                    break;
                default:
                    detectorDrawable.setBounds(rectF);
                    detectorDrawable.draw(canvas);
                    break;
                }
                Logger.debug("FaceDetectorView", (new StringBuilder()).append("onDraw(), rectF = ").append(rectF).toString());
            }
        }
    }
}
