/*
 * Plays WeChat's side of a picture request. WeChat is installed in the package manager,
 * WXEntryActivity receives the request, and the camera intent it starts is run as CameraActivity.
 * Instead of pressing the shutter, the test writes a JPEG itself and hands its path to the
 * camera's handler. It then reads the last response WXAPIFactory recorded in sentResps.
 */
package com.tencent.ibg.camera.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.android.camera.CameraActivity;
import com.android.camera.CameraScreenFixture;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import standin.server.StandinServer;

/** WeChat asks for a picture: the camera opens, and the photo taken goes back to WeChat. */
@RunWith(RobolectricTestRunner.class)
public class WeChatPictureRequestTest {

    @Test
    public void photoTakenGoesBackToWeChat() throws Exception {
        StandinServer.start();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = WXAPIFactory.WECHAT_PACKAGE;
        wechat.versionCode = 553779201;
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = WXAPIFactory.WECHAT_PACKAGE;
        // The package is installed before the entry screen is built, so it is already present when
        // the request is handled.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        Intent ask = new Intent();
        ask.putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, 3);
        // The transaction id set here must come back unchanged on the response.
        ask.putExtra(WXAPIFactory.EXTRA_TRANSACTION, "wx-42");

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, ask).setup().get();
        Intent camera = shadowOf(entry).getNextStartedActivity();
        // The entry screen finishes as soon as it has started the camera.
        assertTrue(entry.isFinishing());
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("weixin", camera.getStringExtra("platform"));

        CameraScreenFixture.addCameras();
        // After setup the window gains focus, and the main looper is idled so that work posted
        // during start has run before the message arrives.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, camera).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
        // the camera has saved the photo taken
        File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved.jpg");
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // The file is fully written and closed before its path goes to the camera.
        FileOutputStream out = new FileOutputStream(saved);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The path travels in the message's data Bundle under saving_path_for_third_app.
        Message msg = CameraScreenFixture.handler(activity).obtainMessage(80013);
        Bundle bundle = new Bundle();
        bundle.putString("saving_path_for_third_app", saved.getPath());
        msg.setData(bundle);
        msg.sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // The last entry in sentResps is the newest response sent.
        GetMessageFromWX.Resp resp = (GetMessageFromWX.Resp) WXAPIFactory.sentResps.get(WXAPIFactory.sentResps.size() - 1);
        assertEquals("wx-42", resp.transaction);
        assertTrue(((WXImageObject) resp.message.mediaObject).imageData.length > 0);
        Bitmap thumb = BitmapFactory.decodeByteArray(resp.message.thumbData, 0, resp.message.thumbData.length);
        // The 320 × 240 photo comes back with a 120 × 120 thumbnail, square even though the photo
        // is not.
        assertEquals(120, thumb.getWidth());
        assertEquals(120, thumb.getHeight());
    }
}
