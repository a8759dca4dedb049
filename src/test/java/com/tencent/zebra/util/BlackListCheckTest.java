package com.tencent.zebra.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import standin.server.StandinServer;

/** The camera's blacklist check: the asset list answers first, then the server's answer is kept. */
@RunWith(RobolectricTestRunner.class)
public class BlackListCheckTest {

    @Test
    public void assetAnswersThenServerAnswerIsKept() throws Exception {
        StandinServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // listed in assets/list with both bits; the server does not list it
        ShadowBuild.setModel("GT-I9000");

        // Right after start the asset list answers, with both flags true for this model.
        BlackList list = new BlackList(context);
        assertTrue(list.isInExifBlackList());
        assertTrue(list.isInBlackList());

        // Polls 500 times at 10 ms, building a new instance each round so every reading shows
        // whatever answer has been kept by then.
        boolean exif = true;
        for (int i = 0; i < 500 && exif; i++) {
            Thread.sleep(10);
            exif = new BlackList(context).isInExifBlackList();
        }
        assertFalse(exif);
        assertFalse(new BlackList(context).isInBlackList());
    }
}
