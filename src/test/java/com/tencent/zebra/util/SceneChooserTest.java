/*
 * Tests the two scene choosers the camera screen opens from WatermarkViewTag messages. setUp
 * registers two scenes for the current watermark sid in DataManager's in-memory scene list. open
 * sends the message with a tag keyed sceneKey and returns the latest dialog, and pick clicks the
 * adapter row whose scene name matches. The picked scene's id, not its name, is written under the
 * tag's key in WaterMarkDictionary, and the dialog closes. The grid is found by R.id.grid, while
 * the list dialog's ListView is found by walking the window's view tree.
 */
package com.tencent.zebra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.AdapterView;

import com.android.camera.CameraActivity;
import com.android.camera.CameraScreenFixture;
import com.tencent.ibg.camera.R;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkViewTag;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.util.data.database.WaterMarkSceneItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The scene choosers the camera screen opens for enum selectors (10008, grid) and pickers (10010, list). */
@RunWith(RobolectricTestRunner.class)
public class SceneChooserTest {

    private CameraActivity camera;

    @Before
    public void setUp() throws Exception {
        camera = CameraScreenFixture.start().get();
        // the scenes a watermark brings, as the engine records them when it parses it
        String sid = WatermarkDataManager.getInstance().getCurrentWatermarkSid();
        ArrayList<WaterMarkSceneItem> scenes = new ArrayList<WaterMarkSceneItem>();
        scenes.add(scene(sid, "sceneSun", "Sun", "icon.png"));
        scenes.add(scene(sid, "sceneMoon", "Moon", "thumb.png"));
        DataManager.getInstance().addMemWaterMarkScene(scenes);
    }

    /**
     * Builds a scene with an empty share topic; picPath is only a file name.
     */
    private static WaterMarkSceneItem scene(String sid, String id, String name, String picture) {
        WaterMarkSceneItem item = new WaterMarkSceneItem();
        item.setSid(sid);
        item.setSceneId(id);
        item.setSceneName(name);
        item.setPicPath(picture);
        item.setShareTopic("");
        return item;
    }

    private Dialog open(int what, int clickType) {
        WatermarkViewTag tag = new WatermarkViewTag();
        // The message what and clickType go in pairs: 10008 with 10 for the grid, and 10010 with 9
        // for the list.
        tag.clickType = clickType;
        tag.keyName = "sceneKey";
        CameraScreenFixture.handler(camera).obtainMessage(what, tag).sendToTarget();
        CameraScreenFixture.idle();
        // Takes Robolectric's most recent dialog, so the isShowing check guards against picking up
        // one that was already closed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Taps the scene of this name. */
    private static void pick(AdapterView<?> view, String name) {
        // Matches by adapter item rather than position, because the grid may hold more rows than
        // the two scenes; items that are not WaterMarkSceneItem are skipped.
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            Object item = view.getAdapter().getItem(i);
            if (item instanceof WaterMarkSceneItem && name.equals(((WaterMarkSceneItem) item).getSceneName())) {
                // Clicks with a null view and the position as both position and id; idle then runs
                // whatever the click posted.
                view.performItemClick(null, i, i);
                CameraScreenFixture.idle();
                return;
            }
        }
        // Failing here keeps a missing scene from passing as an unchanged key.
        throw new AssertionError("no scene " + name);
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the tree has none.
     */
    private static android.widget.ListView findList(android.view.View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void gridChooser_pickedSceneGoesToTheWatermark() {
        Dialog dialog = open(10008, 10);
        AdapterView<?> grid = (AdapterView<?>) dialog.findViewById(R.id.grid);
        // At least two rather than exactly two, since the grid may show entries beyond the scenes
        // added in setUp.
        assertTrue(grid.getAdapter().getCount() >= 2);
        pick(grid, "Moon");
        assertFalse(dialog.isShowing());
        assertEquals("sceneMoon", WaterMarkDictionary.getInstance().getSingleLogicData("sceneKey"));
    }

    @Test
    public void listChooser_pickedSceneGoesToTheWatermark() {
        Dialog dialog = open(10010, 9);
        AdapterView<?> list = findList(dialog.getWindow().getDecorView());
        // The list holds exactly the two scenes added in setUp.
        assertEquals(2, list.getAdapter().getCount());
        pick(list, "Sun");
        assertFalse(dialog.isShowing());
        assertEquals("sceneSun", WaterMarkDictionary.getInstance().getSingleLogicData("sceneKey"));
    }
}
