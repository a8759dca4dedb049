/*
 * Settings page with four groups of toggle buttons that pick, by child position, a rotation in
 * multiples of 90 degrees for the front and back camera and their captured photos, stored through
 * GlobalConfig. onResume reads each stored angle, reduces it to a child index, checks that button
 * and keeps the index in a field. Each tap writes the tapped button's index times 90 straight to
 * GlobalConfig. When the action bar closes the screen, isRotationChanged compares the stored
 * settings with the indexes taken at the last resume.
 */
package com.tencent.zebra.ui.settings;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.tencent.LL.BackPressHandler;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBar;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.util.GlobalConfig;

public class SettingCameraRotationActivity extends Activity
{
	private static final String TAG = "SettingCameraRotationActivity";
	/**
	 * Child indexes read from GlobalConfig in onResume, kept as the baseline that
	 * isRotationChanged compares against.
	 */
	int frontRotation = 0;
	int frontPreviewRotation = 0;
	int backRotation = 0;
	int backPreviewRotation = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (!DataManager.getInstance().isSingletonLegal())
		{
			Logger.d(TAG, "singleton is illegal, finish this activity:" + this.getClass().getName());
			setResult(RESULT_CANCELED);
			finish();
		}

		setContentView(R.layout.layout_setting_camera_rotation);
		init();
	}

	private void init()
	{
		Logger.d(TAG, "Camera Rotation");

		ActionBar actionBar = (ActionBar) findViewById(R.id.id_action_bar);
		actionBar.setOnActionListener(new ActionBar.OnActionListener()
		{
			@Override
			public void onAction(int start, int end, View view)
			{
				if (end == -1)
				{
					if (isRotationChanged())
					{
						Logger.d("photo rotation changed");
					}
					finish();

					if (Build.VERSION.SDK_INT >= 5)
					{
						overridePendingTransition(R.anim.fade_in, R.anim.right_out_without_alpha);
					}
				}
			}
		});

		RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// ToggleButtons are not radio buttons, so the group does not uncheck siblings by
				// itself. This listener checks only the button whose id matches and unchecks the
				// rest.
				for (int i = 0; i < group.getChildCount(); i++)
				{
					ToggleButton btn = (ToggleButton) group.getChildAt(i);
					btn.setChecked(btn.getId() == checkedId);
				}
			}
		};

		View.OnClickListener clickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				RadioGroup rg = (RadioGroup) v.getParent();
				// Checking 0 first makes the next check differ from the group's current id. The
				// listener above then runs even when the tapped button was already selected, and
				// it re-checks that button after the click toggled it off.
				rg.check(0);
				rg.check(v.getId());
				ToggleButton button = (ToggleButton) v;
				Logger.d(TAG, "Camera Rotation: " + button.getTextOn());
				switch (rg.getId())
				{
					case R.id.setting_camera_rotation_front:
						Logger.d(TAG, "Front Camera");
						// The angle is the button's position in its group times 90; for example,
						// the third child saves 180.
						GlobalConfig.setFrontCameraRotate(rg.indexOfChild(v) * 90);
						break;
					case R.id.setting_camera_rotation_front_preview:
						Logger.d(TAG, "Front Camera Preview");
						GlobalConfig.setCaptureFrontPhotoRotate(rg.indexOfChild(v) * 90);
						break;
					case R.id.setting_camera_rotation_back:
						Logger.d(TAG, "Back Camera");
						GlobalConfig.setBackCameraRotate(rg.indexOfChild(v) * 90);
						break;
					case R.id.setting_camera_rotation_back_preview:
						Logger.d(TAG, "Back Camera Preview");
						GlobalConfig.setCaptureBackPhotoRotate(rg.indexOfChild(v) * 90);
						break;
					default:
						Logger.e(TAG, "Should not come here!");
						break;
				}
			}
		};

		int[] ids = new int[] { R.id.setting_camera_rotation_front, R.id.setting_camera_rotation_front_preview, R.id.setting_camera_rotation_back,
				R.id.setting_camera_rotation_back_preview };
		RadioGroup radioGroup;
		for (int id : ids)
		{
			radioGroup = (RadioGroup) findViewById(id);
			radioGroup.setOnCheckedChangeListener(checkedChangeListener);
			for (int i = 0; i < radioGroup.getChildCount(); i++)
			{
				((ToggleButton) radioGroup.getChildAt(i)).setOnClickListener(clickListener);
			}
		}
	}

	private boolean isRotationChanged()
	{
		// % 360 / 90 turns a stored angle into a child index (450 → 90 → 1), the same way onResume
		// chose the checked button.
		boolean isFrontRotationChanged = GlobalConfig.getFrontCameraRotate() % 360 / 90 != frontRotation;
		boolean isFrontPreviewRotationChanged = GlobalConfig.getCaptureFrontPhotoRotate() % 360 / 90 != frontPreviewRotation;
		boolean isBackRotationChanged = GlobalConfig.getBackCameraRotate() % 360 / 90 != backRotation;
		boolean isBackPreviewRotationChanged = GlobalConfig.getCaptureBackPhotoRotate() % 360 / 90 != backPreviewRotation;

		return isFrontRotationChanged || isFrontPreviewRotationChanged || isBackRotationChanged || isBackPreviewRotationChanged;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		RadioGroup radioGroup;
		frontRotation = GlobalConfig.getFrontCameraRotate() % 360 / 90;
		radioGroup = (RadioGroup) findViewById(R.id.setting_camera_rotation_front);
		// getChildAt must find a child at the computed index, so each group needs a button for
		// every index a stored angle can reduce to.
		radioGroup.check(radioGroup.getChildAt(frontRotation).getId());
		{
			frontPreviewRotation = GlobalConfig.getCaptureFrontPhotoRotate() % 360 / 90;
			radioGroup = (RadioGroup) findViewById(R.id.setting_camera_rotation_front_preview);
			radioGroup.check(radioGroup.getChildAt(frontPreviewRotation).getId());
		}
		backRotation = GlobalConfig.getBackCameraRotate() % 360 / 90;
		radioGroup = (RadioGroup) findViewById(R.id.setting_camera_rotation_back);
		radioGroup.check(radioGroup.getChildAt(backRotation).getId());
		{
			backPreviewRotation = GlobalConfig.getCaptureBackPhotoRotate() % 360 / 90;
			radioGroup = (RadioGroup) findViewById(R.id.setting_camera_rotation_back_preview);
			radioGroup.check(radioGroup.getChildAt(backPreviewRotation).getId());
		}
	}

	@Override
	public void onBackPressed()
	{
		BackPressHandler.handle(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}
}
