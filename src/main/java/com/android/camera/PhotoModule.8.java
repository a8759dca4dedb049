package com.android.camera;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import com.android.camera.ui.PreviewSurfaceView;
import com.android.camera_sdk.CameraManager;
import com.android.camera_sdk.PhotoModuleRender;
import com.tencent.camera.CameraEventListener;
import com.tencent.camera.RoundProgressBar;
import com.tencent.common_sdk.LogUtil;
import com.tencent.watermark.FilePathResolver;
import com.tencent.watermark.WaterMarkManager;
import com.tencent.watermark.util.RectUtil;
import com.tencent.zebra.logic.face.LogicManager;
import com.tencent.zebra.logic.mgr.AppManager;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.zebra.util.qqface.QQFace;
import com.tencent.zebra.util.qqface.QQFaceInfo;
import com.tencent.zebra.util.qqface.QQFaceNode;
import java.util.Set;

@TargetApi(9)
public abstract class PhotoModule implements
    Camera.PreviewCallback, SensorEventListener, SurfaceHolder.Callback,
    View.OnClickListener, CameraModule, CameraPreference.OnPreferenceChangedListener,FocusOverlayManager.Listener,
    LocationManager.Listener, PreviewFrameLayout.OnSizeChangedListener,PreviewGestures.Listener,
    ShutterButton.OnShutterButtonListener, CameraManager.StartPreviewCallback, PhotoModuleRender.PhotoModuleRenderListener,
    RoundProgressBar.ProgressListener, CameraEventListener.CameraEventCallback {
	public long autoFocusTime;
	int cameraId2;
	int cameraId3;
	int cameraState2 = 0;
	public long focusStartTime;
	FaceDetectThread faceDetectThread;
	int focusMode;
	public long lastFocusTime;
	public long captureStartTime;
	private int focusState = 0;
	/**
	 * This is static, so the time of the last completed detection is shared by all instances.
	 */
	static long lastFaceDetectTime;
	int mDisplayOrientation;
	boolean paused;
	private int lastOrientation = 0;
	CameraActivity activity;
	private Bitmap thumbnail;
	public boolean allowCapture = false;
	public boolean enabled = true;
	Camera.Parameters cameraParameters;
	Camera.Parameters cameraParameters2;
	PreviewSurfaceView mPreviewSurface;

	/**
	 * This holds one capture's image, either as a bitmap or as bytes, together with its metadata
	 * and a completion callback.
	 */
	private static class SaveRequest {
		Bitmap bitmap;
		byte[] data;
		Uri uri;
		String title;
		Location location;
		int width, height;
		int orientation;
		Runnable callback;
	}

	/**
	 * Camera.AutoFocusMoveCallback exists only from API level 16.
	 */
	@TargetApi(16)
	private final class FocusMoveCallback implements Camera.AutoFocusMoveCallback {
		@Override
		public void onAutoFocusMoving(boolean moving, Camera camera) {
			focusManager.onAutoFocusMoving(moving);
		}
	}

	private final class FocusResultCallback implements Camera.AutoFocusCallback {
		@Override
		public void onAutoFocus(boolean focused, Camera camera) {
			// Results that arrive while paused are dropped, and no state change is made.
			if (paused) {
				return;
			}
			autoFocusTime = System.currentTimeMillis() - autoFocusStartTime;
			LogUtil.i("TencentModule", "mAutoFocusTime = " + autoFocusTime + "ms");
			// A focus result that arrives within 500 ms is not delivered now. It is posted as
			// message 28 after 1500 ms, with arg1 set to 1 for focused and 0 otherwise.
			if (autoFocusTime < 500L) {
				// Focus finished too quickly: report the result later
				Message message = new Message();
				message.what = 28;
				message.arg1 = focused ? 1 : 0;
				mainHandler.sendMessageDelayed(message, 1500L);
			} else {
				// A slower focus result overrides any delayed quick result still queued, so only
				// one result reaches focusManager.
				if (mainHandler.hasMessages(28)) {
					mainHandler.removeMessages(28);
				}
				setCameraState(1);
				focusManager.onAutoFocus(focused, shutterButton.isPressed());
			}
		}
	}

	private class JobThread extends HandlerThread {
		private Handler jobHandler;

		public JobThread() {
			super("jobThread");
			start();
		}

		@Override
		protected void onLooperPrepared() {
			// Built in onLooperPrepared so the no-argument Handler binds to this thread's looper.
			// jobHandler is null until that runs.
			this.jobHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Logger.debug("TencentModule",
							"JobThread -> handleMessage(), msg.what = "
									+ msg.what);
					switch (msg.what) {
					case 0:
						byte data[] = (byte[]) msg.obj;
						// Message 0 carries JPEG bytes in obj. They are written under a freshly
						// generated file name.
						PhotoModule.this.saveJpeg(data, PhotoModule.getJpegFileName());
						break;
					}
				}
			};
		}
	}
	class FaceDetectThread extends HandlerThread {
		Handler handler;
		boolean running;

		/**
		 * Unlike JobThread, this thread is not started here. handler stays null until it is
		 * started and its looper is prepared.
		 */
		public FaceDetectThread() {
			super("faceDetectorThread");
		}

		@Override
		protected void onLooperPrepared() {
			this.handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					AppManager.getInstance();
					int orient = Util.getJpegOrientation(cameraId2, focusState);
					float facePicScale = 0f;
					String configure = WaterMarkManager.getInstance().getCurrentType();
					Logger.debug("TencentModule",
							"FaceDetectorThread -> handleMessage(), jpeg orient = "
									+ orient);
					switch (msg.what) {
					default:
						break;
					case 0: {
						Logger.debug("TencentModule",
								"FaceDetectorThread -> handleMessage(), msg.what = MSG_FACE_DETECT");
						// Frames are ignored in video mode or once running is false.
						if ((activity.isVideoMode()) || !running) {
							break;
						}
						recyclePendingBitmap();
						byte data[] = (byte[]) msg.obj;
						if (data == null || data.length <= 0) {
							Logger.error("TencentModule",
									"MSG_FACE_DETECT data is null");
							break;
						}

						int width = cameraParameters.getPreviewSize().width;
						int height = cameraParameters.getPreviewSize().height;
						Logger.debug("TencentModule", "MSG_FACE_DETECT preview width = "
								+ width + ", height = " + height);
						try {
							// The ARGB_8888 frame bitmap is reused across frames. It is only
							// reallocated, with the old one recycled, when the preview size
							// changes.
							if (thumbnail == null
									|| thumbnail.getWidth() != width
									|| thumbnail.getHeight() != height) {
								if (thumbnail != null
										&& !thumbnail.isRecycled())
									thumbnail.recycle();
								Logger
										.debug("TencentModule",
												(new StringBuilder())
														.append("MSG_FACE_DETECT create bitmap with width = ")
														.append(width)
														.append(", height = ")
														.append(height)
														.toString());
								thumbnail = Bitmap.createBitmap(width, height,
										Bitmap.Config.ARGB_8888);
							}
							QQFace.YUV2Bitmap(data, thumbnail);
						} catch (Exception e) {
							Log.e("org.opencv.samples.puzzle15",
									(new StringBuilder())
											.append("Utils.matToBitmap() throws an exception: ")
											.append(e.getMessage()).toString());
							// A conversion failure skips this frame. The face count, face nodes
							// and lastFaceDetectTime are left unchanged.
							break;
						}
						float scale;
						int scaleWidth;
						int scaleHeight;
						// Detection runs on a quarter-size copy. For example, a 1280x720 preview
						// is scaled to 320x180.
						scale = 4F;
						scaleWidth = (int) ((float) thumbnail.getWidth() / scale);
						scaleHeight = (int) ((float) thumbnail.getHeight() / scale);
						Logger
								.debug("TencentModule",
										(new StringBuilder())
												.append("MSG_FACE_DETECT source bitmap = ")
												.append(thumbnail)
												.append(", source bitmap.width = ")
												.append(thumbnail.getWidth())
												.append(", height = ")
												.append(thumbnail.getHeight())
												.toString());
						Logger
								.debug("TencentModule",
										(new StringBuilder())
												.append("MSG_FACE_DETECT request parameter: scale rate = ")
												.append(scale)
												.append(", scale width = ")
												.append(scaleWidth)
												.append(", scale height = ")
												.append(scaleHeight).toString());
						Bitmap dstBitmap = Bitmap.createScaledBitmap(thumbnail,
								scaleWidth, scaleHeight, false);
						Logger
								.debug("TencentModule",
										(new StringBuilder())
												.append("MSG_FACE_DETECT after scale, dstBitmap = ")
												.append(dstBitmap)
												.append(", dstBitmap width = ")
												.append(dstBitmap.getWidth())
												.append(", dstBitmap height = ")
												.append(dstBitmap.getHeight())
												.toString());
						Bitmap dstBitmapRotated;
						if (orient == 0)
							dstBitmapRotated = dstBitmap;
						else {
							dstBitmapRotated = FilePathResolver.rotateBitmap(dstBitmap,
									orient);
							// The unrotated copy is recycled here only when rotation made a new
							// bitmap. When orient is 0, the same bitmap is recycled after
							// detection instead.
							if (dstBitmap != null && !dstBitmap.isRecycled())
								dstBitmap.recycle();
						}
						int w = dstBitmapRotated.getWidth();
						int h = dstBitmapRotated.getHeight();
						boolean isDetectBigFace = true;
						// For the faceTwin watermark type, detection is not limited to the big
						// face.
						if ("faceTwin".equals(configure))
							isDetectBigFace = false;
						Logger.debug("TencentModule",
								(new StringBuilder())
										.append("MSG_FACE_DETECT isDetectBigFace = ")
										.append(isDetectBigFace).toString());
						QQFaceNode faceNodes[] = QQFace.DetectFace(
								dstBitmapRotated, isDetectBigFace);
						if (dstBitmapRotated != null
								&& !dstBitmapRotated.isRecycled()) {
							Logger
									.debug("TencentModule",
											(new StringBuilder())
													.append("MSG_FACE_DETECT recycle bitmap = ")
													.append(dstBitmapRotated)
													.toString());
							dstBitmapRotated.recycle();
						}
						int previewWidth = mPreviewSurface.getWidth();
						int previewHeight = mPreviewSurface.getHeight();
						// When orient is 0, the axes are crossed: surface width is divided by
						// bitmap height. For example, a 1080x1920 surface and a 320x180 bitmap
						// give scaleW = 1080/180 = 6 and scaleH = 1920/320 = 6.
						float scaleW = 1.0F * previewWidth / (orient == 0 ? h : w);
						float scaleH = 1.0F * previewHeight / (orient == 0 ? w : h);
						Logger
								.debug("TencentModule",
										(new StringBuilder())
												.append("MSG_FACE_DETECT scaleW = ")
												.append(scaleW)
												.append(", scaleH = ")
												.append(scaleH)
												.append(", preview w = ")
												.append(previewWidth)
												.append(", preview h = ")
												.append(previewHeight)
												.append(", dst width = ")
												.append(dstBitmapRotated.getWidth())
												.append(", dst height = ")
												.append(dstBitmapRotated.getHeight()).toString());
						Logger
								.debug("TencentModule",
										(new StringBuilder())
												.append("MSG_FACE_DETECT camera preview size: [")
												.append(width)
												.append(", ")
												.append(height)
												.append("], preview surface view size: [")
												.append(previewWidth)
												.append(", ")
												.append(previewHeight)
												.append("], scaleW = ")
												.append(scaleW)
												.append(", scaleH = ")
												.append(scaleH).toString());
						boolean isFrontCamera = Util.isFrontCamera(cameraId2);
						Logger.debug("TencentModule",
								(new StringBuilder())
										.append("MSG_FACE_DETECT isFrontCamera = ")
										.append(isFrontCamera).toString());
						// Null and empty results both count as zero faces.
						int faceCount = (faceNodes != null)
								&& (faceNodes.length != 0) ? faceNodes.length
								: 0;
						LogicManager.getInstance().setFaceCount(faceCount);
						if (faceNodes != null) {
							QQFaceNode node[] = faceNodes;
							int count = node.length;
							for (int j = 0; j < count; j++) {
								QQFaceNode fn = node[j];
								// Order matters: each node is first scaled to surface pixels, then
								// rotated for a 90 or 270 device orientation, then mirrored for
								// the front camera.
								fn.scale(scaleW, scaleH);
								if (lastOrientation == 270
										|| lastOrientation == 90) {
									int bounds[] = new int[4];
									bounds[0] = fn.x;
									bounds[1] = fn.y;
									bounds[2] = fn.w;
									bounds[3] = fn.h;
									bounds = RectUtil.rotateRect(
											bounds, previewWidth,
											previewHeight, lastOrientation);
									fn.x = bounds[0];
									fn.y = bounds[1];
									fn.w = bounds[2];
									fn.h = bounds[3];
								}
								if (!isFrontCamera)
									continue;
								// The front camera preview is mirrored
								switch (orient) {
								case 0:
									Logger
											.debug("TencentModule",
													(new StringBuilder())
															.append("MSG_FACE_DETECT old y = ")
															.append(fn.y
																	+ fn.h)
															.toString());
									int _tmp1 = previewHeight;
									// This mirrors about the horizontal centre line. With
									// previewHeight 1920, y 100 and h 200, the new y is 960 + (960
									// - 300) = 1620, which is the height minus the old bottom
									// edge. Integer halving loses a pixel on odd heights.
									fn.y = _tmp1 / 2 + (_tmp1 / 2 - (fn.y + fn.h));
									Logger.debug("TencentModule",
											(new StringBuilder())
													.append("MSG_FACE_DETECT new y = ")
													.append(fn.y).toString());
									break;
								case 270:
									Logger
											.debug("TencentModule",
													(new StringBuilder())
															.append("MSG_FACE_DETECT old x = ")
															.append(fn.x
																	+ fn.w)
															.toString());
									int _tmp0 = previewWidth;
									// This is the same mirror across the vertical centre line,
									// applied to x and previewWidth.
									fn.x = _tmp0 / 2 + (_tmp0 / 2 - (fn.x + fn.w));
									Logger.debug("TencentModule",
											(new StringBuilder())
													.append("MSG_FACE_DETECT new x = ")
													.append(fn.x).toString());
									break;
								}
							}

						}
						setFaceNodes(faceNodes);
						PhotoModule.lastFaceDetectTime = System
								.currentTimeMillis();
						break;
					}

					case 1: { // '\001'
						// Queued preview detections are discarded so they cannot run after this
						// analysis.
						faceDetectThread.handler.removeMessages(0);
						Logger
								.debug("TencentModule",
										"FaceDetectorThread -> handleMessage(), msg.what = MSG_FACE_ANALYSIS");
						QQFaceNode nodes[] = null;
						Bitmap originBitmap = (Bitmap) msg.obj;
						Logger
								.debug("TencentModule",
										(new StringBuilder())
												.append("MSG_FACE_ANALYSIS originBitmap = ")
												.append(originBitmap)
												.toString());

						Bundle data = msg.getData();
						if (data != null)
							facePicScale = data.getFloat("faceScale");
						Logger.debug("TencentModule",(new StringBuilder())
										.append("MSG_FACE_ANALYSIS orient = ")
										.append(orient)
										.append(", facePicScale = ")
										.append(facePicScale).toString());
						if (originBitmap == null)
							break;
						// Face nodes already held by AppManager are reused, and FaceAttribute only
						// runs when there are none.
						nodes = AppManager.getInstance().getFaceNodes();
						QQFaceInfo faceInfo;
						if (nodes == null) {
							Logger
									.debug("TencentModule",
											(new StringBuilder())
													.append("MSG_FACE_ANALYSIS FaceAttribute originBitmap = ")
													.append(originBitmap)
													.toString());
							// FaceAttribute is only given ARGB_8888 bitmaps. Other configs are
							// copied to a mutable ARGB_8888 bitmap first.
							if (originBitmap.getConfig().equals(Bitmap.Config.ARGB_8888)) {
								faceInfo = QQFace.FaceAttribute(originBitmap);
							} else {
								Logger
										.error("TencentModule",
												"MSG_FACE_ANALYSIS Abnormal Case:The origin bitmap is not ARGB_8888, need do copy");
								originBitmap = originBitmap.copy(Bitmap.Config.ARGB_8888,
										true);
								faceInfo = QQFace.FaceAttribute(originBitmap);
							}
							if (faceInfo != null) {
								AppManager a2 = AppManager.getInstance();
								a2.setFaceInfo(faceInfo);
								if (faceInfo.faceNodes != null) {
									int i = faceInfo.faceNodes.length;
									nodes = new QQFaceNode[i];
									for (int index2 = 0; index2 < i; index2++) {
										nodes[index2] = new QQFaceNode(
												faceInfo.faceNodes[index2]);
										// The copies are scaled to the caller's picture scale. The
										// nodes inside faceInfo keep detector coordinates.
										nodes[index2].scale(facePicScale,
												facePicScale);
									}

									AppManager.getInstance().setFaceNodes(nodes);
									AppManager.getInstance().onFaceNodesUpdated();
								}
							}
							Logger
									.debug("TencentModule",
											(new StringBuilder())
													.append("MSG_FACE_ANALYSIS faceNodes length = ")
													.append(nodes == null ? "null"
															: Integer.valueOf(nodes.length))
													.toString());
						}
						activity.dismissFaceDetectingDialog();
						Logger.debug("TencentModule",
								"MSG_FACE_ANALYSIS, onFaceUpdate before");
						LogicManager.getInstance().onFaceUpdate(true, nodes);
						Logger.debug("TencentModule",
								"MSG_FACE_ANALYSIS, onFaceUpdate after");
						// After analysis, every key in the beauty category is enabled.
						Set<String> movementStringSet = AppManager.getInstance().getKeysForCategory(
								"beauty");
						if (movementStringSet != null) {
							for (String s1 : movementStringSet) {
								WaterMarkManager.getInstance().setEnabled(s1, Boolean.valueOf(true));
							}
						}
						break;
					}
					case 2: { // '\002'
						Logger
								.debug("TencentModule",
										"FaceDetectorThread -> handleMessage(), msg.what = MSG_FACE_COSMETIC");
						Bitmap originBitmap = (Bitmap) msg.obj;
						Logger
								.debug("TencentModule",
										(new StringBuilder())
												.append("MSG_FACE_COSMETIC originBitmap = ")
												.append(originBitmap)
												.toString());
						facePicScale = 0.0F;
						int cosmeticDegree = 0;
						Bundle data = msg.getData();
						if (data != null) {
							facePicScale = data.getFloat("faceScale");
							// A missing cosmeticDegree reads as 0.
							cosmeticDegree = data.getInt("cosmeticDegree");
							Logger.debug(
									"TencentModule",
									(new StringBuilder())
											.append("MSG_FACE_COSMETIC cosmeticDegree = ")
											.append(cosmeticDegree)
											.toString());
						}
						// A missing bitmap still closes the beauty dialog before giving up.
						if (originBitmap == null) {
							activity.dismissBeautyDialog();
							break;
						}
						QQFaceInfo faceInfo2 = AppManager.getInstance().getFaceInfo();
						// With face info already known, makeup is applied straight away. The
						// source bitmap stays untouched and the made-up copy becomes the preview
						// image.
						if (faceInfo2 != null && faceInfo2.faceNodes != null) {
							Bitmap dstBitmap2 = originBitmap.copy(
									android.graphics.Bitmap.Config.ARGB_8888,
									true);
							QQFace.FaceMakeup(
									originBitmap,
									dstBitmap2,
									faceInfo2,
									QQFace.FaceMakeupDegree
											.faceMakeupDegreeFromInt(cosmeticDegree));
							AppManager.getInstance().setFaceInfo(faceInfo2);
							if (faceInfo2.faceNodes != null) {
								int faceNodesLength2 = faceInfo2.faceNodes.length;
								QQFaceNode nodes[] = new QQFaceNode[faceNodesLength2];
								for (int j = 0; j < faceNodesLength2; j++) {
									nodes[j] = new QQFaceNode(
											faceInfo2.faceNodes[j]);
									nodes[j].scale(facePicScale, facePicScale);
								}

								LogicManager.getInstance()
										.onFaceUpdate(true, nodes);
								AppManager.getInstance().setFaceNodes(nodes);
								AppManager.getInstance().onFaceNodesUpdated();
							}
							activity.dismissBeautyDialog();
							originBitmap = dstBitmap2;
						} else {
							// Without face info, attributes are computed first, using the same
							// ARGB_8888 copy rule, and then makeup is applied.
							if (originBitmap.getConfig().equals(android.graphics.Bitmap.Config.ARGB_8888))
								faceInfo2 = QQFace.FaceAttribute(originBitmap);
							else {
								Logger
										.error("TencentModule",
												"MSG_FACE_COSMETIC Abnormal Case:The origin bitmap is not ARGB_8888, need do copy");
								originBitmap = originBitmap.copy(
										android.graphics.Bitmap.Config.ARGB_8888,
										true);
								faceInfo2 = QQFace.FaceAttribute(originBitmap);
							}
							QQFaceNode nodes[] = null;
							int faceNodesLength2 = 0;
							if (faceInfo2 != null && faceInfo2.faceNodes != null) {
								faceNodesLength2 = faceInfo2.faceNodes.length;
								nodes = new QQFaceNode[faceNodesLength2];
								for (int j = 0; j < faceNodesLength2; j++) {
									nodes[j] = new QQFaceNode(
											faceInfo2.faceNodes[j]);
									nodes[j].scale(facePicScale, facePicScale);
								}

							}
							Logger
									.debug("TencentModule",
											(new StringBuilder())
													.append("MSG_FACE_COSMETIC faceNodes length = ")
													.append(nodes == null ? "null"
															: Integer.valueOf(nodes.length))
													.toString());
							AppManager.getInstance()
									.setFaceInfo(faceInfo2);
							Bitmap dstBitmap2 = originBitmap.copy(
									android.graphics.Bitmap.Config.ARGB_8888,
									true);
							QQFace.FaceMakeup(
									originBitmap,
									dstBitmap2,
									faceInfo2,
									QQFace.FaceMakeupDegree
											.faceMakeupDegreeFromInt(cosmeticDegree));
							LogicManager.getInstance()
									.onFaceUpdate(true, nodes);
							AppManager.getInstance().setFaceNodes(nodes);
							AppManager.getInstance().onFaceNodesUpdated();
							activity.dismissBeautyDialog();
							originBitmap = dstBitmap2;
						}
						Logger.debug("TencentModule",
								"MSG_FACE_COSMETIC, onPreviewImageUpdate before");
						LogicManager.getInstance()
								.onPreviewImageUpdate(originBitmap);
						Logger.debug("TencentModule",
								"MSG_FACE_COSMETIC, onPreviewImageUpdate after");
						Set<String> joinSet1 = AppManager.getInstance().getKeysForCategory(
								"beauty");
						if (joinSet1 != null) {
							for (String s3 : joinSet1) {
								WaterMarkManager.getInstance().setEnabled(s3, Boolean.valueOf(true));
							}
						}
						break;
					}
					}
				}
			};
		}
	}
	/**
	 * This background thread reserves a MediaStore uri for the next photo ahead of time. A new
	 * request replaces the previous reservation.
	 */
	private static class ImageSaveThread extends Thread {
		private boolean pending;
		private long dateTaken;
		private int width, height;
		private ContentResolver resolver;
		private Uri savedUri;
		private boolean finished;
		private String fileName;

		public ImageSaveThread() {
			start();
		}

		public synchronized void enqueue(ContentResolver resolver,
				long newDateTaken, int newWidth, int newHeight, int orientation) {
			// A sideways orientation swaps the stored size. A 1920x1080 request at 90 or 270 is
			// stored as 1080x1920. Negative multiples of 90 that are not multiples of 180 swap
			// too.
			if (orientation % 180 != 0) {
				int tmp = newWidth;
				newWidth = newHeight;
				newHeight = tmp;
			}
			// There is only one pending slot. A second enqueue before run() picks it up replaces
			// the first request's values.
			pending = true;
			this.resolver = resolver;

			this.dateTaken = newDateTaken;
			this.width = newWidth;
			this.height = newHeight;
			notifyAll();
		}

		@Override
		public synchronized void run() {
			// run() holds the monitor for its whole life. wait() releases it, which is what lets
			// enqueue() and quit() get in.
			while (!finished) {
				if (!pending) {
					try {
						this.wait();
					} catch (InterruptedException ex) {
						// ignore.
					}
				} else {
					// The previous reserved uri is deleted before a new one is made, so at most
					// one uri is held at a time. The held uri is deleted again when the loop ends
					// on quit().
					deleteSavedUri();
					computeSaveUri();
					pending = false;
					// This wakes any thread waiting on this object for the pending request to be
					// handled.
					notifyAll();
				}
			}
			deleteSavedUri();
		}

		public synchronized void quit() {
			finished = true;
			notifyAll();
		}

		private void computeSaveUri() {
			fileName = Util.createTitle(dateTaken);
			savedUri = Storage.createImageUri(resolver, fileName, dateTaken,
					width, height);
		}

		private void deleteSavedUri() {
			if (savedUri != null) {
				Storage.deleteImage(resolver, savedUri);
				savedUri = null;
			}
		}

	}

	public final Handler mainHandler = new MainHandler();

}
