/*
 * Shows a grid of stored avatar images, keeps track of which one the user picked, and runs the
 * flow that adds new ones. Cell 0 is an add button and the other cells show files listed by
 * AvatarProvider. A tap saves the tapped path as the picked avatar and closes the screen, and a
 * long press opens a delete dialog. Adding runs through a dialog to a camera or gallery app and
 * then to AvatarCropActivity, each step returning to onActivityResult under its own request code.
 * The picked path and the temporary camera path live in static fields and are mirrored in the
 * "avatar_prefs" preferences. The camera path is read back from there if the static field is
 * empty.
 */
package com.tencent.zebra.ui.avatar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.camera.Util;
import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBar;
import com.tencent.watermark.PixDpUtil;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.zebra.foundation.widget.StyleableDialog;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.util.loadimage.ImageCache;
import com.tencent.zebra.util.loadimage.ImageFetcher;
import com.tencent.zebra.util.loadimage.RecyclingImageView;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AvatarMgrFragment extends Fragment {

	private static final String TAG = "AvatarMgrFragment";

	public static final String AVATAR_CACHE_DIR = "avatar";

	/**
	 * Request codes let onActivityResult tell which step of the add flow is returning: camera
	 * capture, gallery pick, or crop.
	 */
	public static final int REQ_SYS_AVATAR_CAMERA_CAPTURE = 11;
	public static final int REQ_SYS_AVATAR_GALLERY_PICK = 12;
	public static final int REQ_SYS_AVATAR_TO_CROP = 13;

	public static final String SHARE_PREFS_AVATAR_NAME = "avatar_prefs";

	public static final String KEY_PICK_AVATAR_PATH = "key_picked_avatar_path";
	public static final String KEY_TEMP_AVATAR_PATH = "key_temp_avatar_path";

	/**
	 * Static, so the value is shared by every instance of this fragment; getView compares each
	 * cell's path with it, ignoring case, to decide whether that cell is marked as picked.
	 */
	private static String mPickAvatarPath = null;

	/**
	 * File path the camera app is asked to write its full-size photo to; it is set before the
	 * camera starts and read in handleCaptureBigAvatar.
	 */
	private static String mTempAvatarPath = null;

	public static final String KEY_CROP_IMG_PATH = "key_crop_image_path";
	public static final String KEY_CROP_AVATAR_PATH = "key_crop_avatar_path";
	public static final String KEY_DEL_AVATAR_PATH = "key_del_avatar_path";

	public static final String KEY_IS_IMG_CAPTURE = "key_is_capture_img";

	public static final String FLAG_IS_START_FROM_SETTING_PAGE = "flag_start_from_setting_page";

	/**
	 * The what codes of the messages handled by mHandler; the two report codes are sent with a
	 * delay after a crop returns.
	 */
	public static final int MSG_SHOW_CANNOT_LOAD_TOAST = 110;

	public static final int MSG_REFRESH_AVATAR_VIEW = 111;

	public static final int MSG_REPORT_LOAD_LOCAL = 112;

	public static final int MSG_REPORT_LOAD_CAPTURE = 113;

	private AvatarAdapter mAdapter = null;

	private ImageFetcher mImageFetcher = null;

	/**
	 * Cached child views of one grid cell, stored as the cell view's tag so a recycled view skips
	 * its findViewById lookups.
	 */
	private static class ViewHolder {
		FrameLayout avatarMark;
		RecyclingImageView avatarIcon;
		ImageView avatarPicked;
	}

	/**
	 * Adapter over the avatar file paths; position 0 always draws the add button whatever path
	 * sits there, and the other positions load their image through mImageFetcher.
	 */
	private class AvatarAdapter extends BaseAdapter {
		private static final String TAG = "AvatarAdapter";

		private ArrayList<String> mAvatarFileList = new ArrayList<String>();

		private LayoutInflater mInflater;

		private AvatarMgrFragment mFragment;

		private AbsListView.LayoutParams mParams;

		public AvatarAdapter(AvatarMgrFragment fragment) {
			mFragment = fragment;
			mInflater = LayoutInflater.from(mFragment.getActivity());
			// mItemSize must already be computed when this runs, which is why onCreate sets it
			// before building the adapter; a zero would give cells of zero size.
			if (mParams == null) {
				mParams = new AbsListView.LayoutParams(mItemSize, mItemSize);
			}
			refreshAvatarList();
		}

		/**
		 * The old list is replaced by a copy of AvatarProvider's list, not refilled in place.
		 * Callers must call notifyDataSetChanged afterwards.
		 */
		public void refreshAvatarList() {
			if (mAvatarFileList != null) {
				mAvatarFileList.clear();
				mAvatarFileList = new ArrayList<String>(AvatarProvider.getFileList());
			}
		}

		@Override
		public int getCount() {
			return mAvatarFileList.size();
		}

		@Override
		public Object getItem(int position) {
			return position < mAvatarFileList.size() ? mAvatarFileList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The path is read before the position checks, so position must be inside the list or
			// get throws.
			String path = mAvatarFileList.get(position);

			Logger.d(TAG, "[getView] pos = " + position + ", path = " + path);

			ViewHolder holder = null;
			if (convertView == null) {
				if (mInflater != null) {
					Logger.d(TAG, "[getView] inflate avatar_item");
					convertView = mInflater.inflate(R.layout.avatar_item, null);
					if (mParams != null) {
						convertView.setLayoutParams(mParams);
					} else {
						mParams = new AbsListView.LayoutParams(mItemSize, mItemSize);
						convertView.setLayoutParams(mParams);
					}
					holder = new ViewHolder();
					holder.avatarMark = (FrameLayout) convertView
							.findViewById(R.id.avatar_icon_layout);
					holder.avatarIcon = (RecyclingImageView) convertView
							.findViewById(R.id.avatar_icon);
					holder.avatarPicked = (ImageView) convertView
							.findViewById(R.id.avatar_picked);
					convertView.setTag(holder);
				}
			} else {
				Logger.d(TAG, "[getView] convertView getTag");
				holder = (ViewHolder) convertView.getTag();
			}

			// Position 0 clears the tap overlay and shows the add button, because a recycled view
			// may still carry another cell's image or its picked mark.
			if (position == 0) {
				Logger.d(TAG, "[getView] pos = " + position
						+ " set default take_avatar_btn");
				if (holder != null) {
					holder.avatarMark.setForeground(null);
					holder.avatarIcon.setImageResource(R.drawable.take_avatar_btn);
					holder.avatarPicked.setVisibility(View.INVISIBLE);
				}
			} else {
				if (position < mAvatarFileList.size()) {
					// The foreground overlay is set by onItemClick on a tapped cell; it is cleared
					// here so recycled views don't keep that tint.
					if (holder.avatarMark != null) {
						holder.avatarMark.setForeground(null);
					}
					if (holder != null && holder.avatarIcon != null
							&& holder.avatarPicked != null) {
						boolean needByPicked = false;
						// needByPicked is true only when this cell's path equals the stored picked
						// path, ignoring case; a null picked path leaves every cell unmarked.
						if (mPickAvatarPath != null
								&& mPickAvatarPath.equalsIgnoreCase(path)) {
							needByPicked = true;
						}
						// The fetcher gets both the icon view and the picked mark view, along with
						// the flag, and loads the image asynchronously from its cache or the file.
						if (mImageFetcher != null) {
							mImageFetcher.loadImage(path, holder.avatarIcon,
									holder.avatarPicked, needByPicked);
						}
					}
				}
			}

			return convertView;

		}

	}

	private ActionBar mTitleBar = null;
	private GridView mGridView = null;

	private boolean mStartedFromSettingPage = false;

	private int mScreenWidth = 0;
	private int mItemSize = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "[onCreate] + Begin");

		// The setting-page flag decides what handleCropAvatar does after a crop succeeds: stay
		// here and refresh the grid, or finish the activity.
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			mStartedFromSettingPage = intent.getBooleanExtra(
					FLAG_IS_START_FROM_SETTING_PAGE, false);
		}

		Resources res = getResources();
		int columnNum = res.getInteger(R.integer.avatar_gird_view_columns_num);

		int itemMargin = res
				.getDimensionPixelSize(R.dimen.avatar_grid_horizontal_padding);

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager mgr = getActivity().getWindowManager();
		mgr.getDefaultDisplay().getMetrics(metrics);

		mScreenWidth = metrics.widthPixels;

		// Cell width is the screen width minus one margin per gap, counting both outer edges,
		// split over the columns. For example, 1080 px, 3 columns and a 12 px margin give 12*4 =
		// 48 px and (1080-48)/3 = 344 px. Integer division drops any remainder.
		int totalSpace = itemMargin * (columnNum + 1); // extra space for
														// margin
		mItemSize = (mScreenWidth - totalSpace) / columnNum;

		Logger.d(TAG, "[onCreate] mScreenWidth = " + mScreenWidth
				+ ", totalSpace = " + totalSpace + ", mItemSize = " + mItemSize);

		// The adapter is built here, after mItemSize, because its constructor reads mItemSize for
		// the cell layout params.
		mAdapter = new AvatarAdapter(this);

		// fetch image
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				getActivity(), AVATAR_CACHE_DIR);
		// The memory cache is limited to 5% of the available memory, since the grid only needs
		// thumbnails at the cell size.
		cacheParams.setMemCacheSizePercent(0.05f);

		mImageFetcher = new ImageFetcher(getActivity(), mItemSize);
		mImageFetcher.setLoadingImage(R.drawable.avatar_default);
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(),
				cacheParams);
		mImageFetcher.setImageSize(mItemSize);

		SharedPreferences preferences = getActivity().getSharedPreferences(
				SHARE_PREFS_AVATAR_NAME, Context.MODE_PRIVATE);
		// Both paths are reloaded from preferences on every creation, so the static fields match
		// what was last saved even after the process restarts.
		if (preferences != null) {
			mPickAvatarPath = preferences
					.getString(KEY_PICK_AVATAR_PATH, null);
			mTempAvatarPath = preferences
					.getString(KEY_TEMP_AVATAR_PATH, null);
			Logger.d(TAG, "[onCreate] mPickAvatarPath = " + mPickAvatarPath);
			Logger.d(TAG, "[onCreate] mTempAvatarPath = " + mTempAvatarPath);
		}

		Logger.d(TAG, "[onCreate] + End");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.avatar_manager, container, false);

		mTitleBar = (ActionBar) v.findViewById(R.id.avatar_manager_title_bar);
		if (mTitleBar != null) {
			mTitleBar.setTitle(getResources().getString(
					R.string.avatar_mgr_title));
			mTitleBar
					.setOnActionBarListener(new ActionBar.OnActionBarListener() {
						@Override
						public void onActionBarItemClicked(int position, int id, View v) {
							// The listener only reacts to position -1, which is the back item;
							// other action bar items are ignored.
							if (position == -1) {
								// back to previous activity
								getActivity().finish();
							}
						}
					});
		}

		mGridView = (GridView) v.findViewById(R.id.avatar_manager_grid);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				Logger.d(TAG, "[onItemClick] position = " + position + ", id = "
						+ id);

				// Position 0 opens the add dialog instead of picking; the dialog later calls
				// chooseCameraCapture or chooseGalleryPick on the fragment it finds by tag.
				if (position == 0) {
					// position 0 is the "add avatar" button
					DialogFragment newFragment = MyAvatarDialogFragment
							.newInstance(MyAvatarDialogFragment.TYPE_ADD_AVATAR);
					newFragment.show(getFragmentManager(), "dialog_add");
				} else {
					// do with this pic
					if (mAdapter == null) {
						Logger.e(TAG,
								"[onItemClick] the adapter is null, do return");
						return;
					}
					FrameLayout iconMask = (FrameLayout) view
							.findViewById(R.id.avatar_icon_layout);
					if (iconMask != null) {
						// Tints the tapped cell as feedback before the screen closes; getView
						// clears the tint if the view is reused.
						iconMask.setForeground(new ColorDrawable(getResources().getColor(R.color.avatar_item_foreground_color)));
					}

					// Saving the path updates preferences and the watermark data first, and only
					// then is the activity finished, so the new avatar is in place when the caller
					// resumes.
					String path = (String) mAdapter.getItem(position);
					if (path != null && !TextUtils.isEmpty(path)) {
						updatePickAvatarPath(path);
						getActivity().finish();
					} else {
						Logger.e(TAG,
								"[onItemClick] the mAdapter.getItem is null or path is empty");
					}
				}

			}
		});
		
		// Returning true consumes the long press so the click listener does not also fire and pick
		// the same cell.
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView,View view, int i, long l) {
					Logger.e(TAG, "[onItemLongClick] i = " + i);
					if (mAdapter != null) {
						// Only a non-empty path opens the delete dialog; the path goes into the
						// dialog's arguments so it survives the dialog being recreated.
						String delete_path = (String) mAdapter.getItem(i);
						if (delete_path != null
								&& !TextUtils.isEmpty(delete_path)) {
							Logger.e(TAG, "[onItemLongClick] show delete Dialog, the path = " + delete_path);
							DialogFragment newFragment = MyAvatarDialogFragment
									.newInstance(
											MyAvatarDialogFragment.TYPE_DEL_AVATAR,
											delete_path);
							newFragment.show(getFragmentManager(),
									"dialog_delete");
						}
					}
				return true;
			}
		});

		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {

				// Pause background loading while flinging, otherwise unpause
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.d(TAG, "[onStart] + Begin");

		Logger.d(TAG, "[onStart] + End");
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.d(TAG, "[onResume] + Begin");

		// Undoes the early-exit flag set in onPause so loads can run again, and the redraw
		// repaints the cells with the current picked path.
		mImageFetcher.setExitTasksEarly(false);

		mAdapter.notifyDataSetChanged();

		Logger.d(TAG, "[onResume] + End");
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.d(TAG, "[onPause] + Begin");

		// Unpauses before asking tasks to exit early, so no load is left waiting on a pause while
		// the fragment is away; the cache is flushed after both flags are set.
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);

		mImageFetcher.flushCache();

		Logger.d(TAG, "[onPause] + End");
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.d(TAG, "[onStop] + Begin");

		Logger.d(TAG, "[onStop] + End");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d(TAG, "[onDestroy] + Begin");

		// Clears the memory cache and closes the image cache once the fragment is gone; the
		// fetcher is not used after this.
		if (mImageFetcher != null) {
			mImageFetcher.clearMemCache();
			mImageFetcher.closeCache();
		}

		Logger.d(TAG, "[onDestroy] + End");

	}



	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Logger.d(TAG, "[onSaveInstanceState] + Begin");

		Logger.d(TAG, "[onSaveInstanceState] + Begin");

	}

	public void onViewStateRestored(Bundle savedInstanceState) {
		Logger.d(TAG, "[onViewStateRestored] + Begin");
		Logger.d(TAG, "[onViewStateRestored] + Begin");

	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, final Intent data) {
		Logger.d(TAG, "[onActivityResult] + Begin, requestCode = " + reqCode
				+ ", resultCode = " + resultCode);

		// Each request code is handled only on RESULT_OK; RESULT_CANCELED and any other code are
		// only logged, so a cancelled step leaves the grid and the saved paths as they were.
		switch (reqCode) {
		case REQ_SYS_AVATAR_CAMERA_CAPTURE: {
			switch (resultCode) {
			case Activity.RESULT_OK: {
				Logger.d(TAG,
						"[onActivityResult] REQ_SYS_AVATAR_CAMERA_CAPTURE -> RESULT_OK");
				// The camera result intent is not used, because createCaptureIntent asked the
				// camera app to write the photo to the temporary file.
				handleCaptureBigAvatar();
				break;
			}

			case Activity.RESULT_CANCELED: {
				Logger.d(TAG,
						"[onActivityResult] REQ_SYS_AVATAR_CAMERA_CAPTURE -> RESULT_CANCELED");
				break;
			}
			default:
				break;
			}
			break;
		}

		case REQ_SYS_AVATAR_GALLERY_PICK: {
			switch (resultCode) {
			case Activity.RESULT_OK: {
				Logger.d(TAG,
						"[onActivityResult] REQ_SYS_AVATAR_GALLERY_PICK -> RESULT_OK");
				handlePickAvatar(data);
				break;
			}
			case Activity.RESULT_CANCELED: {
				Logger.d(TAG,
						"[onActivityResult] REQ_SYS_AVATAR_GALLERY_PICK -> RESULT_CANCELED");
				break;
			}
			}
			break;
		}

		case REQ_SYS_AVATAR_TO_CROP: {
			switch (resultCode) {
			case Activity.RESULT_OK: {
				Log.d(TAG,
						"[onActivityResult] REQ_SYS_AVATAR_TO_CROP -> RESULT_OK");
				handleCropAvatar(data);
				break;
			}
			case Activity.RESULT_CANCELED: {
				Log.d(TAG,
						"[onActivityResult] REQ_SYS_AVATAR_TO_CROP -> RESULT_CANCELED");
				break;
			}
			}
			break;
		}
		default:
			break;
		}

		Logger.d(TAG, "[onActivityResult] + End");
	}

	/**
	 * Reads the saved file path and the capture flag from the crop result. A usage report is
	 * queued one second later whether or not a file came back. The path becomes the picked avatar
	 * only if that file exists on disk.
	 */
	private void handleCropAvatar(Intent intent) {
		Logger.d(TAG, "[handleCropAvatar] + Begin");

		if (intent != null) {
			String savePicPath = intent.getStringExtra(KEY_CROP_AVATAR_PATH);
			boolean isCapture = intent.getBooleanExtra(KEY_IS_IMG_CAPTURE,
					false);
			Logger.d(TAG, "[handleCropAvatar] savePicPath = " + savePicPath
					+ ", isCapture = " + isCapture);

			if (isCapture) {
				mHandler.sendEmptyMessageDelayed(MSG_REPORT_LOAD_CAPTURE, 1000);
			} else {
				mHandler.sendEmptyMessageDelayed(MSG_REPORT_LOAD_LOCAL, 1000);
			}
			if (!TextUtils.isEmpty(savePicPath)) {
				File file = new File(savePicPath);
				if (file != null && file.exists()) {
					updatePickAvatarPath(savePicPath);
					// ok to refresh ui
					if (mStartedFromSettingPage) {
						if (mAdapter != null) {
							mAdapter.refreshAvatarList();
							mAdapter.notifyDataSetChanged();
						}
					} else {
						getActivity().finish();
					}
				}
			}
		}
		Logger.d(TAG, "[handleCropAvatar] + End");
	}

	/**
	 * Passes the camera's whole extras bundle, including the "data" bitmap, straight on to the
	 * crop activity under the same crop request code.
	 */
	private void handleCaptureSmallAvatar(Intent data) {
		Log.d(TAG, "[handleCaptureSmallAvatar] + Begin");
		if (data != null && data.getExtras() != null) {
			Bundle extras = data.getExtras();
			Bitmap mAvatarSmallBitmap = (Bitmap) extras.get("data");
			Log.e(TAG,
					"[handleCaptureSmallAvatar] the mAvatarSmallBitmap width = "
							+ mAvatarSmallBitmap.getWidth());
			Intent intent = new Intent(getActivity(), AvatarCropActivity.class);
			intent.putExtras(extras);
			startActivityForResult(intent, REQ_SYS_AVATAR_TO_CROP);
			Log.d(TAG, "[handleCaptureSmallAvatar] + End");
		} else {
			Log.e(TAG,
					"[handleCaptureSmallAvatar] the intent or getData is null");
		}
	}

	private void handleCaptureBigAvatar() {
		Logger.d(TAG, "[handleCaptureBigAvatar] + Begin");

		Logger.d(TAG, "[handleCaptureBigAvatar] mTempAvatarPath = "
				+ mTempAvatarPath);
		// The static field can be empty if the process was restarted while the camera app ran;
		// preferences still hold the path written by chooseCameraCapture.
		if (TextUtils.isEmpty(mTempAvatarPath)) {
			Log.d(TAG,
					"[handleCaptureBigAvatar] mTempAvatarPath is empty, try to read from preferences");
			mTempAvatarPath = readTempAvatarPath();
		}
		Logger.d(TAG, "[handleCaptureBigAvatar] mTempAvatarPath = "
				+ mTempAvatarPath);

		// With no temporary path known, nothing is started and the capture is dropped without any
		// message.
		if (!TextUtils.isEmpty(mTempAvatarPath)) {
			Log.d(TAG, "[handleCaptureBigAvatar] path=" + mTempAvatarPath);
			Intent intent = new Intent(getActivity(), AvatarCropActivity.class);
			intent.putExtra(KEY_CROP_IMG_PATH, mTempAvatarPath);
			intent.putExtra(KEY_IS_IMG_CAPTURE, true);
			startActivityForResult(intent, REQ_SYS_AVATAR_TO_CROP);
		}

		Logger.d(TAG, "[handleCaptureBigAvatar] + End");
	}

	public void handlePickAvatar(Intent intent) {
		Logger.d(TAG, "[handlePickAvatar] + Begin");

		if (intent != null && intent.getData() != null) {
			Uri uri = intent.getData();

			AvatarMgrActivity activity = (AvatarMgrActivity) getActivity();
			// Turns the content URI from the gallery into a file path; an empty result shows the
			// not_find_picture toast and stops there.
			String path = PixDpUtil.IsPhotoGetPath(activity, uri);

			Logger.d(TAG, "[handlePickAvatar] uri.path = " + uri.getPath());
			Logger.d(TAG, "[handlePickAvatar] path = " + path);

			if (TextUtils.isEmpty(path)) {
				Toast.makeText(activity,
						getResources().getString(R.string.not_find_picture),
						Toast.LENGTH_LONG).show();
			} else {
				// The file is only measured, not decoded in full, and a missing size or a zero
				// width or height sends the picture_cannot_used toast through mHandler.
				Util.BitmapSize size = Util.getBitmapSize(path);

				if (size != null && size.height > 0 && size.width > 0) {
					Logger.d(TAG, "[handlePickAvatar] picture height = " + size.height
							+ ", width = " + size.width);
					Logger.d(TAG,
							"[handlePickAvatar] startActivityForResult to AvatarCropActivity");
					Intent startIntent = new Intent(activity,
							AvatarCropActivity.class);
					startIntent.putExtra(KEY_CROP_IMG_PATH, path);
					startActivityForResult(startIntent, REQ_SYS_AVATAR_TO_CROP);
				} else {
					Logger.e(TAG,
							"[handlePickAvatar] cannot load this picture,decode failed");
					mHandler.sendEmptyMessage(MSG_SHOW_CANNOT_LOAD_TOAST);
				}
			}
			Logger.d(TAG, "[handlePickAvatar] + End");
		} else {
			Logger.e(TAG, "[handlePickAvatar] intent is null, do return");
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void updatePickAvatarPath(String avatarPath) {
		Log.d(TAG, "[updatePickAvatarPath] + Begin");

		// An empty or null path is ignored. Otherwise the same path is written to four places: the
		// static field, DataManager's "avatar" entry, the two watermark keys, and preferences.
		if (!TextUtils.isEmpty(avatarPath)) {
			mPickAvatarPath = avatarPath;
			DataManager.getInstance().saveSpecifiedPersonalInfo("avatar",
					avatarPath);
			WaterMarkDictionary.getInstance().updateLogicData(
					"profileAvatar",
					avatarPath);
			WaterMarkDictionary.getInstance().updateLogicData(
					"profileAvatarCircle",
					avatarPath);
			SharedPreferences sharedPreferences = getActivity()
					.getSharedPreferences(SHARE_PREFS_AVATAR_NAME,
							Context.MODE_PRIVATE);
			Editor pEdit = sharedPreferences.edit();
			pEdit.putString(KEY_PICK_AVATAR_PATH, avatarPath);
			// apply writes to disk asynchronously and exists only from Gingerbread (API 9). Older
			// systems fall back to commit, which writes synchronously on this thread.
			if (com.tencent.zebra.util.Util.hasGingerbread()) {
				pEdit.apply();
			} else {
				pEdit.commit();
			}
		}
		Log.d(TAG, "[updatePickAvatarPath] + End");
	}

	/**
	 * Returns null when no avatar has been picked yet.
	 */
	public String readPickAvatarPath() {
		String pickPath = null;
		SharedPreferences preferences = getActivity().getSharedPreferences(
				SHARE_PREFS_AVATAR_NAME, Context.MODE_PRIVATE);
		pickPath = preferences.getString(KEY_PICK_AVATAR_PATH, null);
		return pickPath;
	}

	/**
	 * Removes only the saved preference; the static mPickAvatarPath keeps its value until the next
	 * onCreate reloads it.
	 */
	public void removePickAvatarPath() {
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences(SHARE_PREFS_AVATAR_NAME,
						Context.MODE_PRIVATE);
		Editor pEdit = sharedPreferences.edit();
		pEdit.remove(KEY_PICK_AVATAR_PATH);
		if (com.tencent.zebra.util.Util.hasGingerbread()) {
			pEdit.apply();
		} else {
			pEdit.commit();
		}
	}

	/**
	 * Ignores empty paths; otherwise keeps the static field and preferences in step so
	 * handleCaptureBigAvatar can recover the path after a process restart.
	 */
	public void updateTempAvatarPath(String avatarPath) {
		if (!TextUtils.isEmpty(avatarPath)) {
			mTempAvatarPath = avatarPath;
			SharedPreferences sharedPreferences = getActivity()
					.getSharedPreferences(SHARE_PREFS_AVATAR_NAME,
							Context.MODE_PRIVATE);
			Editor pEdit = sharedPreferences.edit();
			pEdit.putString(KEY_TEMP_AVATAR_PATH, avatarPath);
			if (com.tencent.zebra.util.Util.hasGingerbread()) {
				pEdit.apply();
			} else {
				pEdit.commit();
			}
		}
	}

	public String readTempAvatarPath() {
		String pickPath = null;
		SharedPreferences preferences = getActivity().getSharedPreferences(
				SHARE_PREFS_AVATAR_NAME, Context.MODE_PRIVATE);
		pickPath = preferences.getString(KEY_TEMP_AVATAR_PATH, null);
		return pickPath;
	}

	/**
	 * With EXTRA_OUTPUT the camera app saves a full-size image to the given file instead of
	 * returning a thumbnail; a null file leaves the extra out.
	 */
	private Intent createCaptureIntent(File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		if (file != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		}

		return intent;
	}

	public void chooseCameraCapture() {
		List<Intent> targetedCaptureIntents = new ArrayList<Intent>();

		// record the tmp file
		try {
			// The temporary file path is created and saved before any camera app launches, so it
			// can be found again when the result arrives.
			mTempAvatarPath = Util.setUpAvatarFile(true);
			Logger.e(TAG, "[chooseCameraCapture] mTempAvatarPath = "
					+ mTempAvatarPath);
			updateTempAvatarPath(mTempAvatarPath);
		} catch (IOException e) {
			e.printStackTrace();
		}

		PackageManager packageManager = getActivity().getPackageManager();

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		File mCaptureTempFile = new File(mTempAvatarPath);
		// The chooser is built only when more than one activity matches; a single match or none
		// shows the choose_takephoto_app_noexist toast instead.
		if (list != null && list.size() > 1) {
			for (ResolveInfo info : list) {
				Intent targetedCapture = createCaptureIntent(mCaptureTempFile);
				// This app's own package is skipped, so only other camera apps are offered, each
				// with its own copy of the capture intent.
				if (!info.activityInfo.packageName
						.equalsIgnoreCase(getActivity().getPackageName())) {
					targetedCapture.setPackage(info.activityInfo.packageName);
					targetedCaptureIntents.add(targetedCapture);
				}
			}
			// The first targeted intent becomes the chooser's base and the rest go into
			// EXTRA_INITIAL_INTENTS. For example, three matches where one is this app give two
			// targets: one base and one extra.
			Intent chooseIntent = Intent.createChooser(
					targetedCaptureIntents.remove(0),
					getResources().getString(R.string.choose_takephoto_app));
			chooseIntent
					.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedCaptureIntents
							.toArray(new Parcelable[] {}));
			startActivityForResult(chooseIntent, REQ_SYS_AVATAR_CAMERA_CAPTURE);
		} else {
			Logger.e(TAG, "[onItemClick] no matching intent");
			Toast.makeText(getActivity(),
					getResources().getString(R.string.choose_takephoto_app_noexist),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void chooseGalleryPick() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent = Intent.createChooser(intent, getResources().getString(R.string.choose_picture));
		startActivityForResult(intent, REQ_SYS_AVATAR_GALLERY_PICK);
	}

	/**
	 * Bottom sheet dialog that either offers the two ways to add an avatar or confirms deleting
	 * one, depending on the type stored in its arguments.
	 */
	public static class MyAvatarDialogFragment extends DialogFragment {

		public static final int TYPE_ADD_AVATAR = 0;
		public static final int TYPE_DEL_AVATAR = 1;

		private static final String TAG_DAILOG_TYPE = "type";

		/**
		 * The type is kept in the arguments, not a field, so the system can recreate the dialog
		 * with the same content.
		 */
		public static MyAvatarDialogFragment newInstance(int type) {
			MyAvatarDialogFragment frag = new MyAvatarDialogFragment();
			Bundle args = new Bundle();
			args.putInt(TAG_DAILOG_TYPE, type);
			frag.setArguments(args);
			return frag;
		}

		public static MyAvatarDialogFragment newInstance(int type,
				String delPath) {
			MyAvatarDialogFragment frag = new MyAvatarDialogFragment();
			Bundle args = new Bundle();
			args.putInt(TAG_DAILOG_TYPE, type);
			args.putString(KEY_DEL_AVATAR_PATH, delPath);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = null;
			// The owning fragment is looked up by the tag "AvatarMgrActivity"; the add buttons do
			// nothing if that lookup returns null.
			final AvatarMgrFragment fragment = (AvatarMgrFragment) getActivity()
					.getSupportFragmentManager().findFragmentByTag(
							"AvatarMgrActivity");

			int dType = getArguments().getInt(TAG_DAILOG_TYPE);

			if (dType == TYPE_ADD_AVATAR) {
				StyleableDialog mDialog = new StyleableDialog(getActivity(),
						258);
				View contentView = LayoutInflater.from(getActivity()).inflate(
						R.layout.dialog_bottom_up_three_row, null);
				mDialog.addContentView(contentView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				mDialog.getWindow().setWindowAnimations(R.style.animBottomInAndOut);

				// Row mapping in the three-row layout: third row is the camera, second row is the
				// gallery, first row is cancel.
				final Button addByCameraBtn = (Button) contentView
						.findViewById(R.id.btn_third_row);
				final Button addByGalleryBtn = (Button) contentView
						.findViewById(R.id.btn_second_row);
				final Button cancelBtn = (Button) contentView
						.findViewById(R.id.btn_first_row);

				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dismiss();
					}
				});
				
				addByCameraBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The dialog is dismissed before the camera or gallery flow starts, so it
						// is not left over the next screen.
						dismiss();
						if (fragment != null) {
							fragment.chooseCameraCapture();
						}
					}
				});
				addByGalleryBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dismiss();
						if (fragment != null) {
							fragment.chooseGalleryPick();
						}
					}
				});
				dialog = mDialog;

			} else if (dType == TYPE_DEL_AVATAR) {

				// Read from the arguments that newInstance(type, delPath) set, so the long-pressed
				// path reaches the delete button.
				final String path = getArguments().getString(KEY_DEL_AVATAR_PATH);

				StyleableDialog mDialog = new StyleableDialog(getActivity(),
						258);
				View contentView = LayoutInflater.from(getActivity()).inflate(
						R.layout.dialog_bottom_up_two_row, null);
				mDialog.addContentView(contentView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				mDialog.getWindow().setWindowAnimations(R.style.animBottomInAndOut);

				final Button cancelBtn = (Button) contentView
						.findViewById(R.id.btn_first_row);
				final Button deleteBtn = (Button) contentView
						.findViewById(R.id.btn_second_row);

				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dismiss();
					}
				});
				
				// The dialog is dismissed first, then the file deletion is handed to the
				// fragment's background thread.
				deleteBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dismiss();
						fragment.deleteAvatarIcon(path);
					}
				});
				dialog = mDialog;
			}
			return dialog;
		}
	}

	/**
	 * Deletion runs off the main thread. The list reload, done only when deletion succeeds, and the
	 * redraw are posted to mHandler so that they run on the main thread.
	 */
	public void deleteAvatarIcon(final String path) {
		Logger.i(TAG, "[deleteAvatarIcon] + Begin, path = " + path);
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isDeleted = AvatarProvider.deleteAvatarFile(AvatarMgrFragment.this,
								path);
				Logger.i(TAG, "[deleteAvatarIcon] isDeleted =" + isDeleted);
				// Posting the reload and then sending the refresh message puts both on the same
				// queue in that order, so the list is replaced before notifyDataSetChanged runs.
				if (mAdapter != null && isDeleted) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mAdapter.refreshAvatarList();
						}
					});
				}
				// The refresh message is sent even when nothing was deleted; the grid is then
				// redrawn with the same list.
				if (mHandler != null) {
					mHandler.sendEmptyMessage(MSG_REFRESH_AVATAR_VIEW);
				}
			}
		}).start();
		Logger.i(TAG, "[deleteAvatarIcon] + End");
	}

	/**
	 * Created when the fragment object is constructed, so the Handler uses that thread's Looper.
	 * Messages sent from the delete thread or with a delay are handled there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_CANNOT_LOAD_TOAST: {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.picture_cannot_used),
						Toast.LENGTH_LONG).show();
				break;
			}

			case MSG_REFRESH_AVATAR_VIEW: {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			}

			case MSG_REPORT_LOAD_LOCAL: {
				Logger.d(TAG,
						"[mHandler][handleMessage] MSG_REPORT_LOAD_LOCAL");
				ReportInfo info = ReportInfo.create(
						4, 80);
				DataReport.getInstance().report(info);
				break;
			}

			case MSG_REPORT_LOAD_CAPTURE: {
				Logger.d(TAG,
						"[mHandler][handleMessage] MSG_REPORT_LOAD_CAPTURE");
				ReportInfo info = ReportInfo.create(
						4, 81);
				DataReport.getInstance().report(info);
				break;
			}
			}
		}
	};

}
