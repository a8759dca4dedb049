package com.android.camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostCamera.class)
public class C3DebugTest {
    @Test
    public void dbg() throws Exception {
        CameraActivity a = CameraScreenFixture.start().get();
        PhotoModule m = (PhotoModule) a.cameraModule;
        Object z = ReflectionHelpers.getField(m, "zoomRenderer");
        for (String n : new String[]{"mZoomBarTouchRect","mListener","mMaxZoom","mCurrentPos","mVisible"}) System.out.println("C3 z." + n + " = " + ReflectionHelpers.getField(z, n));
        System.out.println("C3 maxZoom=" + ReflectionHelpers.getField(m, "maxZoom") + " params zoom supported=" + m.cameraParameters.isZoomSupported() + " max=" + m.cameraParameters.getMaxZoom());
        System.out.println("C3 renderers=" + ReflectionHelpers.getField(ReflectionHelpers.getField(m, "renderOverlay"), "mClients"));
        new PreviewTouchTest().pinchOn(a);
        System.out.println("C3 after zoomValue=" + ReflectionHelpers.getField(m, "mZoomValue") + " pos=" + ReflectionHelpers.getField(z, "mCurrentPos") + " state=" + ReflectionHelpers.getField(ReflectionHelpers.getField(m, "previewGestures"), "gestureState"));
    }
}
