package com.tencent.zebra.ui.camera;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.camera.CameraActivity;
import com.android.camera.CameraScreenFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZzProbeExtras2Test {
    @Test
    public void probe() throws Exception {
        CameraActivity a = CameraScreenFixture.start().get();
        print(a.getWindow().getDecorView(), "");
        System.out.println("PROBE first_run guide pages: " + a.findViewById(com.tencent.ibg.camera.R.id.guide_page));
    }

    private static void print(View view, String indent) {
        String name = "";
        try {
            name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (RuntimeException e) {
        }
        System.out.println("PROBE " + indent + view.getClass().getSimpleName() + " #" + name + " vis=" + view.getVisibility()
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        if (view instanceof ViewGroup && indent.length() < 30) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
