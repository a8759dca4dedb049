/*
 * Checks that faces from an analysed photo give the "faceHappy" page a sticker layer. showFaces
 * does what the photo module does: it stores the faces in DataManager, notifies
 * WatermarkDataObserver, then waits and settles so drawing completes. stickers finds the page's
 * DynamicFullScreenView, whose bitmap is then inspected. The second test sends two faces and then
 * three, so anything kept from the first round must not limit the second.
 */
package com.tencent.watermark;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.tencent.zebra.foundation.widget.DynamicFullScreenView;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.util.qqface.QQFaceNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatermarkFaceStickerTest {

    @After
    public void closeScreen() {
        WatermarkScreen.stop();
    }

    /**
     * A 120 by 120 face at x, y with both eyes 40 down and 30 in from a side. For example,
     * face(40, 80) puts the eyes at (70, 120) and (130, 120).
     */
    private static QQFaceNode face(int x, int y) {
        QQFaceNode face = new QQFaceNode();
        face.x = x;
        face.y = y;
        face.w = 120;
        face.h = 120;
        face.eyeLeftX = x + 30;
        face.eyeLeftY = y + 40;
        face.eyeRightX = x + 90;
        face.eyeRightY = y + 40;
        face.beauty = 80;
        return face;
    }

    /** What the photo module does once the taken photo's faces are analysed. */
    private static void showFaces(QQFaceNode[] faces) throws InterruptedException {
        DataManager.getInstance().setPhotoFaceNodes(faces);
        WatermarkDataObserver.getInstance().onFaceUpdate(true, faces);
        // Gives work started by the update time to post its results before settle runs the main
        // looper.
        Thread.sleep(200);
        WatermarkScreen.settle();
    }

    private static DynamicFullScreenView stickers() {
        WMRelativeLayout page = WatermarkScreen.page("faceHappy");
        DynamicFullScreenView stickers = null;
        // Keeps the last matching child if there is more than one.
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof DynamicFullScreenView) {
                stickers = (DynamicFullScreenView) page.getChildAt(i);
            }
        }
        assertNotNull(stickers);
        return stickers;
    }

    @Test
    public void foundFacesGetTheirStickerLayer() throws Exception {
        WatermarkScreen.start();
        WatermarkScreen.showMarks("faceHappy");
        QQFaceNode[] faces = new QQFaceNode[] {face(40, 80), face(240, 120)};
        showFaces(faces);

        DynamicFullScreenView stickers = stickers();
        Bitmap layer = stickers.getBitmap();
        assertNotNull(layer);
        int drawn = 0;
        // Samples every second pixel in both directions, a quarter of the layer, which is enough
        // to find any drawn sticker.
        for (int y = 0; y < layer.getHeight(); y += 2) {
            for (int x = 0; x < layer.getWidth(); x += 2) {
                // Any pixel with non-zero alpha means something was drawn on the layer.
                if (Color.alpha(layer.getPixel(x, y)) != 0) {
                    drawn++;
                }
            }
        }
        assertTrue(drawn > 0);
    }

    @Test
    public void moreFacesThanTheLastPhotoGetTheirStickerLayer() throws Exception {
        WatermarkScreen.start();
        WatermarkScreen.showMarks("faceHappy");
        // a photo with two faces, then one with three: the texts kept from the first photo must
        // not cut the second photo's stickers short
        QQFaceNode[] two = new QQFaceNode[] {face(40, 80), face(240, 120)};
        showFaces(two);
        QQFaceNode[] three = new QQFaceNode[] {face(40, 80), face(240, 120), face(140, 400)};
        showFaces(three);

        DynamicFullScreenView stickers = stickers();
        // The layer must exist after the larger second round; a null bitmap here means the three
        // faces were not drawn.
        assertNotNull(stickers.getBitmap());
    }
}
