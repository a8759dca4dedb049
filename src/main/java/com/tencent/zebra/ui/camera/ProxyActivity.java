/*
 * Relays an external request into the camera: onCreate hands the incoming extras to
 * ProxyDataManager and starts CameraActivity, and whenever this activity resumes with data set in
 * ProxyDataManager it finishes with the output as its result. finishActivity builds that result,
 * and onDestroy calls it too unless onResume already did, tracked by dataFinishPending. onRestart
 * starts the camera again when ProxyDataManager requests it and holds no legal data.
 */
package com.tencent.zebra.ui.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.android.camera.CameraActivity;
import com.tencent.LL.BackPressHandler;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.zebra.logic.mgr.ProxyDataManager;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.zebra.util.report.DataReport;

public class ProxyActivity extends Activity {

	public Context hostContext;
	GalleryAppImpl galleryApp;
	/**
	 * Set just before onResume finishes the activity, so onDestroy does not build and set the
	 * result a second time.
	 */
	private volatile boolean dataFinishPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("ProxyActivity", "onCreate");
		hostContext = this;
		// The cast requires the application object to be a GalleryAppImpl; any other type throws
		// ClassCastException.
		galleryApp = (GalleryAppImpl)hostContext.getApplicationContext();

		Intent intent = getIntent();
		String descent = intent.getAction();
		if (galleryApp != null) {
			galleryApp.setExternalLaunch(true);
		}
		if (GlobalConfig.getContext() == null) {
			GlobalConfig.setContext(this);
		}
		DataReport.getInstance().setLaunchMode("3");
		//check data
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			// Clears any previous result before storing this request's extras.
			ProxyDataManager.getInstance().clearResult();
			ProxyDataManager.getInstance().setData(bundle);
		}
		Intent intent2 = new Intent();
		if (!TextUtils.isEmpty(descent)) {
			intent2.setAction(descent);
		}
		intent2.setClass(hostContext, CameraActivity.class);
		// Completion is detected in onResume through ProxyDataManager rather than through the
		// returned result.
		startActivityForResult(intent2, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.debug("ProxyActivity", "onResume");
		// Each resume checks whether data has been set; if so the activity finishes with that
		// result.
		if (ProxyDataManager.getInstance().isDataSetted()) {
			Logger.debug("ProxyActivity", "onResume DataSetted need finish");
			dataFinishPending = true;
			finishActivity();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.debug("ProxyActivity", "onStop");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.debug("ProxyActivity", "onRestart");
		// The relaunch carries only the original action, not the original extras.
		if(ProxyDataManager.getInstance().mNeedInvokeOnRestartProxyActivity && !ProxyDataManager.getInstance().isDataLegal()){
			Logger.debug("ProxyActivity", "onRestart relaunch");
			Intent intent = getIntent();
			String descent = intent.getAction();
			if (galleryApp != null) {
				galleryApp.setExternalLaunch(true);
			}
			if (GlobalConfig.getContext() == null) {
				GlobalConfig.setContext(this);
			}

			Intent intent2 = new Intent();
			if (!TextUtils.isEmpty(descent)) {
				intent2.setAction(descent);
			}
			intent2.setClass(hostContext, CameraActivity.class);
			startActivityForResult(intent2, 1);
		}		
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.debug("ProxyActivity", "onPause");
	}

	/**
	 * Legal data gives RESULT_OK with the output URI as intent data, its path as a one-element
	 * "output" array (null when there is no URI), and the uid, sid, version and topic fields;
	 * otherwise RESULT_CANCELED. Both paths call finish().
	 */
	private void finishActivity() {
		if (ProxyDataManager.getInstance().isDataLegal()){
			Logger.debug("ProxyActivity", "finishThis 1");
			Intent toIt = new Intent();
			String[] saveSet = { ProxyDataManager.getInstance().mOutputUri == null ? null :ProxyDataManager.getInstance().mOutputUri.getPath() };
			Bundle b = new Bundle();
			b.putString("uid", ProxyDataManager.getInstance().mUid);
			b.putString("sid", ProxyDataManager.getInstance().mSid);		//请求标示
			b.putString("version", ProxyDataManager.getInstance().mVersion);	//请求版本号
			b.putString("topic", ProxyDataManager.getInstance().mShareTopic);	//请求者临时标示
			b.putStringArray("output", saveSet);
			toIt.putExtras(b);
			toIt.setData(ProxyDataManager.getInstance().mOutputUri);
			setResult(RESULT_OK, toIt);
			finish();
		} else {
			Logger.debug("ProxyActivity", "finishThis 2");
			setResult(RESULT_CANCELED);
			finish();
		}	
	}

	@Override
	protected void onDestroy() {
		Logger.debug("ProxyActivity", "onActivityResult block current thread");
		Logger.debug("ProxyActivity", "onActivityResult got thread unlock");
		// Covers destruction without onResume having finished the activity, so a result is set on
		// that path as well.
		if (!dataFinishPending) {
			finishActivity();
		}
		super.onDestroy();
		Logger.debug("ProxyActivity", "onDestroy");
	}

	@Override
	public void onBackPressed() {
		// Back presses go to BackPressHandler instead of the default handling, which would finish
		// the activity.
		BackPressHandler.handle(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
