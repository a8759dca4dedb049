/*
 * Catches uncaught exceptions process-wide once init has run: it releases the camera, treats known
 * camera error codes as handled, and otherwise passes the crash to the previously installed
 * handler and kills the process after a delay. collectDeviceInfo fills a map with app version and
 * Build fields, which saveCrashLog writes with the stack traces into a log file on external
 * storage.
 */
package com.android.camera_sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.tencent.camera_sdk.DeviceMatchParse;
import com.tencent.camera_sdk.PhoneProperty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MyCamCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final int CRASH_CODE_LOW = 50001;
	private static final int CRASH_CODE_HIGH = 50002;

	public static final String TAG = "MyCamCrashHandler";
	private static MyCamCrashHandler sInstance = new MyCamCrashHandler();
	/**
	 * Handler that was installed before init; null if there was none, and this object itself if
	 * init ran twice.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context mContext;
	/**
	 * Filled by collectDeviceInfo, read by saveCrashLog; a HashMap, so entries appear in no fixed
	 * order.
	 */
	private Map<String, String> deviceInfo = new HashMap<String, String>();
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	private MyCamCrashHandler() {
	}

	public static MyCamCrashHandler getInstance() {
		return sInstance;
	}

	public void init(Context context) {
		mContext = context;
		// The previous handler must be read before the replacement, or it would already be this
		// object.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		boolean handled = false;

		// Any exception thrown while handling is swallowed so that the fallback below still runs.
		try {
			// 释放摄像头资源.
			CameraHolder.instance().release();

			// 进行相应处理
			if (ex instanceof MyCamExceptipon) {
				handled = handleCamException((MyCamExceptipon) ex);
			}
			// Checked apart from the branch above: an IllegalArgumentException with exactly this
			// message becomes code 30006, which counts as handled.
			if (ex instanceof IllegalArgumentException
					&& ex.getMessage() != null
					&& ex.getMessage().equals("No configs match configSpec")) {
				handled = handleCamException(new MyCamExceptipon(
						30006,
						new CameraHardwareException(ex)));
			}

		} catch (Exception e) {
		}

		// A handled crash ends here: the previous handler is not called and this method does not
		// kill the process.
		if (!handled && defaultHandler != null) {
			// Calling the previous handler when it is this object would recurse, so the process is
			// just killed after 2000 ms.
			if (defaultHandler == this) {
				// 等待后退出应用
				exitProcess(2000);
			} else {
				defaultHandler.uncaughtException(thread, ex);
				exitProcess(1000);
			}
		}
	}

	/**
	 * True for codes 30001 to 30006, false for any other code or null; 30003 does nothing yet
	 * still counts as handled.
	 */
	private boolean handleCamException(MyCamExceptipon ex) {
		boolean isHandled = false;
		if (ex != null) {
			int errCode = ex.errorCode;
			MyCamCrashHandler owner = this;
			switch (errCode) {
			case 30001:
				// Code 30001 turns the front filter off in memory and stores "closeFrontFilter" as
				// "true" through DeviceMatchParse.
				PhoneProperty.instance().setCloseFrontFilter(true);
				DeviceMatchParse.changeSharedPreferencesField(mContext,
						"closeFrontFilter", "true");
				break;

			case 30002:
			case 30004:
				owner.new DialogCallBack() {
					@Override
					public final void OKOnClick() {
						onConfirmClick();
						exitProcess(500);
					}

					@Override
					public final void CancelOnClick() {
						exitProcess(500);
					}
				};
				break;

			case 30003:
				break;

			case 30005:
				owner.new DialogCallBack() {
					@Override
					public final void OKOnClick() {
						exitProcess(500);
					}
				};
				break;

			case 30006:
				owner.new DialogCallBack() {
					@Override
					public final void OKOnClick() {
						exitProcess(500);
					}

					@Override
					public final void CancelOnClick() {
						exitProcess(500);
					}
				};
				break;

			// Unknown codes skip the isHandled assignment, so uncaughtException falls back to the
			// previous handler.
			default:
				return isHandled;
			}
			isHandled = true;
		}
		return isHandled;
	}

	public class DialogCallBack implements DialogCallBackInterface {
		private MyCamCrashHandler owner;

		@Override
		public void OKOnClick() {

		}

		@Override
		public void CancelOnClick() {

		}
	}

	public interface DialogCallBackInterface {
		void OKOnClick();

		void CancelOnClick();
	}

	private static void onConfirmClick() {
	}

	/**
	 * Sleeps for delay milliseconds, then kills this process (the kill does not return). An
	 * interrupted sleep is only logged and the kill still happens.
	 */
	private static void exitProcess(long delay) {
		try {
			Thread.sleep(delay);
		} catch (InterruptedException ex) {
			Log.e(TAG, "error : ", ex);
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Stores versionName ("null" if absent) and versionCode, then each field declared on Build
	 * read as a static field; a field that cannot be read or holds null is logged and skipped.
	 */
	public void collectDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				String versionCode = pi.versionCode + "";
				deviceInfo.put("versionName", versionName);
				deviceInfo.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "an error occured when collect package info", e);
		}
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				deviceInfo.put(field.getName(), field.get(null).toString());
				Log.d(TAG, field.getName() + " : " + field.get(null));
			} catch (Exception e) {
				Log.e(TAG, "an error occured when collect crash info", e);
			}
		}
	}

	/**
	 * Writes key=value lines and the stack traces to /sdcard/crash/ only while external storage is
	 * mounted; returns the file name even if storage was unmounted and nothing was written, and
	 * null if writing fails.
	 */
	private String saveCrashLog(Throwable ex) {
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\n");
		}

		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		// Each cause's trace is also printed in full on its own after that of ex.
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		sb.append(result);

		String fileName = "";

		try {
			long timestamp = System.currentTimeMillis();
			String time = dateFormat.format(new Date());
			fileName = "crash-" + time + "-" + timestamp + ".log";

			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String path = "/sdcard/crash/";
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(path + fileName);
				fos.write(sb.toString().getBytes());
				fos.close();
			}

		} catch (Exception e) {
			Log.e(TAG, "an error occured while writing file...", e);
			return null;
		}

		return fileName;
	}

	public static void uploadNoCrashButException(Throwable ex) {
		
	}
}
