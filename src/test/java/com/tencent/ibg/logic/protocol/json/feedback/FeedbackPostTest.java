package com.tencent.ibg.logic.protocol.json.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tencent.ibg.logic.protocol.json.ProtocolJsonBase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.server.StandinServer;

/** Feedback is posted as JSON to the feedback address, and the server's verdict comes back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackPostTest {

    private static StandinServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = StandinServer.start();
    }

    static class Result implements ProtocolCallback {
        Integer mResult;
        String mMessage;
        boolean mFinished;

        @Override
        public void onStart(ProtocolJsonBase<?> request) {
        }

        @Override
        public void onFinish(ProtocolJsonBase<?> request) {
            mFinished = true;
        }

        @Override
        public void onResponseFeedbackResult(int result, String errorMsg) {
            mResult = result;
            mMessage = errorMsg;
        }
    }

    private Result send(String contact, String content) throws InterruptedException {
        FeedbackRequest request = new FeedbackRequest();
        request.setContact(contact);
        request.setContent(content);
        request.setPlatform("android");
        Result result = new Result();
        request.addEventHandler(result);
        request.request();
        for (int i = 0; i < 500 && !result.mFinished; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", result.mResult);
        return result;
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        Result result = send("me@example.com", "The shutter is slow");

        assertEquals(0, result.mResult.intValue());
        List<StandinServer.Upload> posted = sServer.uploads("/");
        assertTrue(posted.get(posted.size() - 1).data.toString().contains("The shutter is slow"));
    }

    @Test
    public void serverRefusalReachesTheFailureCallback() throws Exception {
        Result result = send("not an address", "Hello");

        assertEquals(-1, result.mResult.intValue());
        assertEquals("contact is no e-mail address", result.mMessage);
    }
}
