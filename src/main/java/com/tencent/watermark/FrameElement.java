/*
 * Builds and arranges a watermark frame. On layout it places a full-size image view using the
 * root's default attributes, fills it with a portrait or landscape background bitmap or a color,
 * and then runs the base NodeElement layout. Around detected faces it adds child elements (scene
 * images, copied text templates and a full-screen image), chosen by mUpdateType in refreshContent.
 * A three-level logic map feeds mergeLogic, which gathers per-keyname attribute overrides into
 * currentLogicELements. mergeLogicCase then copies those overrides into an element's attributes,
 * so mergeLogic has to run first.
 */
package com.tencent.watermark;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat2;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.foundation.widget.PowerImageView;
import com.tencent.zebra.logic.dynamic.DynamicDataManager;
import com.tencent.zebra.logic.dynamic.DynamicViewManager;
import com.tencent.zebra.logic.memory.CacheManager;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.data.database.WaterMarkSceneItem;
import com.tencent.zebra.util.loadimage.RecyclingBitmapDrawable;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.zebra.util.qqface.QQFaceNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FrameElement extends NodeElement {

    private static final String TAG = "FrameElement";
    /**
     * Passed to the bitmap lookup and to getMaxFaceNum; face methods that take their own sid
     * argument still use this field for the face limit.
     */
    public String mSid;

    public String mTitle;

    /**
     * Matched in refreshContent against four update types; the empty default matches none of them,
     * so only the base refresh runs.
     */
    public String mUpdateType = "";

    /**
     * Used only when no background bitmap is found; 0 gives a transparent background.
     */
    public int mBgColor;

    /**
     * Base path passed together with the background file name to the bitmap lookup.
     */
    protected String mFilePath;

    public String mPortBgFilePath;

    /**
     * Landscape background; when it is null, layout at orientation 90 uses mPortBgFilePath
     * instead.
     */
    public String mLandBgFilePath;

    /**
     * Maps a keyname to its type, filled by addKeyType; getKeyType returns -1 for keys never
     * added.
     */
    private Map<String, Integer> mKeyTypes = new HashMap<String, Integer>();

    /**
     * Logic key (the caseName of get/addLogicAttribute) maps to logic value (logicName), then to
     * element keyname, then to attribute overrides; the value level may hold "DEFAULT" for values
     * that match nothing.
     */
    private HashMap<String, HashMap<String, HashMap<String, SparseArrayCompat2<Object>>>> mLogic = new HashMap<String, HashMap<String, HashMap<String, SparseArrayCompat2<Object>>>>();

    /**
     * Value last merged for each logic key, so mergeLogic can skip keys whose value has not
     * changed.
     */
    Map<String, String> mLogicValues = new HashMap<String, String>();


    /**
     * Keyname to merged override attributes; null until mergeLogic first runs, after which
     * mergeLogic adds or overwrites entries and single attribute ids but removes none.
     */
    Map<String, SparseArray<Object>> currentLogicELements;

    /**
     * A clean element only runs orientationChange and the base layout. A dirty one rebuilds its
     * view first and clears isDirty at the end, so the next call with nothing changed takes the
     * short path.
     */
    @Override
    public void layout(ViewGroup root, int oritentaion, boolean isUnlocked, int cameraOrientation, Context c) {

        orientationChange(oritentaion, isUnlocked);

        long s = System.currentTimeMillis();

        Logger.v(TAG, "layout(), sid = " + mSid + ", title = " + mTitle + " ; dirty = " + isDirty);

        if (!isDirty) {
            super.layout(root, oritentaion, isUnlocked, cameraOrientation, c);
            return;
        }

        mUnLock = isUnlocked;
        RelativeLayout.LayoutParams waterFramebase_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // When locked, the camera orientation picks the attribute set instead of the screen
        // orientation: oritentaion 90 with cameraOrientation 0 gives rotation 0 and ids 7 to 10.
        int rotation = oritentaion;
        if (!isUnlocked) {
            rotation = cameraOrientation;
        }
        // mOrient keeps the screen orientation even when rotation came from the camera.
        this.mOrient = oritentaion;

        Logger.d(TAG, "layout(), [1], time cost = " + DateUtils.calcTimeCost(s));
        s = System.currentTimeMillis();

        // Margins and size come from the root FrameElement's defaults, not this element's.
        // Rotation 0 reads ids 8, 7, 9 and 10 for top, left, width and height; any other rotation
        // reads 4, 3, 5 and 6.
        waterFramebase_param.topMargin = WatermarkAttribute.getIntAttribute(((FrameElement) getRoot()).defaultAttributes, rotation == 0 ? 8 : 4);
        waterFramebase_param.leftMargin = WatermarkAttribute.getIntAttribute(((FrameElement) getRoot()).defaultAttributes, rotation == 0 ? 7 : 3);
        waterFramebase_param.width = WatermarkAttribute.getIntAttribute(((FrameElement) getRoot()).defaultAttributes, rotation == 0 ? 9 : 5);
        waterFramebase_param.height = WatermarkAttribute.getIntAttribute(((FrameElement) getRoot()).defaultAttributes, rotation == 0 ? 10 : 6);

        Logger.d(TAG, "layout(), [2], time cost = " + DateUtils.calcTimeCost(s));
        s = System.currentTimeMillis();

        // The view is created and added to root once; later dirty layouts reuse it and only reset
        // its params and scale type.
        if (mView == null) {
            mView = new PowerImageView(c);
            root.addView(mView);
        }
        mView.setLayoutParams(waterFramebase_param);
        mView.setScaleType(ImageView.ScaleType.FIT_XY);

        Logger.d(TAG, "layout(), [3], time cost = " + DateUtils.calcTimeCost(s));
        s = System.currentTimeMillis();

        // Orientation 90 prefers the landscape file and falls back to the portrait one. Every
        // other orientation tries only the portrait file, and a null portrait path leaves image_bg
        // null.
        RecyclingBitmapDrawable image_bg = null;
        if (oritentaion == 90) {
            if (mLandBgFilePath != null) {
                image_bg = WatermarkShow.getInstance().getWatermarkBitmapFromPicName(mFilePath,
                        mLandBgFilePath, mSid, "");
            } else {
                image_bg = WatermarkShow.getInstance().getWatermarkBitmapFromPicName(mFilePath,
                        mPortBgFilePath, mSid, "");
            }
        } else {
            if (mPortBgFilePath != null) {
                image_bg = WatermarkShow.getInstance().getWatermarkBitmapFromPicName(mFilePath,
                        mPortBgFilePath, mSid, "");
            }
        }

        Logger.d(TAG, "layout(), [4], time cost = " + DateUtils.calcTimeCost(s));
        s = System.currentTimeMillis();

        // A found bitmap is set as the image and the background color is left alone; otherwise
        // only the color is set.
        if (image_bg != null) {
            mView.setImageDrawable(image_bg);
        } else {
            if (mBgColor == 0) {
                mView.setBackgroundColor(0);
            } else {
                mView.setBackgroundColor(mBgColor);
            }
        }

        Logger.d(TAG, "layout(), [5], time cost = " + DateUtils.calcTimeCost(s));
        s = System.currentTimeMillis();

        // Keyed to the screen orientation, not the locked rotation, so cameraOrientation 90 with
        // oritentaion 0 skips adjustPos.
        if (oritentaion == 90) {
            adjustPos(oritentaion);
        }

        Logger.d(TAG, "layout(), [6], time cost = " + DateUtils.calcTimeCost(s));
        s = System.currentTimeMillis();

        this.scaleElementView(this.mView, oritentaion, isUnlocked, cameraOrientation);

        Logger.d(TAG, "layout(), [7], time cost = " + DateUtils.calcTimeCost(s));
        s = System.currentTimeMillis();

        super.layout(root, oritentaion, isUnlocked, cameraOrientation, c);

        Logger.d(TAG, "layout(), [8], time cost = " + DateUtils.calcTimeCost(s));
        s = System.currentTimeMillis();

        isDirty = false;

    }

    /**
     * Adds one DynamicImageElement per face, up to the max face count for mSid. Each shows the
     * scene picture chosen by DataManager.sceneIndexForFaces and is placed relative to the face
     * box. Earlier face children are not removed here; removeFaceElement clears them. Null
     * faceNodes, or no scene items for sid, adds nothing.
     */
    public void addFaceElement(QQFaceNode[] faceNodes, String sid) {
        if (faceNodes != null) {
            // tmp_keyname stays empty when the cached DOM data or its dynamic image parameter is
            // missing; each face's keyname is built from it and the face index.
            WaterMarkDomData waterMarkDomData = CacheManager.getInstance().getWatermarkCache()
                    .getWatermarkDomFromCache(sid);
            String tmp_keyname = "";
            if (waterMarkDomData != null && waterMarkDomData.dynamicImageParm != null) {
                tmp_keyname = waterMarkDomData.dynamicImageParm.getKeyName();
            }
            int facenum = faceNodes.length;
            // Created once, sized to the current face count and filled with zeros, so every face
            // starts on scene item 0; later calls keep the existing array whatever its length.
            if (DataManager.getInstance().sceneIndexForFaces == null) {
                DataManager.getInstance().sceneIndexForFaces = new int[facenum];
            }

            ArrayList<WaterMarkSceneItem> dynamicImageSceneItems = DataManager.getInstance()
                    .getWaterMarkSceneData(sid);
            if (dynamicImageSceneItems == null || dynamicImageSceneItems.size() == 0) {
                return;
            }
            int[] sceneIndex = DataManager.getInstance().sceneIndexForFaces;

            // The limit is the smaller of the configured max and the face count, and null means
            // the face count: max 3 with 2 faces gives 2, max 1 with 2 faces gives 1.
            Integer maxDFNum = WatermarkDataManager.getInstance().getMaxFaceNum(mSid);
            if (maxDFNum == null || maxDFNum.intValue() > facenum) {
                maxDFNum = facenum;
            }
            for (int i = 0; i < maxDFNum.intValue(); i++) {
                QQFaceNode face = faceNodes[i];

                WaterMarkSceneItem sceneItem = null;
                if (sceneIndex == null || sceneIndex.length == 0) {
                    sceneItem = dynamicImageSceneItems.get(0);
                } else {
                    sceneItem = dynamicImageSceneItems.get(sceneIndex[i]);
                }

                WaterMarkSceneItem.PositionAndSize p_s = sceneItem.getPositionAndSize();

                // Scene offsets and size are scaled by face width relative to standardSize. At a
                // scale of 0.5, scene x 40 and width 120 become 20 and 60, so the element's x is
                // face.x + 20.
                float f = face.w / DataManager.getInstance().standardSize;
                int tmp_offset_x = (int) ((float) p_s.x * f);
                int tmp_offset_y = (int) ((float) p_s.y * f);
                int tmp_width = (int) ((float) p_s.width * f);
                int tmp_height = (int) ((float) p_s.height * f);

                Logger.d(TAG, "[FrameElement]: face[" + i + "](x,y,w,h,gender,expression,beauty)=" + face.x + "," + face.y + "," + face.w
                        + "," + face.h + "," + face.gender + "," + face.expression + ","
                        + face.beauty);
                DynamicImageElement dynamicElement = new DynamicImageElement(face.angle);

                // The element keyname and the tag keyName get the same derived name; click type 10
                // is also stored as attribute 2 below.
                dynamicElement.keyname = DataManager.getInstance().getDynamicKeynameFromKeyAndIndex(tmp_keyname, i);
                WatermarkImageViewTag tag = new WatermarkImageViewTag();
                tag.keyName = DataManager.getInstance().getDynamicKeynameFromKeyAndIndex(tmp_keyname, i);
                tag.clickType = 10;
                if (dynamicElement != null) {
                    dynamicElement.viewTag = tag;
                }

                // Picture ids 100 and 101 both take the scene picture. The box goes into both 7 to
                // 10 and 3 to 6, the two id sets the frame's own layout reads for rotation 0 and
                // for other rotations.
                SparseArrayCompat2<Object> attr = new SparseArrayCompat2<Object>();
                attr.put(2, 10);
                attr.put(100, sceneItem.getPicPath());
                attr.put(101, sceneItem.getPicPath());

                attr.put(7, face.x + tmp_offset_x);
                attr.put(8, face.y + tmp_offset_y);
                attr.put(9, tmp_width);
                attr.put(10, tmp_height);

                attr.put(3, face.x + tmp_offset_x);
                attr.put(4, face.y + tmp_offset_y);
                attr.put(5, tmp_width);
                attr.put(6, tmp_height);

                dynamicElement.setAttribut(attr);
                // The child is added before mParent is set; each call appends one more element per
                // face.
                AddChild(dynamicElement);
                dynamicElement.mParent = this;

            }

        }
    }

    /**
     * Drops every direct DynamicImageElement and DynamicTextElement child, using the iterator's
     * remove so the list can shrink during the walk; other children stay.
     */
    public void removeFaceElement() {
        for (Iterator<NodeElement> iterator = getChildList().iterator(); iterator.hasNext(); ) {
            NodeElement ne = iterator.next();
            if (ne instanceof DynamicImageElement || ne instanceof DynamicTextElement) {
                iterator.remove();
            }
        }
    }

    /**
     * Adds a single DynamicFullScreenImageElement covering all faces, but only when there are two
     * or more faces; null or a single face adds nothing.
     */
    public void addDynamicFullScreenElement(QQFaceNode[] faceNodes, String sid) {
        if (faceNodes != null && faceNodes.length > 1) {
            DynamicFullScreenImageElement dynamicFullScreenImageElement = new DynamicFullScreenImageElement(faceNodes, sid);
            AddChild(dynamicFullScreenImageElement);
            dynamicFullScreenImageElement.mParent = this;
        }
    }

    /**
     * Removes every direct DynamicFullScreenImageElement child; other children stay.
     */
    public void removeDynamicFullScreenElement() {
        for (Iterator<NodeElement> iterator = getChildList().iterator(); iterator.hasNext(); ) {
            NodeElement ne = iterator.next();
            if (ne instanceof DynamicFullScreenImageElement) {
                iterator.remove();
            }
        }
    }

    /**
     * With two or more faces, copies each template from DynamicViewManager's
     * oriSingleFaceDynamicElementList once per face, up to the max face count. Each copy is filled
     * with that face's generated data and placed around the face. A face whose data fails to
     * generate gets no text. Null faces, one face or no templates adds nothing, and earlier copies
     * are not removed here.
     */
    public void addFaceArrayTextElement(QQFaceNode[] faceNodes) {
        if (faceNodes != null) {
            Logger.d(TAG, "addFaceArrayTextElement(), faces size = " + (faceNodes == null ? 0 : faceNodes.length));
            int facenum = faceNodes.length;
            if (facenum > 1) {
                Integer dyNum = WatermarkDataManager.getInstance().getMaxFaceNum(mSid);
                if (dyNum == null || dyNum.intValue() > facenum) {
                    dyNum = facenum;
                }

                ArrayList<DynamicTextElement> templateDynamicText = DynamicViewManager.getInstance().oriSingleFaceDynamicElementList;
                if (templateDynamicText != null && templateDynamicText.size() != 0) {
                    int templateTextCount = templateDynamicText.size();
                    for (int i = 0; i < dyNum.intValue(); i++) {
                        QQFaceNode face = faceNodes[i];
                        // The scale is face width over standardSize plus 0.5: a ratio of 0.5 gives
                        // 1.0, which keeps the template size, and a ratio of 1.0 gives 1.5.
                        float f = face.w / DataManager.getInstance().standardSize;
                        f = f + 0.5f;
                        Logger.d(TAG, "addFaceArrayTextElement face" + face.toString());
                        DynamicData dynamicData = new DynamicData();
                        boolean isGeneratedDynamicData = DynamicDataManager.getInstance().generateDynamicData(face, dynamicData);
                        if (isGeneratedDynamicData) {
                            Logger.d(TAG, "addFaceArrayTextElement face" + face.toString() + "dynamicData = " + dynamicData.toString());
                            int tmpIndexPeopleTag = 0;
                            for (int j = 0; j < templateTextCount; j++) {
                                DynamicTextElement dynamicTextScale = templateDynamicText.get(j);
                                // The keyname joins the face index and template index as text:
                                // face 1, template 2 gives "12".
                                String keyname = String.valueOf(i) + String.valueOf(j);
                                DynamicTextElement dynamicTextCopy = new DynamicTextElement(dynamicTextScale, keyname);

                                // Counts the "features" templates seen so far for this face, this
                                // one included: the first gets 1, the second 2, and templates
                                // before any of them get 0.
                                if ("features".equals(dynamicTextCopy.templatePeopleTags)) {
                                    tmpIndexPeopleTag += 1;
                                }
                                dynamicTextCopy.attachAndSetDynamicData(dynamicData, tmpIndexPeopleTag);

                                SparseArrayCompat2<Object> scaleAttri = dynamicTextScale.defaultAttributes;
                                // The attributes below are written to this clone, leaving the
                                // template's defaults unchanged for the next face.
                                SparseArrayCompat2<Object> copyAttri = scaleAttri.clone();
                                // The base size comes from ids 9 and 10, the rotation 0 width and
                                // height, and is then scaled by f.
                                int copyWidth = WatermarkAttribute.getIntAttribute(copyAttri, 9);
                                int copyHeight = WatermarkAttribute.getIntAttribute(copyAttri, 10);

                                int tmp_offset_x = dynamicTextCopy.templateOffsetX;
                                int tmp_offset_y = dynamicTextCopy.templateOffsetY;


                                int tmp_width = (int) (copyWidth * f);
                                int tmp_height = (int) (copyHeight * f);

                                Logger.d(TAG, "[FrameElement]: face[" + i + "](x,y,w,h,gender,expression,beauty)=" + face.x + "," + face.y + "," + face
                                                .w
                                                + "," + face.h + "," + face.gender + "," + face.expression + ","
                                                + face.beauty);

                                WatermarkTextViewTag wktag = new WatermarkTextViewTag();
                                // The tag keyName is the template's keyname, not the per-face one
                                // built above, so all copies of one template share it.
                                wktag.keyName = dynamicTextScale.keyname;
                                int clickType = WatermarkAttribute.getIntAttribute(copyAttri, 2);
                                wktag.clickType = clickType;
                                if (dynamicTextCopy != null) {
                                    dynamicTextCopy.viewTag = wktag;
                                }

                                int tmpx = 0;
                                int tmpy = 0;

                                // The default anchor is the face's top-left. templateInterval
                                // "right" moves x to the right edge, "bottom" moves y to the
                                // bottom edge and "center" moves both to the middle; "left", "top"
                                // and other values keep top-left. With face.x 100, face.w 80 and
                                // offset 10, "right" gives 190 and "center" gives 150.
                                tmpx = face.x + tmp_offset_x;
                                tmpy = face.y + tmp_offset_y;

                                String templateStyle = dynamicTextCopy.templateInterval;
                                if (!TextUtils.isEmpty(templateStyle)) {
                                    if ("right".equals(templateStyle)) {
                                        tmpx = face.x + face.w + tmp_offset_x;
                                        tmpy = face.y + tmp_offset_y;
                                    } else if ("left".equals(templateStyle)) {
                                        tmpx = face.x + tmp_offset_x;
                                        tmpy = face.y + tmp_offset_y;
                                    } else if ("top".equals(templateStyle)) {
                                        tmpx = face.x + tmp_offset_x;
                                        tmpy = face.y + tmp_offset_y;
                                    } else if ("bottom".equals(templateStyle)) {
                                        tmpx = face.x + tmp_offset_x;
                                        tmpy = face.y + face.h + tmp_offset_y;
                                    } else if ("center".equals(templateStyle)) {
                                        tmpx = face.x + face.w / 2 + tmp_offset_x;
                                        tmpy = face.y + face.h / 2 + tmp_offset_y;
                                    }
                                }
                                Logger.d(TAG, "addFaceArrayTextElement x:" + tmpx + " y:" + tmpy + " w:" + tmp_width + " h:" + tmp_height);
                                // Picks a background image name for text of 2, 3 or 4 characters;
                                // other lengths keep whatever id 336 value the clone already
                                // carries.
                                if (!TextUtils.isEmpty(dynamicTextCopy.mTextValue)) {
                                    int length = dynamicTextCopy.mTextValue.length();
                                    if (length == 2) {
                                        copyAttri.put(336, "twoCharacter.png");
                                    } else if (length == 3) {
                                        copyAttri.put(336, "threeCharacter.png");
                                    } else if (length == 4) {
                                        copyAttri.put(336, "fourCharacter.png");
                                    }
                                }
                                // Offsets, people tags and interval are stored with the text, and
                                // the box goes into both id sets, 7 to 10 and 3 to 6.
                                copyAttri.put(300, dynamicTextCopy.mTextValue);
                                copyAttri.put(332, tmp_offset_x);
                                copyAttri.put(333, tmp_offset_y);
                                copyAttri.put(334, dynamicTextCopy.templatePeopleTags);
                                copyAttri.put(335, dynamicTextCopy.templateInterval);
                                copyAttri.put(2, clickType);
                                copyAttri.put(7, tmpx);
                                copyAttri.put(8, tmpy);
                                copyAttri.put(9, tmp_width);
                                copyAttri.put(10, tmp_height);

                                copyAttri.put(3, tmpx);
                                copyAttri.put(4, tmpy);
                                copyAttri.put(5, tmp_width);
                                copyAttri.put(6, tmp_height);

                                dynamicTextCopy.setAttribute(copyAttri);
                                AddChild(dynamicTextCopy);
                                dynamicTextCopy.mParent = this;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks every element for a new layout and rebuilds the shown page, so a changed selection
     * shows at once.
     */
    public void refresh() {
        setAllDirty();
        WatermarkShow.getInstance().refreshSingleWatermarkData();
    }

    /**
     * Needs at least one face from DataManager. The three full-screen types remove and then re-add
     * the full-screen element, so with exactly one face it is removed and not replaced.
     * "dynamicFaceExpression" adds face images on top of any already present. The base refresh
     * runs in every case.
     */
    @Override
    public void refreshContent() {
        QQFaceNode[] faceNodes = DataManager.getInstance().getPhotoFaceNodes();
        if ((faceNodes != null && faceNodes.length >= 1)) {
            if ("dynamicFullScreenHappy".equals(mUpdateType)) {
                removeDynamicFullScreenElement();
                addDynamicFullScreenElement(faceNodes, this.mSid);
            } else if ("dynamicFullScreenCharm".equals(mUpdateType)) {
                removeDynamicFullScreenElement();
                addDynamicFullScreenElement(faceNodes, this.mSid);
            } else if ("dynamicFaceExpression".equals(mUpdateType)) {
                addFaceElement(faceNodes, this.mSid);
            } else if ("dynamicFullScreenTag".equals(mUpdateType)) {
                removeDynamicFullScreenElement();
                addDynamicFullScreenElement(faceNodes, this.mSid);
            }
        }
        super.refreshContent();
    }

    /**
     * For each logic key, looks up its current value in WaterMarkDictionary. It copies that
     * value's per-keyname overrides into currentLogicELements, or the "DEFAULT" ones when the
     * value is empty or unmatched. Keys are sorted, so when two keys override the same attribute
     * of one keyname, the later key in sort order wins. Overrides left from an earlier value that
     * the new one does not set stay in place.
     */
    public void mergeLogic() {
        long s = System.currentTimeMillis();
        if (currentLogicELements == null) {
            currentLogicELements = new HashMap<String, SparseArray<Object>>();
        }
        List<String> logicKeys = new ArrayList<String>(mLogic.keySet());
        Collections.sort(logicKeys);
        for (String logicKey : logicKeys) {
            String logicValue = WaterMarkDictionary.getInstance().getSingleLogicData(logicKey);
            String oldLogicValue = mLogicValues.get(logicKey);
            // A key is skipped only when its stored value is non-empty and equal to the new one;
            // an empty value is merged again on every call.
            if (!TextUtils.isEmpty(oldLogicValue) && oldLogicValue.equals(logicValue)) {
                Logger.d(TAG, "mergeLogic, sid = " + this.mSid + ", logicKey = " + logicKey
                        + ", logicValue = " + logicValue + ", logic value is same, skip merge");
                continue;
            }
            // Recorded before the lookup, so a value with neither a match nor a DEFAULT entry is
            // still stored and skipped on later calls.
            mLogicValues.put(logicKey, logicValue);
            Logger.d(TAG, "mergeLogic, sid = " + this.mSid + ", logicKey = " + logicKey
                    + ", logicValue = " + logicValue);
            Logger.d(TAG, "mergeLogic, sid = " + this.mSid + ", logicKey = " + logicKey
                    + ", logicValue = " + logicValue + " is not empty");
            HashMap<String, SparseArrayCompat2<Object>> elements = null;
            if (!TextUtils.isEmpty(logicValue)) {
                elements = mLogic.get(logicKey).get(logicValue);
            }

            if (elements == null) {
                elements = mLogic.get(logicKey).get("DEFAULT"); // 如果逻辑数据没有匹配项，会用DEFAULE的属性
            }
            if (elements != null) {
                for (String key : elements.keySet()) {
                    SparseArray<Object> attribute = currentLogicELements.get(key);
                    if (attribute == null) {
                        attribute = new SparseArray<Object>();
                        currentLogicELements.put(key, attribute);
                    }
                    SparseArrayCompat2<Object> tmp_attrs = elements.get(key);
                    for (int i = 0; i < tmp_attrs.size(); i++) {
                        int attrKey = tmp_attrs.keyAt(i);
                        Object attrValue = tmp_attrs.get(attrKey);
                        if (attrValue instanceof String) {
                            String str = (String) attrValue;
                            // A string starting with "keyvalue" is replaced by the logic value
                            // itself: with value "rain" the attribute becomes "rain".
                            if (str.startsWith("keyvalue")) {
                                attrValue = logicValue;
                                Logger.d(TAG, "mergeLogic, sid = " + this.mSid + ", logicKey = " + logicKey
                                        + ", logicValue = " + logicValue + ", keyname = "
                                        + key + ", attriKey = " + attrKey + ", attriValue = "
                                        + str + " is keyvalue, use logickey's value = "
                                        + logicValue);
                            }
                        }
                        Logger.d(TAG, "mergeLogic, sid = " + this.mSid + ", logicKey = " + logicKey
                                + ", logicValue = " + logicValue + ", keyname = "
                                + key + ", attriKey = " + attrKey + ", attriValue = "
                                + attrValue);
                        attribute.put(tmp_attrs.keyAt(i), attrValue);
                    }
                }
            }
        }
        Logger.d(TAG, "mergeLogic, time cost = " + (System.currentTimeMillis() - s));
    }

    /**
     * Copies the merged overrides for keyname into attr and returns {execute, needModify}. execute
     * is true when at least one non-null value was copied. needModify is true when the overrides
     * contain id 100, 101, 105 or 300, checked before the null test. Overrides {7: 20, 300: "x"}
     * give {true, true}; {7: 20} gives {true, false}; an empty or unknown keyname gives {false,
     * false}. For a non-empty keyname, mergeLogic must have run first.
     */
    protected boolean[] mergeLogicCase(String keyname, SparseArrayCompat2<Object> attr) {
        long s = System.currentTimeMillis();
        Logger.d(TAG, "mergeLogicCase, sid = " + this.mSid + ", keyname = " + keyname);

        if (TextUtils.isEmpty(keyname) || !currentLogicELements.containsKey(keyname)) {
            Logger.d(TAG, "mergeLogicCase, sid = " + this.mSid + ", keyname = " + keyname
                    + ", keyname is empty or logic doesn't contains this key");
            return new boolean[] { false, false };
        } else {
            SparseArray<Object> logicAttr = currentLogicELements.get(keyname);
            boolean execute = false;
            boolean needModify = false;
            for (int i = 0; i < logicAttr.size(); i++) {
                Logger.d(TAG, "mergeLogicCase, sid = " + this.mSid + ", keyname = " + keyname
                        + ", logic override attribute, attrKey  = "
                        + logicAttr.keyAt(i) + ", attrValue  = "
                        + logicAttr.get(logicAttr.keyAt(i)));
                int attrKey = logicAttr.keyAt(i);
                Object attrValue = logicAttr.get(attrKey);
                // these attributes change the displayed content
                switch (attrKey) {
                    case 100:
                    case 101:
                    case 105:
                    case 300:
                        needModify = true;
                        break;
                    default:
                        break;
                }
                if (attrValue != null) {
                    execute = true;
                    Logger.d(TAG, "mergeLogicCase, sid = " + this.mSid + ", keyname = " + keyname
                            + ", push to attr, attKey = " + attrKey
                            + ", attrValue = " + attrValue);
                    attr.put(attrKey, attrValue);
                }
            }
            Logger.d(TAG, "mergeLogicCase, sid = " + this.mSid + ", time cost = "
                    + (System.currentTimeMillis() - s));
            return new boolean[] { execute, needModify };
        }
    }


    /**
     * A later call with the same key replaces its type.
     */
    public void addKeyType(String key, int type) {
        mKeyTypes.put(key, type);
    }

    public int getKeyType(String key) {
        int ret = -1;
        if (mKeyTypes.containsKey(key)) {
            return mKeyTypes.get(key);
        }
        return ret;
    }

    /**
     * Also creates any missing case and logic maps, which addLogicAttribute depends on, and
     * returns null when keyname has no entry. caseName is the logic key and logicName is the logic
     * value that mergeLogic matches.
     */
    public SparseArrayCompat2<Object> getLogicAttribute(String caseName, String logicName, String keyname) {
        synchronized (mLogic) {
            HashMap<String, HashMap<String, SparseArrayCompat2<Object>>> cases = mLogic.get(caseName);
            if (cases == null) {
                cases = new HashMap<>();
                mLogic.put(caseName, cases);
            }
            HashMap<String, SparseArrayCompat2<Object>> logics = cases.get(logicName);
            if (logics == null) {
                logics = new HashMap<>();
                cases.put(logicName, logics);
            }
            return logics.get(keyname);
        }
    }

    /**
     * Expects the case and logic maps to exist already, as getLogicAttribute leaves them; an
     * existing entry for keyname is replaced.
     */
    public void addLogicAttribute(String caseName, String logicName, String keyname,
                                  SparseArrayCompat2<Object> attr) {

        synchronized (mLogic) {
            mLogic.get(caseName).get(logicName).put(keyname, attr);
        }
    }

}
