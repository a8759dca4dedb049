/*
 * Entry point for callbacks from the WeChat SDK: onCreate and onNewIntent pass the incoming intent
 * to an IWXAPI, which then calls onReq or onResp on this activity. A request of type 3 flags the
 * application as launched from WeChat and starts CameraActivity in image-capture mode with the
 * WeChat intent's extras. Type 4 requests and every response just finish the activity.
 */
package com.tencent.ibg.camera.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.camera.CameraActivity;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// The stored intent is replaced because launchCamera copies extras from getIntent();
		// without this, a reused activity would forward the extras of the intent that first
		// created it.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case 3: // get message from WeChat
			launchCamera();
			break;
		case 4: // show message from WeChat
			showWeixinMessage((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		// Only a default branch exists, so every error code, success included, closes the
		// activity.
		switch (resp.errCode) {
		default:
			finish();
			break;
		}
	}

	/**
	 * Requires the application object to be a GalleryAppImpl; any other type fails with
	 * ClassCastException.
	 */
	private void launchCamera() {
		((GalleryAppImpl)getApplicationContext()).setLaunchedFromWeixin(true);
		final Intent intent = new Intent(this, CameraActivity.class);
		intent.setAction("android.media.action.IMAGE_CAPTURE");
		// Extras added after this copy overwrite same-named ones from WeChat, so "platform" always
		// ends up as "weixin".
		intent.putExtras(getIntent());
		intent.putExtra("platform", "weixin");
		startActivity(intent);
		finish();
	}

	private void showWeixinMessage(ShowMessageFromWX.Req req) {
		WXMediaMessage msg = req.message;
		WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
		
		StringBuffer msgInfo = new StringBuffer();
		msgInfo.append("description: ").append(msg.description).append("\n");
		msgInfo.append("extInfo: ").append(obj.extInfo).append("\n");
		msgInfo.append("filePath: ").append(obj.filePath);

		finish();
	}
	
}
