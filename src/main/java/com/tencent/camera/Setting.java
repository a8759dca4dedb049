/*
 * Keeps the camera's user settings in one in-memory map backed by SharedPreferences, and narrows
 * the device's picture sizes to the ones offered plus one saved by default. instance() builds the
 * single object on first use; its init() loads stored values or writes defaults, but only if
 * mContext was assigned beforehand. Every setSettings() call rewrites the whole preference file
 * from the map through saveSetting(). setPictureSize() and setPreviewSize() must fill the static
 * size lists before setDefalutPictureSize() runs; that method prunes mPictureSize in place, fills
 * mSizeIndexMap and, on a first start, stores a default save size.
 */
package com.tencent.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;

import com.tencent.camera_sdk.PhoneProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Setting {
	public final static int VALUE_SAVE_NOW = 0;
	public final static int VALUE_PREVIEW = 1;

	public static String SETTING_PHOTO_MODE = "photo_mode";

	public static String SETTING_SAVE_RAW_PHOTO = "save_original_photo";

	public static String SETTING_PHOTO_SAVE_PATH = "photo_save_path";

	public static String SETTING_RAW_PHOTO_SAVE_SIZE = "raw_photo_save_size";

	public static String SETTING_SOUND = "sound_setting";

	public static String SETTING_POWER_SAVE = "filter_open";

	public static String SETTING_AUTO_FOCUS = "auto_focus";

	public static String SETTING_SCREEN_BRIGHTNESS = "screen_brightness";

	public static String SETTING_CAMERA_COMPOSITION = "camera_composition";

	public static String SETTING_FRONT_PREVIEW_ROTATION = "front_preview_rotation";

	public static String SETTING_BACK_PREVIEW_ROTATION = "back_preview_rotation";

	public static String SETTING_PHOTO_ROTATION = "photo_rotation";
	
	public static String SETTING_FRONT_PHOTO_ROTATION = "front_photo_rotation";
	
	/**
	 * Filled once from the camera's sizes; setDefalutPictureSize sorts and prunes this list in
	 * place, so a later setPictureSize call finds it non-empty and does not refill it.
	 */
	public static List<PicSize> mPictureSize = new ArrayList<PicSize>();
	public static List<PicSize> mPreviewSize = new ArrayList<PicSize>();
	/**
	 * Maps each kept picture size to an index in mPreviewSize whose aspect ratio matches it. Keys
	 * are compared by instance, since PicSize defines neither equals nor hashCode.
	 */
	public static Map<PicSize, Integer> mSizeIndexMap = new HashMap<PicSize, Integer>();
	public List<Camera.Size> mOriginalPreviewSize;

	private static Setting mInstance;

	private SharedPreferences mPreferences;
	private SharedPreferences mPicPreferences;

	public static Context mContext;

	/**
	 * In-memory copy of every setting; saveSetting casts each of its twelve keys out of this map,
	 * so each must be present with the type used there.
	 */
	private Map<String, Object> mSettingValueMap = new HashMap<String, Object>();

	/**
	 * Picture sizes with fewer pixels than this are dropped, e.g. 1024x768 (786,432) goes while
	 * 1280x720 (921,600) stays.
	 */
	private final static int MIN_PIXEL = 900 * 1000;
	/**
	 * Aspect ratios (height divided by width) that a preview size must match exactly to enter
	 * previewFloat; the Integer values are not read.
	 */
	private Map<Float, Integer> SHOW_PREVIEW_SIZE_MAP = new HashMap<Float, Integer>();

	/**
	 * Set by resetDefaultSetting so that the next setDefalutPictureSize call persists a default
	 * save size, and cleared at the end of that call.
	 */
	private boolean mFirstStart = false;
	private int mDefaultPictureIndex = -1;

	private Setting() {
		init();
	}

	/**
	 * mContext must be set before this first call, otherwise init loads nothing and no preferences
	 * object is created.
	 */
	public static Setting instance() {
		if (mInstance == null) {
			mInstance = new Setting();
		}
		return mInstance;
	}

	/**
	 * Copies only while the list is still empty; a null list leaves it untouched.
	 */
	public static void setPictureSize(List<Camera.Size> sizes) {
		if (mPictureSize.size() <= 0 && sizes != null) {
			for (Camera.Size s : sizes) {
				PicSize itemSize = new PicSize(s.width, s.height);
				mPictureSize.add(itemSize);
			}
		}
	}

	public static void setPreviewSize(List<Camera.Size> sizes) {
		if (mPreviewSize.size() <= 0 && sizes != null) {
			for (Camera.Size s : sizes) {
				PicSize itemSize = new PicSize(s.width, s.height);
				mPreviewSize.add(itemSize);
			}
		}
	}

	/**
	 * Keeps the first non-null list by reference; later calls are ignored.
	 */
	public void setOriginalPreviewSize(List<Camera.Size> sizes) {
		if (mOriginalPreviewSize == null && sizes != null) {
			mOriginalPreviewSize = sizes;
		}
	}

	private void init() {
		if (mContext != null) {
			if (mPreferences == null) {
				// Settings live in the file SettingEx; resetDefaultSetting opens a file named
				// Setting only when no preferences object exists yet, and this line has already
				// created one.
				mPreferences = mContext.getSharedPreferences("SettingEx",
						Context.MODE_PRIVATE);
			}
			Map<String, ?> settingMap = mPreferences.getAll();
			// An empty file means no settings were stored, so defaults are written and mFirstStart
			// becomes true.
			if (settingMap.size() > 0) {
				getSettingFromMap(settingMap);

			} else {
				// 重新恢复默认设置
				resetDefaultSetting();
			}

			if (!PhoneProperty.instance().isCloseFrontFilter()) {

			}
			// Runs after loading or resetting, so the power-save flag always starts false and the
			// whole map is written back to preferences.
			setSettings(SETTING_POWER_SAVE, false);
		}
	}

	/**
	 * Missing boolean and rotation keys get defaults here. A missing photo mode or raw save size
	 * defaults to 0.
	 */
	private void getSettingFromMap(Map<String, ?> settingMap) {
		mSettingValueMap.clear();

		// A stored value of another type would fail these casts with ClassCastException;
		// saveSetting writes each key with the put method matching its type here.
		mSettingValueMap.put(SETTING_PHOTO_MODE,
				(settingMap.get(SETTING_PHOTO_MODE) == null ? 0
						: (Integer) settingMap.get(SETTING_PHOTO_MODE)));
		mSettingValueMap.put(
				SETTING_SAVE_RAW_PHOTO,
				(settingMap.get(SETTING_SAVE_RAW_PHOTO) == null ? false
						: (boolean) settingMap.get(SETTING_SAVE_RAW_PHOTO)));

		mSettingValueMap.put(SETTING_RAW_PHOTO_SAVE_SIZE,
				(settingMap.get(SETTING_RAW_PHOTO_SAVE_SIZE) == null ? 0
						: (Integer) settingMap.get(SETTING_RAW_PHOTO_SAVE_SIZE)));

		mSettingValueMap.put(
				SETTING_SOUND,
				(settingMap.get(SETTING_SOUND) == null ? true : (boolean) settingMap
						.get(SETTING_SOUND)));

		mSettingValueMap
				.put(SETTING_POWER_SAVE,
						(settingMap.get(SETTING_POWER_SAVE) == null ? true
								: (boolean) settingMap.get(SETTING_POWER_SAVE)));

		mSettingValueMap
				.put(SETTING_CAMERA_COMPOSITION,
						(settingMap.get(SETTING_CAMERA_COMPOSITION) == null ? false
								: (boolean) settingMap
										.get(SETTING_CAMERA_COMPOSITION)));

		mSettingValueMap
				.put(SETTING_AUTO_FOCUS,
						(settingMap.get(SETTING_AUTO_FOCUS) == null ? false
								: (boolean) settingMap.get(SETTING_AUTO_FOCUS)));

		mSettingValueMap
				.put(SETTING_FRONT_PREVIEW_ROTATION,
						(settingMap.get(SETTING_FRONT_PREVIEW_ROTATION) == null ? 0
								: (int) settingMap
										.get(SETTING_FRONT_PREVIEW_ROTATION)));

		mSettingValueMap
				.put(SETTING_BACK_PREVIEW_ROTATION,
						(settingMap.get(SETTING_BACK_PREVIEW_ROTATION) == null ? 0
								: (int) settingMap
										.get(SETTING_BACK_PREVIEW_ROTATION)));

		mSettingValueMap
				.put(SETTING_PHOTO_ROTATION,
						(settingMap.get(SETTING_PHOTO_ROTATION) == null ? 0
								: (int) settingMap.get(SETTING_PHOTO_ROTATION)));

		mSettingValueMap
				.put(SETTING_FRONT_PHOTO_ROTATION,
						(settingMap.get(SETTING_FRONT_PHOTO_ROTATION) == null ? 0
								: (int) settingMap
										.get(SETTING_FRONT_PHOTO_ROTATION)));
		
		mSettingValueMap
				.put(SETTING_SCREEN_BRIGHTNESS,
						(settingMap.get(SETTING_SCREEN_BRIGHTNESS) == null ? true
								: (boolean) settingMap
										.get(SETTING_SCREEN_BRIGHTNESS)));
	}

	/**
	 * 重置默认设置
	 */
	public void resetDefaultSetting() {
		// The four rotation values survive a reset: they are read before the map is cleared and
		// put back, falling back to 0 only when absent.
		Integer frontPrevRotation = 0;
		if (mSettingValueMap.get(SETTING_FRONT_PREVIEW_ROTATION) != null) {
			frontPrevRotation = (Integer) mSettingValueMap
					.get(SETTING_FRONT_PREVIEW_ROTATION);
		}
		Integer backPrevRotation = 0;
		if (mSettingValueMap.get(SETTING_BACK_PREVIEW_ROTATION) != null) {
			backPrevRotation = (Integer) mSettingValueMap
					.get(SETTING_BACK_PREVIEW_ROTATION);
		}
		Integer backPhotoRotation = 0;
		if (mSettingValueMap.get(SETTING_PHOTO_ROTATION) != null) {
			backPhotoRotation = (Integer) mSettingValueMap
					.get(SETTING_PHOTO_ROTATION);
		}
		Integer frontPhotoRotation = 0;
		if (mSettingValueMap.get(SETTING_FRONT_PHOTO_ROTATION) != null) {
			frontPhotoRotation = (Integer) mSettingValueMap
					.get(SETTING_FRONT_PHOTO_ROTATION);
		}

		mSettingValueMap.clear();
		mSettingValueMap.put(SETTING_PHOTO_MODE, 0);
		mSettingValueMap.put(SETTING_SAVE_RAW_PHOTO, false);
		mSettingValueMap.put(SETTING_RAW_PHOTO_SAVE_SIZE, 0);
		mSettingValueMap.put(SETTING_SOUND, true);
		mSettingValueMap.put(SETTING_POWER_SAVE, true);
		mSettingValueMap.put(SETTING_CAMERA_COMPOSITION, false);
		mSettingValueMap.put(SETTING_AUTO_FOCUS, false);
		mSettingValueMap.put(SETTING_FRONT_PREVIEW_ROTATION, frontPrevRotation);
		mSettingValueMap.put(SETTING_BACK_PREVIEW_ROTATION, backPrevRotation);
		mSettingValueMap.put(SETTING_PHOTO_ROTATION, backPhotoRotation);
		mSettingValueMap.put(SETTING_FRONT_PHOTO_ROTATION, frontPhotoRotation);
		mSettingValueMap.put(SETTING_SCREEN_BRIGHTNESS, true);

		if (mPreferences == null) {
			mPreferences = mContext.getSharedPreferences("Setting",
					Context.MODE_PRIVATE);
		}
		// Tells the next setDefalutPictureSize call to store its chosen default save size.
		mFirstStart = true;
		// 保存更改
		saveSetting();
	}

	private void saveSetting() {
		SharedPreferences.Editor editor = mPreferences.edit();
		// Clearing first leaves the file holding exactly these twelve keys, dropping anything
		// stored under other names.
		editor.clear();
		// These casts unbox, so a key missing from the map throws NullPointerException here.
		editor.putInt(SETTING_PHOTO_MODE,
				(Integer) mSettingValueMap.get(SETTING_PHOTO_MODE));
		editor.putBoolean(SETTING_SAVE_RAW_PHOTO,
				(Boolean) mSettingValueMap.get(SETTING_SAVE_RAW_PHOTO));
		editor.putInt(SETTING_RAW_PHOTO_SAVE_SIZE,
				(Integer) mSettingValueMap.get(SETTING_RAW_PHOTO_SAVE_SIZE));
		editor.putBoolean(SETTING_SOUND,
				(Boolean) mSettingValueMap.get(SETTING_SOUND));
		editor.putBoolean(SETTING_POWER_SAVE,
				(Boolean) mSettingValueMap.get(SETTING_POWER_SAVE));
		editor.putBoolean(SETTING_CAMERA_COMPOSITION,
				(Boolean) mSettingValueMap.get(SETTING_CAMERA_COMPOSITION));
		editor.putBoolean(SETTING_AUTO_FOCUS,
				(Boolean) mSettingValueMap.get(SETTING_AUTO_FOCUS));
		editor.putInt(SETTING_FRONT_PREVIEW_ROTATION,
				(Integer) mSettingValueMap.get(SETTING_FRONT_PREVIEW_ROTATION));
		editor.putInt(SETTING_BACK_PREVIEW_ROTATION,
				(Integer) mSettingValueMap.get(SETTING_BACK_PREVIEW_ROTATION));
		editor.putInt(SETTING_PHOTO_ROTATION,
				(Integer) mSettingValueMap.get(SETTING_PHOTO_ROTATION));
		editor.putInt(SETTING_FRONT_PHOTO_ROTATION,
				(Integer) mSettingValueMap.get(SETTING_FRONT_PHOTO_ROTATION));
		editor.putBoolean(SETTING_SCREEN_BRIGHTNESS,
				(Boolean) mSettingValueMap.get(SETTING_SCREEN_BRIGHTNESS));
		// 保存设置
		editor.commit();
	}

	/**
	 * For a key with no value, all settings except the rotations are reset to defaults and saved
	 * before the lookup is retried; a key outside the default set still returns null after that
	 * reset.
	 */
	public Object getSettings(String key) {
		Object settingValue = mSettingValueMap.get(key);
		if (settingValue == null) {
			// 重置为默认项
			resetDefaultSetting();
			settingValue = mSettingValueMap.get(key);
		}
		return settingValue;
	}

	/**
	 * The value's type must match the cast saveSetting uses for that key, since every call
	 * rewrites all twelve entries.
	 */
	public void setSettings(String key, Object value) {
		mSettingValueMap.remove(key);
		mSettingValueMap.put(key, value);
		// 保存设置项
		saveSetting();
	}

	/**
	 * Orders sizes by pixel area, largest first; areas are multiplied as long so large dimensions
	 * cannot overflow int. E.g. 4000x3000 (12,000,000) sorts before 1920x1080 (2,073,600).
	 */
	public class ComparatorSize implements Comparator<Object> {
		@Override
		public int compare(Object a, Object b) {
			PicSize pcA = (PicSize) a;
			PicSize pcB = (PicSize) b;
			if ((long) pcA.height * pcA.width < (long) pcB.height * pcB.width) {
				return 1;
			} else if ((long) pcA.height * pcA.width == (long) pcB.height
					* pcB.width) {
				return 0;
			} else {
				return -1;
			}
		}
	}
	
	public static class PicSize {
		public int width;
		public int height;

		public PicSize(int w, int h) {
			width = w;
			height = h;
		}
	}

	public void setDefalutPictureSize(int screenWidth, int screenHeight,
			float dstPicRatio) {
		// A zero target ratio means any of 0.75, 0.5625 or 0.6; entries added by earlier calls
		// remain, since the map is only cleared in the fallback below.
		if (dstPicRatio == 0) {
			SHOW_PREVIEW_SIZE_MAP.put(0.75f, 0);
			SHOW_PREVIEW_SIZE_MAP.put(0.5625f, 0);
			SHOW_PREVIEW_SIZE_MAP.put(0.6f, 0);
		} else {
			SHOW_PREVIEW_SIZE_MAP.put(dstPicRatio, 0);
		}

		// Screen width over height is compared with picture height over width, so a 1080x1920
		// screen gives 0.5625 and lines up with a 1920x1080 picture.
		float screenRatio = (float) screenWidth / screenHeight;
		// 支持的预览尺寸
		Map<Float, Integer> previewFloat = new HashMap<Float, Integer>();
		// previewFloat maps each wanted ratio to the first preview index that has it exactly, e.g.
		// 1080/1920 = 0.5625.
		for (int i = 0; i < mPreviewSize.size(); i++) {
			float item = (float) mPreviewSize.get(i).height
					/ mPreviewSize.get(i).width;
			if (!previewFloat.containsKey(item)
					&& SHOW_PREVIEW_SIZE_MAP.containsKey(item)) {
				previewFloat.put(item, i);
			}
		}

		// No preview size matched the requested ratio, so the three standard ratios are used
		// instead.
		if (previewFloat.size() == 0) {
			SHOW_PREVIEW_SIZE_MAP.clear();
			SHOW_PREVIEW_SIZE_MAP.put(0.75f, 0);
			SHOW_PREVIEW_SIZE_MAP.put(0.5625f, 0);
			SHOW_PREVIEW_SIZE_MAP.put(0.6f, 0);
			for (int i = 0; i < mPreviewSize.size(); i++) {
				float item = (float) mPreviewSize.get(i).height
						/ mPreviewSize.get(i).width;
				if (!previewFloat.containsKey(item)
						&& SHOW_PREVIEW_SIZE_MAP.containsKey(item)) {
					previewFloat.put(item, i);
				}
			}
		}

		ComparatorSize comparator = new ComparatorSize();
		// Sorted by area descending, so the downward loops below visit the smallest sizes first.
		Collections.sort(mPictureSize, comparator);

		// 图片尺寸的像素数最大的一个尺寸
		int maxIndex = -1;
		Float maxRatio = 0.0f;
		Float minDist = 1.0f;
		int maxPixel = 0;

		// Stays 0 unless the device property enables it; with 0 the near-match test below can
		// never pass, so maxIndex stays -1 and only exact ratios count.
		float ratioThreshold = 0.0f;
		if (PhoneProperty.instance().isUseEpsilon()) {
			// 比较时 图片尺寸比率和预览比率差值的最小差值
			ratioThreshold = 0.1f;
		}

		// Finds the largest count in rounded megapixels: 4000x3000 gives 12,000,000/10000 = 1200,
		// then (1200+50)/100 = 12; 1920x1080 gives 207, then 2.
		for (int i = mPictureSize.size() - 1; i >= 0; i--) {
			// 所有图片尺寸中的最大像素值（按百万像素取整）
			int pixel = (mPictureSize.get(i).height)
					* (mPictureSize.get(i).width) / 10000;
			pixel = (pixel + 50) / 100;
			if (maxPixel < pixel) {
				maxPixel = pixel;
			}
		}

		// Looks only at sizes with that top megapixel count. An exact ratio match ends the search
		// with maxIndex -1, discarding any near match found so far; otherwise the size closest to
		// a preview ratio within ratioThreshold is kept in maxIndex and maxRatio.
		for (int i = mPictureSize.size() - 1; i >= 0; i--) {
			float imageRatio = (float) mPictureSize.get(i).height
					/ mPictureSize.get(i).width;
			// 当图片尺寸比例在预览尺寸支持的比例范围内时，像素值最高的一个
			int pixel = (mPictureSize.get(i).height)
					* (mPictureSize.get(i).width) / 10000;
			pixel = (pixel + 50) / 100;
			if (maxPixel <= pixel) {
				if (previewFloat.containsKey(imageRatio)) {
					// 有尺寸比例可以直接找到，就可以不在包含其他尺寸
					maxIndex = -1;
					break;
				} else {
					Set<Float> key = previewFloat.keySet();
					Iterator<Float> it = key.iterator();
					while (it.hasNext()) {
						Float f = it.next();
						if ((Math.abs(imageRatio - f) < ratioThreshold)
								&& (Math.abs(imageRatio - f) < minDist)) {
							minDist = Math.abs(imageRatio - f);
							// 找出最小的差值
							maxRatio = f;
							maxIndex = i;
						}
					}
				}
			}
		}
		// 读取需要忽略的图片尺寸
		String ignorePicSize = PhoneProperty.instance().getIgnorePicSize();
		// The ignored size is read as width*height; with no property it stays 0x0, which the area
		// filter below already removes. Non-numeric parts make Integer.valueOf throw
		// NumberFormatException.
		PicSize ignoreItem = new PicSize(0, 0);
		if (ignorePicSize != null && ignorePicSize.length() > 0) {
			String[] sizestrs = ignorePicSize.split("\\*");
			if (sizestrs != null && sizestrs.length == 2) {
				ignoreItem.width = Integer.valueOf(sizestrs[0]);
				ignoreItem.height = Integer.valueOf(sizestrs[1]);
			}
		}

		// Pruning runs from the end, so removing index i never shifts indices still to be visited,
		// which keeps maxIndex pointing at the same size.
		for (int i = mPictureSize.size() - 1; i >= 0; i--) {
			float imageRatio = (float) mPictureSize.get(i).height
					/ mPictureSize.get(i).width;
			// 90w像素以下的尺寸直接过滤掉
			if ((mPictureSize.get(i).height) * (mPictureSize.get(i).width) < MIN_PIXEL) {
				mPictureSize.remove(i);
				continue;
			}
			// Drops pictures narrower than the screen ratio: on a 1080x1920 screen (0.5625), a 0.5
			// picture goes while 0.5625 and 0.75 stay.
			if (screenRatio > imageRatio) {
				// 图片尺寸竖屏小于当前手机比例，过滤掉
				mPictureSize.remove(i);
				continue;
			} else if ((mPictureSize.get(i).height == ignoreItem.height)
					&& (mPictureSize.get(i).width == ignoreItem.width)) {
				mPictureSize.remove(i);
				continue;
			}

			// Compares with the neighbour at i-1, which has an equal or larger area; when both
			// ratios are supported, differ by under 0.1 and round to the same megapixels, the one
			// at i is dropped.
			if (i - 1 >= 0) {
				float f = (float) mPictureSize.get(i).height
						/ mPictureSize.get(i).width;
				int pixel = (mPictureSize.get(i).height)
						* (mPictureSize.get(i).width) / 10000;
				pixel = (pixel + 50) / 100;
				float pref = (float) mPictureSize.get(i - 1).height
						/ mPictureSize.get(i - 1).width;
				int pre_pixel = (mPictureSize.get(i - 1).height)
						* (mPictureSize.get(i - 1).width) / 10000;
				pre_pixel = (pre_pixel + 50) / 100;
				if (previewFloat.containsKey(f) && previewFloat.containsKey(pref)) {
                    // 相同像素值、比例相近的尺寸，去除排在后面的那一个
					if ((Math.abs(pref - f) < 0.1) && pre_pixel == pixel) {
						mPictureSize.remove(i);
						continue;
					}
				}
			}

			// A size survives only with a supported ratio or as the near match; mSizeIndexMap then
			// records the preview index for its own ratio or for maxRatio.
			if (!previewFloat.containsKey(imageRatio) && maxIndex != i) {
				mPictureSize.remove(i);
				continue;
			} else {
				if (maxIndex == i) {
					mSizeIndexMap.put(mPictureSize.get(i),
							previewFloat.get(maxRatio));
				} else {
					mSizeIndexMap.put(mPictureSize.get(i),
							previewFloat.get(imageRatio));
				}
			}
		}

		// 默认保存的图片
		for (int i = mPictureSize.size() - 1; i >= 0; i--) {
			float imageRation = (float) mPictureSize.get(i).height
					/ mPictureSize.get(i).width;
			// A candidate must be within 0.1 of the screen ratio and fill the screen width at full
			// height; the larger area wins, and ties go to the lower index, visited later. E.g. on
			// 1080x1920, 1920x1080 passes because 1920 * 0.5625 = 1080 >= 1080.
			if (Math.abs(imageRation - screenRatio) < 0.1
					&& screenHeight * imageRation >= screenWidth) {
				if (mDefaultPictureIndex != -1) {
					long nPixel = mPictureSize.get(i).width
							* mPictureSize.get(i).height;
					long lPixel = mPictureSize
							.get(mDefaultPictureIndex).width
							* mPictureSize.get(mDefaultPictureIndex).height;
					if (nPixel < lPixel) {
						continue;
					}
				}

				mDefaultPictureIndex = i;
				// Only the first start after a reset persists the index, so a saved choice is
				// otherwise kept.
				if (mFirstStart) {
					// 设置默认保存图片尺寸
					setSettings(SETTING_RAW_PHOTO_SAVE_SIZE, i);
				}
			}
		}

		// On non-adaptive devices with more than two sizes, a first start stores index 1,
		// overriding the index saved above.
		if (!PhoneProperty.instance().isAdaptive()) {
			// 非自适应机型，首次启动时默认选择第二个尺寸
			if ((mPictureSize.size() > 2) && mFirstStart) {
				setSettings(SETTING_RAW_PHOTO_SAVE_SIZE, 1);
			}
		}

		// Cleared so later calls do not overwrite the stored save size.
		mFirstStart = false;
	}
}
