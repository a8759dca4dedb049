/*
 * Checks OnlineReqManager lookups served by StandinServer. setUp brings up VersionManager and
 * DataManager with a main-looper handler held as mCamera. Each test requests one element with a
 * key list and a type, then waits for its status to become checked. It then reads the content: a
 * text for type 1, a saved file path for type 2.
 */
package com.tencent.zebra.logic.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.tencent.watermark.WaterMarkDictionary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;

import standin.server.StandinServer;

/** Online elements of a watermark: a text or a picture looked up by the element's keys. */
@RunWith(RobolectricTestRunner.class)
public class OnlineLookupTest {

    /**
     * The handler given to both managers; tests inspect its queue to see what was sent to the
     * camera.
     */
    private Handler mCamera;

    @Before
    public void setUp() throws Exception {
        StandinServer.start();
        Application app = RuntimeEnvironment.getApplication();
        mCamera = new Handler(Looper.getMainLooper());
        VersionManager.getInstance().init(app, mCamera);
        DataManager.getInstance().initWithContext(app, mCamera);
        DataManager.getInstance().init();
    }

    @After
    public void tearDown() {
        // Destroyed in the reverse of setUp's order, with OnlineReqManager first.
        OnlineReqManager.getInstance().destroy();
        DataManager.getInstance().destroy();
        VersionManager.getInstance().destroy();
    }

    private void waitChecked(String sid, String keyname) throws InterruptedException {
        // Up to 500 polls of 10 ms (about 5 s); the assertion below fails if the status is still
        // not checked.
        for (int i = 0; i < 500 && OnlineReqManager.getInstance().getOnlineReqStatus(sid, keyname)
                != OnlineReqManager.RES_STATUS_CHECKED; i++) {
            Thread.sleep(10);
        }
        assertEquals(OnlineReqManager.RES_STATUS_CHECKED,
                OnlineReqManager.getInstance().getOnlineReqStatus(sid, keyname));
    }

    @Test
    public void textLookedUpByTheCityKey() throws Exception {
        // The city value set here is what the request's city key resolves to, so the lookup
        // returns the text for Beijing.
        WaterMarkDictionary.getInstance().updateLogicData("city", "Beijing");

        OnlineReqManager.getInstance().request("wm_travel_1", "intro", new Object[] { "city" }, 1);
        waitChecked("wm_travel_1", "intro");

        assertEquals("Beijing, capital of China",
                OnlineReqManager.getInstance().getOnlineContent("wm_travel_1", "intro", 1));
        // the camera is told to redraw the watermark
        assertTrue(mCamera.hasMessages(10023));
    }

    @Test
    public void pictureLookedUpBySidIsDownloaded() throws Exception {
        // Keyed by sid alone, so no dictionary value is needed first.
        OnlineReqManager.getInstance().request("wm_travel_1", "badge", new Object[] { "sid" }, 2);
        waitChecked("wm_travel_1", "badge");

        String file = OnlineReqManager.getInstance().getOnlineContent("wm_travel_1", "badge", 2);
        // The picture is saved under the sid's folder in storage.
        assertTrue(file, file.startsWith(DataManager.DEFAULT_STORATE_PATH + "/wm_travel_1/"));
        byte[] head = new byte[4];
        FileInputStream in = new FileInputStream(file);
        in.read(head);
        in.close();
        // The first four bytes must match the PNG file signature when read as ISO-8859-1.
        assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
        // Runs what the lookup posted to the main looper before tear-down.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
