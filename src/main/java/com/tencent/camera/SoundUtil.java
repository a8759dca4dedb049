/*
 * Plays short sound resources through one shared SoundPool, reached through a lazily created
 * single instance. Each resource is loaded into the pool on its first play, and the pool's sound
 * id is cached by resource id so that later plays reuse it; a focus result picks one of two raw
 * resources.
 */
package com.tencent.camera;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.tencent.ibg.camera.R;
import com.tencent.zebra.util.GlobalConfig;

import java.util.HashMap;

public class SoundUtil {
	private static final String TAG = "SoundUtil";
	private Context mContext;
	private static SoundUtil mSoundUtil = null;
	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap;

	/**
	 * Requires the Context be non-null.
	 * 
	 * @param context
	 */

	public static SoundUtil instance(Context context) {
		if (mSoundUtil == null) {
			// Keeping the application context rather than the caller's context means the shared
			// instance holds no reference to a particular activity.
			mSoundUtil = new SoundUtil(context.getApplicationContext());
		}
		return mSoundUtil;
	}

	private SoundUtil(Context context) {
		this.mContext = context;
		mSoundPoolMap = new HashMap<Integer, Integer>();
		// Up to 3 sounds can play at once, on the music stream.
		mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0); // 初始化
	}

	public void playFocusSound(boolean success) {
		if (success) {
			playResSound(R.raw.focus_success);
		}
		else {
			playResSound(R.raw.focus_failed);
		}
	}
	
	public void playFocusing() {
	}

	public void playResSound(int resId) {
		// Silent code 1 suppresses all sounds.
		if (GlobalConfig.getSilentCode() == 1)
			return;
		
		Integer id = mSoundPoolMap.get(new Integer(resId));
		if (id == null) {
			try {
				id = mSoundPool.load(mContext, resId, 1);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// The id is still null only when load threw; nothing is cached in that case, so the
			// next call tries to load again.
			if (id == null) {
				return;
			}
			mSoundPoolMap.put(new Integer(resId), id);
		}

		mSoundPool.play(id, 1, 1, 0, 0, 1);
	}
}
