/*
 * Checks that a watermark element not bundled with the app is fetched from the server and shown.
 * The test opens the screen through WatermarkScreen and shows awesomeMovie. It then polls
 * OnlineReqManager until the poster request is checked, asserts a non-empty saved file, and
 * expects a bitmap on the laid-out element.
 */
package com.tencent.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.zebra.logic.mgr.OnlineReqManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WatermarkOnlineTest {

    @After
    public void closeScreen() {
        WatermarkScreen.stop();
    }

    @Test
    public void aPosterThatIsNotBundledComesFromTheServer() throws Exception {
        WatermarkScreen.start();
        WatermarkScreen.showMarks("awesomeMovie");
        // Polls up to 100 times at 50 ms, about five seconds, because the request completes off
        // the test thread.
        for (int i = 0; i < 100 && OnlineReqManager.getInstance().getOnlineReqStatus("awesomeMovie", "poster")
                != OnlineReqManager.RES_STATUS_CHECKED; i++) {
            Thread.sleep(50);
        }
        assertEquals(OnlineReqManager.RES_STATUS_CHECKED,
                OnlineReqManager.getInstance().getOnlineReqStatus("awesomeMovie", "poster"));
        String saved = OnlineReqManager.getInstance().getOnlineContent("awesomeMovie", "poster", 2);
        assertNotNull(saved);
        assertTrue(new File(saved).length() > 0);

        // the download asked the camera for a refresh (10023), which shows the poster
        WatermarkScreen.settle();
        assertNotNull(WatermarkScreen.element(WatermarkScreen.page("awesomeMovie"), "poster").bm);
    }
}
