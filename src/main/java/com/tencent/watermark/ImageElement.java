/*
 * Lays out one image node of a watermark tree and keeps its image file name current.
 * refreshContent rebuilds mCurAttributes from a clone of defaultAttributes with logic cases
 * merged, then picks a file name from the old value, the merged defaults, local logic data, scene
 * data or an online reply, and marks the tree dirty when the name or logic changes. layout runs
 * only while dirty: it reads position, size and file name from mCurAttributes, loads the bitmap,
 * creates or reuses mView and an optional click view mBtnView, adds root offsets and scales both.
 * In this class mCurAttributes is filled only by refreshContent, so that must run before layout.
 */
package com.tencent.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v4.util.SparseArrayCompat2;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.ibg.camera.R;
import com.tencent.zebra.foundation.widget.DynamicImageView;
import com.tencent.zebra.foundation.widget.PowerImageView;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.logic.mgr.OnlineReqManager;
import com.tencent.zebra.util.BitmapUtils;
import com.tencent.zebra.util.FileUtil;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.data.database.WaterMarkSceneItem;
import com.tencent.zebra.util.loadimage.RecyclingBitmapDrawable;
import com.tencent.zebra.util.logging.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ua.anatolii.graphics.ninepatch.NinePatchChunk;

public class ImageElement extends NodeElement {
    private static final String TAG = "ImageElement";

    /**
     * File name value that means no image; layout treats it like an empty name and loads no
     * bitmap.
     */
    private static final String IMAGE_FILE_NIL = "nil";

    /**
     * Key used for logic-data lookups, online requests and bitmap lookups, and for the special
     * cases in layout (memorial-day digits, sunrise icon, circular avatar).
     */
    public String keyname;

    /**
     * Attributes that layout actually reads: a clone of defaultAttributes with logic cases merged
     * and the chosen file name written back, replaced on every refreshContent.
     */
    private SparseArrayCompat2<Object> mCurAttributes;

    /**
     * Set on each layout call and also used by refreshContent for the file-existence check, so it
     * is null until the first layout.
     */
    private Context mContext;

    /**
     * Attached as the tag of mBtnView whenever a click view is laid out.
     */
    public WatermarkImageViewTag viewTag;

    /**
     * Replaces defaultAttributes outright; mCurAttributes picks the change up only on the next
     * refreshContent.
     */
    public void setAttribut(SparseArrayCompat2<Object> arrayCompat2) {
        //覆盖默认属性值
        defaultAttributes = arrayCompat2;
    }

    @Override
    public void layout(ViewGroup layout, int direct, boolean isUnLock, int shotOrientation, Context act) {
        mContext = act;
        orientationChange(direct, isUnLock);

        Logger.v(TAG, "layout() this = " + this + " ; dirty = " + isDirty);
        // A clean element skips everything, including the super call that follows the view setup.
        if (isDirty) {
            mUnLock = isUnLock;
            // Position and size follow the device direction when unlocked and the shot orientation
            // when locked.
            int useLandAttr = direct;
            if (!isUnLock) {
                useLandAttr = shotOrientation;
            }

            String typeStr = WatermarkAttribute.getStringAttribute(mCurAttributes, 1);
            int btnType = WatermarkAttribute.getIntAttribute(mCurAttributes, 2);
            // Orientation 0 reads keys 7 to 10, any other value reads keys 3 to 6.
            int x = WatermarkAttribute.getIntAttribute(mCurAttributes, (useLandAttr == 0) ? 7 : 3);
            int y = WatermarkAttribute.getIntAttribute(mCurAttributes, (useLandAttr == 0) ? 8 : 4);
            int w = WatermarkAttribute.getIntAttribute(mCurAttributes, (useLandAttr == 0) ? 9 : 5);
            int h = WatermarkAttribute.getIntAttribute(mCurAttributes, (useLandAttr == 0) ? 10 : 6);

            // Root offsets are added further down only when the parent is not a LayoutElement,
            // because a LayoutElement adds them to its children itself.
            int root_x = WatermarkAttribute.getIntAttribute(getRoot().defaultAttributes, (useLandAttr == 0) ? 7 : 3);
            int root_y = WatermarkAttribute.getIntAttribute(getRoot().defaultAttributes, (useLandAttr == 0) ? 8 : 4);

            // Extra margins by which the click area reaches past the image on each side.
            int btn_out_top = WatermarkAttribute.getIntAttribute(mCurAttributes, 11);
            int btn_out_bottom = WatermarkAttribute.getIntAttribute(mCurAttributes, 12);
            int btn_out_left = WatermarkAttribute.getIntAttribute(mCurAttributes, 13);
            int btn_out_right = WatermarkAttribute.getIntAttribute(mCurAttributes, 14);

            //先取公共资源的文件名
            String filename = WatermarkAttribute.getStringAttribute(mCurAttributes, 105);
            String filenameLand = null;
            // Keys 100 and 101 are read only when key 105 is absent, so a 105 name never gets a
            // separate 101 image.
            if (filename == null) {
                filename = WatermarkAttribute.getStringAttribute(mCurAttributes, 100);
                filenameLand = WatermarkAttribute.getStringAttribute(mCurAttributes, 101);
            }
            if (filename == null) {
                filename = "";
            }

            RecyclingBitmapDrawable imagepic = null;
            NinePatchDrawable image9Patch = null;
            FrameElement frameRoot = (FrameElement) getRoot();
            String waterStyleId = frameRoot.mSid;
            if (!TextUtils.isEmpty(filename) && !IMAGE_FILE_NIL.equals(filename)) {
                FrameElement frame = (FrameElement) getRoot();
                imagepic = WatermarkShow.getInstance().getWatermarkBitmapFromPicName(frame.mFilePath, filename, frame.mSid,keyname);
                // Files ending in .9.png also get a nine-patch drawable built from the loaded
                // bitmap and its full path.
                if (imagepic != null && filename.endsWith(".9.png")) {
                    image9Patch = NinePatchChunk.create9PatchDrawable(act.getResources(), imagepic.getBitmap(), frame.mFilePath + "/" + filename);
                }
            }
            // At orientation 90 a 101 name replaces the bitmap loaded above, even when that one
            // loaded and this one comes back null.
            if ((useLandAttr == 90) && !TextUtils.isEmpty(filenameLand) && !IMAGE_FILE_NIL.equals(filenameLand)) {
                //如果是横屏且有横屏图片,使用单独的横屏图片
                Logger.d(TAG, "filename land exist:" + filenameLand);
                FrameElement frame = (FrameElement) getRoot();
                imagepic = WatermarkShow.getInstance().getWatermarkBitmapFromPicName(frame.mFilePath, filenameLand, frame.mSid,keyname);
                if (imagepic != null && filenameLand.endsWith(".9.png")) {
                    image9Patch = NinePatchChunk.create9PatchDrawable(act.getResources(), imagepic.getBitmap(), frame.mFilePath + "/" + filenameLand);
                }
            }
            boolean cannotFindFile = false;

            if (imagepic == null) {
                //没拿到图片就隐藏起来
                cannotFindFile = true;
            }

            //纪念日数字：按天数和最大位数决定是否隐藏当前数字图片
            boolean moreTheminusDays = false;
            // Applies only to keys containing memorialDay that have logic data, outside the
            // babymemorialDay style; the digit and count values are parsed from strings, so a
            // non-numeric value throws NumberFormatException.
            if (WaterMarkDictionary.getInstance().getSingleLogicData(keyname) != null && keyname.contains("memorialDay")
                && !"babymemorialDay".equals(waterStyleId)) {
                String color_digital_str = WaterMarkDictionary.getInstance().getSingleLogicData("anniversary_day_digits");
                int maxDigits = Integer.valueOf(String.valueOf(color_digital_str));//最大的数字位数
                String day_count_str = WaterMarkDictionary.getInstance().getSingleLogicData("anniversary_day_count");
                int dayCount = Integer.valueOf(String.valueOf(day_count_str));
                if (dayCount == 0 && !keyname.equals("memorialDayToday")) { //如果是0天,不显示数字
                    moreTheminusDays = true;
                } else if (dayCount != 0 && keyname.equals("memorialDayToday")) {
                    moreTheminusDays = true;
                } else {
                    // The number inside the key is compared with the digit limit: with maxDigits
                    // 3, memorialDay3 gives 3 + 1 > 3 and is hidden, while memorialDay2 gives 3 >
                    // 3 false and stays visible.
                    Pattern p = Pattern.compile("\\d+");
                    Matcher m = p.matcher(keyname);
                    if (m.find()) {
                        int day_count = Integer.valueOf(m.group());
                        if ((day_count + 1) > maxDigits) {
                            moreTheminusDays = true;//当前数字的位数>最大位数，不显示
                        }
                    }
                }
            }

            // Records direct even when locked, where the attributes were read for shotOrientation.
            mOrient = direct;

            // Moved coordinates from logic data replace both x and y, and only when both are
            // present.
            if ("sunrise_Icon".equals(keyname)) {
                Object x_obj = WaterMarkDictionary.getInstance().getOriginLogicData("sunrizeset_moved_x");
                Object y_obj = WaterMarkDictionary.getInstance().getOriginLogicData("sunrizeset_moved_y");
                if (x_obj != null && y_obj != null) {

                    x = Integer.valueOf(String.valueOf(x_obj));
                    y = Integer.valueOf(String.valueOf(y_obj));
                }
            }

            // A loaded avatar is swapped for a circular version keyed by the file name plus
            // _circle; with no image the style's asset avatar_default.png is decoded instead and
            // clears cannotFindFile.
            if ("profileAvatarCircle".equals(keyname) && imagepic != null) {
                Logger.i("avatar", "origin avatar: " + imagepic);
                // 处理圆角头像
                imagepic = WatermarkShow.getCircleAvatar(frameRoot.mSid, keyname, filename + "_" + "circle", imagepic.getBitmap());
                Logger.i("avatar", "circle avatar: " + imagepic);
            } else if ("profileAvatarCircle".equals(keyname)) {
                InputStream is = null;
                BufferedInputStream bis = null;
                try {
                    is = act.getResources().getAssets().open(frameRoot.mSid + File.separator + "avatar_default.png");
                    if (is != null) {
                        bis = new BufferedInputStream(is);
                        Bitmap bitmap = BitmapUtils.decodeBitmap(bis, -1, -1, null);
                        imagepic = new RecyclingBitmapDrawable(mContext.getResources(), bitmap);
                        if (imagepic != null) {
                            cannotFindFile = false;
                        }
                    }
                } catch (Exception e) {
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }

                        if (bis != null) {
                            bis.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            int waterFramebase_x = x;
            int waterFramebase_y = y;

            // A missing image or hidden memorial digit gets width 0 while keeping its height, so
            // it takes no horizontal space.
            int waterFramebase_w = (cannotFindFile || moreTheminusDays) ? 0 : w;
            int waterFramebase_h = h;

            // The view is created once and reused; later layouts only replace its bitmap and
            // layout params.
            if (mView == null) {
                if (this instanceof DynamicImageElement) {
                    // 新建DynamicView
                    mView = new DynamicImageView(act);
                    mView.isClickable = true;

                    FrameElement root = (FrameElement) getRoot();
                    String sid = root.mSid;
                    String updateType = WatermarkDataManager.getInstance().getWatermarkUpdateType(sid);
                    // Only the dynamicFaceExpression update type copies the element's angle onto
                    // the view.
                    if ("dynamicFaceExpression".equals(updateType)) {
                        mView.setAngle(((DynamicImageElement) this).mAngle);
                    }

                    layout.addView(mView);
                } else {
                    mView = new PowerImageView(act);
                    // A node placed relative to a background is inserted at index 0 so it draws
                    // beneath its siblings.
                    if (mRelativeNode != null && mRelativeType.compareTo("background") == 0) {
                        layout.addView(mView, 0);
                    } else {
                        layout.addView(mView);
                    }
                }
            }

            RelativeLayout.LayoutParams rivrl = new RelativeLayout.LayoutParams(waterFramebase_w, waterFramebase_h);

            mView.setImageBitmap(imagepic, image9Patch);
            rivrl.topMargin = waterFramebase_y;
            // A missing image is pinned to left margin 0 instead of its x.
            rivrl.leftMargin = cannotFindFile ? 0 : waterFramebase_x;
            mView.setLayoutParams(rivrl);

            mView.keyname = keyname;

            int tmp_leftMargin = rivrl.leftMargin;
            int tmp_topMargin = rivrl.topMargin;
            int tmp_width = rivrl.width;
            int tmp_height = rivrl.height;
            // adjustRelative gets the raw x, y, w and h, not the zeroed width used for rivrl.
            adjustRelative(rivrl, mView, new int[]{x, y, w, h});

            // ViewInfo captures the margins after adjustRelative but before root offsets and
            // scaling.
            mView.mInfo = new ViewInfo(mView, rivrl.leftMargin, rivrl.topMargin, waterFramebase_w, waterFramebase_h);

            int btnStart_top = btn_out_top;
            int btnStart_left = btn_out_left;
            int btnStart_bottom = btn_out_bottom;
            int btnStart_right = btn_out_right;

            if (cannotFindFile) {
                //找不到图片时不做左右外扩
                btnStart_left = 0;
                btnStart_right = 0;
            }

            // Only these click types get a separate touch view over the image.
            if (btnType == 2 ||
                    btnType == 8 ||
                    btnType == 9 ||
                    btnType == 14 ||
                    btnType == 18 ||
					btnType == 10) {
                if (mBtnView == null) {
                    if (this instanceof DynamicImageElement) {
                        mBtnView = new DynamicImageView(act);
                    } else {
                        mBtnView = new PowerImageView(act);
                    }
                    layout.addView(mBtnView);
                }
                mView.mHasAnimator = true;

                mBtnView.isClickable = true;
                RelativeLayout.LayoutParams rivrl_btn = null;
                // Size and margins come from mView's params after adjustRelative, so the click
                // view follows any relative shift.
                int originW = ((RelativeLayout.LayoutParams) mView.getLayoutParams()).width;
                int originH = ((RelativeLayout.LayoutParams) mView.getLayoutParams()).height;

                int frame_base_x = ((RelativeLayout.LayoutParams) mView.getLayoutParams()).leftMargin;
                int frame_base_y = ((RelativeLayout.LayoutParams) mView.getLayoutParams()).topMargin;

                // Example: a 100x40 image with margins top 5, bottom 5, left 10, right 10 gives a
                // 120x50 click view placed 10 to the left of and 5 above the image.
                rivrl_btn = new RelativeLayout.LayoutParams(originW + btnStart_left + btnStart_right, originH + btnStart_top + btnStart_bottom);

                rivrl_btn.topMargin = frame_base_y - btnStart_top;
                rivrl_btn.leftMargin = cannotFindFile ? 0 : frame_base_x - btnStart_left;

                mBtnView.setLayoutParams(rivrl_btn);
                mBtnView.setTag(viewTag);

                mBtnView.setOnClickListener(WatermarkShow.getInstance());
                if (Util.WM_BTN_DEBUG_MODE)
                    mBtnView.setBackgroundColor(mContext.getResources().getColor(R.color.wm_image_btn_bg));
            }

            Logger.d(TAG, "image keyname = " + keyname + ", image type = " + typeStr + ", clickType = " + btnType);
            // Both views get the same root offset, keeping the click area aligned with the image.
            if (!(mParent instanceof LayoutElement)) {
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mView.getLayoutParams();
                rl.topMargin += root_y;
                rl.leftMargin += root_x;
                if (mBtnView != null) {
                    rl = (RelativeLayout.LayoutParams) mBtnView.getLayoutParams();
                    rl.topMargin += root_y;
                    rl.leftMargin += root_x;
                }
            }

            // adjustPos runs only at direction 90 and only after the root offsets are in place.
            if (direct == 90 && !(mParent instanceof LayoutElement)) {
                adjustPos(direct);
            }

            if (!(mParent instanceof LayoutElement)) {
                scaleElementView(mView, direct, isUnLock, shotOrientation);
                scaleElementView(mBtnView, direct, isUnLock, shotOrientation);
            }

            //处理是否隐藏
            String state = WatermarkAttribute.getStringAttribute(mCurAttributes, 19);

            // The invisible state hides both views; any other value shows them again, undoing an
            // earlier hide.
            if ("invisible".equals(state)) {
                if (mView != null) {
                    mView.setVisibility(View.INVISIBLE);
                }

                if (mBtnView != null) {
                    mBtnView.setVisibility(View.INVISIBLE);
                }
            } else {
                if (mView != null && mView.getVisibility() != View.VISIBLE) {
                    mView.setVisibility(View.VISIBLE);
                }
                if (mBtnView != null && mBtnView.getVisibility() != View.VISIBLE) {
                    mBtnView.setVisibility(View.VISIBLE);
                }
            }

            // Children are laid out after this view is placed, and the dirty flag is cleared last.
            super.layout(layout, direct, isUnLock, shotOrientation, act);
            isDirty = false;
        }
    }

    @Override
    public void refreshContent() {
        String sid = ((FrameElement) getRoot()).mSid;
        boolean isCommonRes = false;
        String filenameOld = null;
        String filenameLandOld = null;
        // isCommonRes follows defaultAttributes, so the old and new names are both read from key
        // 105 or both from key 100.
        if( WatermarkAttribute.getStringAttribute(defaultAttributes, 105) != null){
            isCommonRes = true;
        }
        if( mCurAttributes != null){
            // 旧的文件名
            if( isCommonRes ){
                filenameOld = WatermarkAttribute.getStringAttribute(mCurAttributes, 105);
            }else{
                filenameOld = WatermarkAttribute.getStringAttribute(mCurAttributes, 100);
            }
            filenameLandOld = WatermarkAttribute.getStringAttribute(mCurAttributes, 101);
        }
        Logger.v(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname + ", before merge logic filenameOld = " + filenameOld);

        // Merging into a clone leaves defaultAttributes untouched, so each refresh starts from the
        // same defaults.
        SparseArrayCompat2<Object> defaultAttrClone = defaultAttributes.clone();
        // 将fileName merge过后的所支持的逻辑，放入新的fileName
        boolean[] ret = ((FrameElement) getRoot()).mergeLogicCase(keyname, defaultAttrClone);
        boolean isChangeInLogic = ret[0];//逻辑判断中的内容是否发生改变
        boolean isValueChangeInLogic = ret[1];//逻辑判断中的值是否发生变化，如果有，则不沿用旧的文件名
        mCurAttributes = defaultAttrClone;
        // Putting the old name back stops the merged defaults from overwriting a name chosen by an
        // earlier refresh, unless a logic value changed.
        if (!TextUtils.isEmpty(filenameOld) && !isValueChangeInLogic) { //如果旧的值不为空且不需要改变，直接使用旧数据
            mCurAttributes.put(isCommonRes ? 105 : 100, filenameOld);
        }
        if (!TextUtils.isEmpty(filenameLandOld) && !isValueChangeInLogic) {
            mCurAttributes.put(101, filenameLandOld);
        }
        // 新的文件名
        String filename = WatermarkAttribute.getStringAttribute(mCurAttributes, isCommonRes ? 105 : 100);
        Logger.d(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname + ", after merge logic filename = " + filename);

        Object[] logicRequest = WatermarkAttribute.getArrayAttribute(mCurAttributes, 16);
        String logicUrl = WatermarkAttribute.getStringAttribute(mCurAttributes, 15);
        if (!TextUtils.isEmpty(filename) && !TextUtils.isEmpty(logicUrl)) {
            // 本地没有文件时在线请求
            boolean isFileExists = WatermarkUtils.isWatermarkFileExist(mContext, sid, filename);
            // A missing local file triggers a download request keyed by style id, key and file
            // name.
            if (!isFileExists) {
                Logger.d(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname +
                        ", sid = " + sid + ", filename = " + filename + " file not found, do online request = " + logicUrl);
                OnlineReqManager.getInstance().request(sid, keyname, filename, logicUrl);
            } else if (mView != null && mView.bm == null) {
                // the file has come since the last layout, which found none: lay it out again
                super.setDirtyToRoot(true);
            }
        }
        // An empty name replaces null so the comparison below is null-free; layout treats an empty
        // name as no image.
        if (filename == null) {
            filename = "";
        }

        Logger.d(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname + ", filename = " + filename);

        String logicValue = WaterMarkDictionary.getInstance().getSingleLogicData(keyname);
        // Dynamic elements look up the scene whose id equals the logic value and take its picture
        // path, keeping the name when none matches; other elements take the logic value itself
        // when it is a legal sdcard file.
        if (this instanceof DynamicImageElement) {
            List<WaterMarkSceneItem> list = DataManager.getInstance().getWaterMarkSceneData(sid);
            for (WaterMarkSceneItem item : list) {
                if (item.getSceneId().equals(logicValue)) {
                    filename = item.getPicPath();
                    break;
                }
            }
        } else if (!TextUtils.isEmpty(logicValue) && FileUtil.isSdcardFileLegal(logicValue))
            filename = logicValue;

        Logger.d(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname + ", logicValue = " + logicValue);

        if (logicRequest != null) {
            int status = OnlineReqManager.getInstance().getOnlineReqStatus(sid, keyname);
            Logger.d(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname + ", status = " + status);
            // Status 0 starts a request and keeps the current name, status 2 takes the fetched
            // content unless it is empty, and any other status leaves the name as is.
            switch (status) {
                case 0:
                    //发起请求
                    Logger.d(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname + ", status = " +
                            status + ", request to check res");
                    OnlineReqManager.getInstance().request(sid, keyname, logicRequest, 2);
                    break;
                case 2:
                    String content = OnlineReqManager.getInstance().getOnlineContent(sid, keyname, 2);
                    Logger.d(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname + ", status = " + status + ", content = " + content);
                    if (!TextUtils.isEmpty(content) && !content.equals(filename)) {
                        filename = content;
                    }
                    break;
                default:
                    break;
            }
        }

        // 对比新的文件名
        Logger.d(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname +
                ", filenameOld = " + filenameOld + ", filename = " + filename + ", isChangeInLogic = " + isChangeInLogic);
        // A null old name counts as changed, so the first refresh always marks the tree dirty and
        // stores the name.
        if (filenameOld == null || !filenameOld.equals(filename)
                || isChangeInLogic) {
            // 文件名有更新
            // 则标记准备刷新
            super.setDirtyToRoot(true);
            Logger.d(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname +
                    ", filename = " + filename + ", set image to dirty");
            // 将最新的文件名put回去
            mCurAttributes.put(isCommonRes ? 105 : 100, filename);
        }
    }

    @Override
    public String toString() {
        return "ImageElement {" + "keyname='" + keyname + "' }";
    }

}
