/*
 * Draws per-face stickers, images and text labels onto one screen-sized ARGB bitmap and shows that
 * bitmap as this view's image. The constructor loads the template's face element set from the
 * watermark cache and allocates the bitmap. Each call to setFaceNodes2 or renderFaceNodes copies
 * the detected faces and moves the largest ones to the front. It then clears the bitmap and draws
 * every template element once per selected face, placed against that face's rectangle and scaled
 * by its width. Generated text is stored in the elements, so a face slot keeps its text across
 * renders until the template's text-update mark asks for new strings.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.tencent.watermark.DynamicFullScreenParm;
import com.tencent.watermark.FaceArrayElement;
import com.tencent.watermark.LabelItem;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.watermark.utils.WatermarkXMLUtils;
import com.tencent.zebra.logic.fontdownload.FontManager;
import com.tencent.zebra.logic.dynamic.DynamicDataManager;
import com.tencent.zebra.logic.memory.CacheManager;
import com.tencent.zebra.util.BitmapUtils;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.zebra.util.qqface.QQFaceNode;

import java.util.Arrays;
import java.util.HashMap;

public class DynamicFullScreenView extends PowerImageView
{

    /**
     * Context used only to decode the template's bitmaps.
     */
    private Context context2;
    /**
     * Allocated once in the constructor, then erased and redrawn on every render with face data;
     * the same instance is shown by the view and returned by getBitmap.
     */
    private Bitmap resultBitmap;
    private String templateName;
    /**
     * Decoded picture of the current "image" element; it is recycled at the start of the next
     * element's pass, so it lives only while one element is drawn for all faces.
     */
    private Bitmap imageBitmap;
    private Paint textPaint;
    private Typeface typeface;
    /**
     * Background behind a text label, decoded per face and recycled right after it is drawn.
     */
    private Bitmap stickerBitmap;
    /**
     * powerImage在屏幕里的位置距离头顶的距离
     */
    private static int topOffset = WatermarkShow.getInstance().Screen_w
            * 7
            / 24;

    /**
     * Chosen from the template's update-type string; it decides how text slots are filled and
     * which colour the text stroke uses.
     */
    enum UpdateType
    {
        charm,
        happy,
        faceTag
    };

    /**
     * Assigned only when the type string matches one of the three names; otherwise it keeps its
     * previous value, which is null before any match.
     */
    private UpdateType updateType;

    /**
     * 人脸模板元素
     */
    private FaceArrayElement faceTemplate;

    /**
     * The template named here must already have a watermark DOM in the cache, because its
     * faceArrayElement is read directly.
     */
    public DynamicFullScreenView(Context context, String name)
    {
        super(context);
        resultBitmap = null;
        templateName = null;
        imageBitmap = null;
        typeface = null;
        stickerBitmap = null;
        context2 = context;
        templateName = name;
        faceTemplate = CacheManager.getInstance().getWatermarkCache().getWatermarkDomFromCache(name).faceArrayElement;
        // ARGB_8888 keeps an alpha channel, so areas the renderer does not draw stay transparent
        // after eraseColor.
        resultBitmap = Bitmap.createBitmap(WatermarkShow.getInstance().Screen_w, WatermarkShow.getInstance().Screen_h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Logs the face count, forwards v as disDegree to renderFaceNodes, and then calls invalidate
     * so the new bitmap is drawn.
     */
    public void setFaceNodes2(QQFaceNode nodes[], int v, boolean initLighting, int screenDirection)
    {
        Logger.debug("DynamicFullScreenView", (new StringBuilder()).append("setFaceNodes(), nodes size = ").append(nodes != null ? nodes.length : 0).toString());
        renderFaceNodes(nodes, v, initLighting, screenDirection);
        invalidate();
    }

    /**
     * Returning false means this overlay never handles a touch, and events go on to the views
     * beneath it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        return false;
    }

    @Override
    protected void onMeasure(int i, int j)
    {
        super.onMeasure(i, j);
        // Sets the size the superclass has just measured again, unchanged.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Partial selection sort: afterwards positions 0..count-1 hold the count largest faces by w*h,
     * largest first, and the rest are in no set order. Example: areas [4, 9, 1] with count 2 give
     * [9, 4, 1] after the first pass, and the second pass leaves it as is. count must not exceed
     * the array length.
     */
    private void sortNodesByArea(int count, QQFaceNode[] sortNodes)
    {
        // 选择排序,把面积最大的前count个人脸排到前面
        final int length = sortNodes.length;
        for (int i = 0; i < count; ++i)
        {
            //利用人脸面积来排序
            int mIdx = i; // 最大元素
            for (int j = i + 1; j < length; ++j)
            {//找到每次遍历数据后的最大值的位置
                // The strict comparison keeps the earlier face when two areas are equal.
                if (sortNodes[mIdx].w * sortNodes[mIdx].h < sortNodes[j].w * sortNodes[j].h)
                    mIdx = j;
            }
            //把最大值交换到当前位置
            QQFaceNode tmpfaceNode = sortNodes[i];
            sortNodes[i] = sortNodes[mIdx];
            sortNodes[mIdx] = tmpfaceNode;
        }
    }

    /**
     * A null array returns before the bitmap is touched, so the previous image stays on screen.
     * Otherwise every element in keyList is drawn once for each of the first count faces, and the
     * result is set as this view's image.
     */
    public void renderFaceNodes(QQFaceNode[] faceNodes, int disDegree, boolean flag, int screenDirection)
    {//画人脸元素
        if (faceNodes == null)
        {
            return;
        }
        String[] keys = faceTemplate.keyList;
        HashMap<String, DynamicFullScreenParm> elements = faceTemplate.objMap;
        //只渲染前count个人脸
        Integer count = WatermarkDataManager.getInstance().getMaxFaceNum(templateName);

        //判断检测人脸和所有要渲染的人脸数量，少的那个就是所有要渲染的人脸数量
        int nodelen = faceNodes.length;
        // A null maximum means no limit. Example: a maximum of 3 with 2 detected faces renders 2.
        if (count == null || count > nodelen)
        {
            count = nodelen;
        }

        // Any other type string leaves updateType as it was.
        String itemName = WatermarkDataManager.getInstance().getWatermarkUpdateType(templateName);
        if ("dynamicFullScreenHappy".equals(itemName))
        {
            updateType = UpdateType.happy;
        }
        else if ("dynamicFullScreenCharm".equals(itemName))
        {
            updateType = UpdateType.charm;
        }
        else if ("dynamicFullScreenTag".equals(itemName))
        {
            updateType = UpdateType.faceTag;
        }

        /**
         * 复制人脸元素并排序
         */
        QQFaceNode[] sortNodes = new QQFaceNode[faceNodes.length];
        // Only the references are copied, so sorting reorders this local array and not the
        // caller's, while the node objects stay shared.
        for (int i = 0; i < faceNodes.length; i++)
        {
            sortNodes[i] = faceNodes[i];
        }
        sortNodesByArea(count, sortNodes);
        // Stroke colours chosen per face by index; face i1 uses entry i1 % length, so the colours
        // repeat once there are more faces than entries.
        int[] happyColors = { -16066816, -16724737, -65536, -2982912, -2686870 };
        int[] tagColors = { -2065916, -16342072, -9690624, -11464237, -3203321, -13454034 };

        if (sortNodes != null && sortNodes.length >= count)
        {
            // 为true时重新生成每张人脸的文字
            final Boolean singleText = WatermarkDataManager.getInstance().getTextUpdateMark(templateName);
            // The mark is cleared right after it is read, so only this render regenerates text;
            // later renders reuse the stored strings.
            WatermarkDataManager.getInstance().setTextUpdateMark(templateName, false);

            // The last render's stickers and labels are wiped before the layers are drawn again.
            resultBitmap.eraseColor(Color.TRANSPARENT);
            // Elements are drawn in keyList order, so a later key paints over an earlier one. Keys
            // that are null or have no element are skipped.
            for (int i = 0; i < keys.length; i++)
            {
                final String num = keys[i];
                if (num == null)
                    continue;
                final DynamicFullScreenParm element = elements.get(num);
                if (element == null)
                    continue;

                // 清空画笔等对象
                textPaint = null;

                // 释放上次的图片资源
                if (imageBitmap != null && !imageBitmap.isRecycled())
                {
                    // Frees the previous element's bitmaps before this element decodes its own.
                    imageBitmap.recycle();
                    imageBitmap = null;
                }
                if (stickerBitmap != null && !stickerBitmap.isRecycled())
                {
                    stickerBitmap.recycle();
                    stickerBitmap = null;
                }

                if ("image".equals(element.objectType))
                {
                    if (!TextUtils.isEmpty(element.filename))
                    {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        imageBitmap = BitmapUtils.decodeBitmap(context2, templateName, element.filename, 0, opts);
                    }
                }
                else if ("text".equals(element.objectType))
                {
                    textPaint = new Paint();
                    // The slots are reset to count nulls when none exist or a regeneration is
                    // requested. If there are fewer slots than faces, the array is grown with
                    // nulls and the old strings are kept. Example: 2 stored strings and count 3
                    // give [a, b, null], and the third slot is filled below.
                    if (element.textValue == null || singleText)
                    {
                        element.textValue = new String[count];
                    }
                    else if (element.textValue.length < count)
                    {
                        element.textValue = Arrays.copyOf(element.textValue, count);
                    }
                }

                // Each element gets a new Canvas over the same bitmap, so every element adds to
                // what the earlier elements drew.
                Canvas resultCanvas = new Canvas(this.resultBitmap);

                int bitmapWidth = resultBitmap.getWidth();
                int bitmapHeight = resultBitmap.getHeight();

                // Lays the view out at the full bitmap size, which is the screen size.
                setLayoutParams(new RelativeLayout.LayoutParams(bitmapWidth, bitmapHeight));
                Matrix m2 = new Matrix();
                Matrix m3 = new Matrix();
                for (int i1 = 0; i1 < count; i1++)
                {
                    QQFaceNode node = sortNodes[i1];
                    // Paired with restore at the end of the loop, so the matrix set for one face
                    // does not carry over to the next.
                    resultCanvas.save();
                    // Resets m2 to identity before this face's transform is built.
                    m2.setRotate(0);
                    //中心点为相对图片宽高的几何中心
                    int px = bitmapWidth / 2;
                    int py = bitmapHeight / 2;

                    int[] rect = { node.x, node.y, node.w, node.h };
                    // With screenDirection 90, a matching image rotation maps the face box into
                    // landscape coordinates and rotates 90° about the face centre. Otherwise the
                    // box is scaled by 0.75 and moved down by topOffset. Example: x=100, y=200,
                    // w=80, h=80 becomes 75, 150+topOffset, 60, 60, and the drawing is then
                    // stretched vertically by 1/0.5625 about the bitmap centre.
                    if (screenDirection == 90)
                    { //手机正放
                        if (disDegree == screenDirection)
                        {//图像延90°旋转
                            //需要把人脸坐标逆时针旋转90°
                            rect = WatermarkXMLUtils.transformXYWHToLand(new int[] { node.x, node.y, node.w, node.h }, bitmapWidth, bitmapHeight, disDegree);
                            //中心点为人脸的中心
                            m2.postRotate(90, rect[0] + rect[2] / 2, rect[1] + rect[3] / 2);
                        }
                        else
                        {//图片延0°显示
                            //需要把人脸坐标缩小0.75倍并且人脸坐标向下移动topOffset
                            rect[0] = (int) (rect[0] * 0.75f);
                            rect[1] = (int) (rect[1] * 0.75f + topOffset);
                            rect[2] = (int) (rect[2] * 0.75f);
                            rect[3] = (int) (rect[3] * 0.75f);
                            //中心点为图片的中心
                            m2.postScale(1f, 1f / (0.75f * 0.75f), px, py);
                        }
                    }
                    else if (disDegree != screenDirection)
                    { //图像方向与屏幕方向不一致
                        m2.postRotate(90, px, py);
                        //中心点为图片的中心
                        m2.postScale(0.75f, 1f / 0.75f, px, py);
                    }
                    //重置canvas的matrix
                    resultCanvas.setMatrix(m2);

                    int x;
                    int y;
                    // basePosition picks an anchor on a 3×3 grid over the face box, row by row: 0
                    // is top-left, 4 is the centre and 8 is bottom-right. Any other value anchors
                    // at the bitmap origin. Example: box (60, 100, 80, 40) with basePosition 4
                    // gives (100, 120).
                    switch (element.basePosition)
                    {
                    default:
                        x = 0;
                        y = 0;
                        break;
                    case 0:
                        x = rect[0];
                        y = rect[1];
                        break;
                    case 1:
                        x = rect[0] + rect[2] / 2;
                        y = rect[1];
                        break;
                    case 2:
                        x = rect[0] + rect[2];
                        y = rect[1];
                        break;
                    case 3:
                        x = rect[0];
                        y = rect[1] + rect[3] / 2;
                        break;
                    case 4:
                        x = rect[0] + rect[2] / 2;
                        y = rect[1] + rect[3] / 2;
                        break;
                    case 5:
                        x = rect[0] + rect[2];
                        y = rect[1] + rect[3] / 2;
                        break;
                    case 6:
                        x = rect[0];
                        y = rect[1] + rect[3];
                        break;
                    case 7:
                        x = rect[0] + rect[2] / 2;
                        y = rect[1] + rect[3];
                        break;
                    case 8:
                        x = rect[0] + rect[2];
                        y = rect[1] + rect[3];
                        break;
                    }
                    //得到相对于人脸宽高的比例
                    float rate = node.w / 200.0f;

                    //得到最终的渲染位置 = 人脸矩形框的位置 + 在资源里记录人脸对于的位置 *  人脸宽度和资源里人脸宽度的比例
                    int xpos = (int) (x + element.offsetX * rate);
                    int ypos = (int) (y + element.offsetY * rate);
                    if (textPaint != null)
                    {
                        if (updateType == UpdateType.happy)
                        {
                            // A random text is picked only for an empty slot, so each face keeps
                            // the same text until a regeneration.
                            if (element.textValue[i1] == null)
                            {
                                element.textValue[i1] = DynamicDataManager.getInstance().getRandHappyText(templateName);
                            }
                        }
                        else if (updateType == UpdateType.charm)
                        {
                            if (element.textValue[i1] == null)
                            {
                                // Shows the face's beauty value as text.
                                element.textValue[i1] = String.valueOf(node.beauty);
                            }
                        }
                        else if (updateType == UpdateType.faceTag)
                        {
                            // The label lookup runs on every render, but a slot is filled only
                            // when the lookup succeeds and the slot is still empty. A face whose
                            // lookup fails gets no text drawn.
                            LabelItem mLabelItem = new LabelItem();
                            final boolean canQueryLabel = DynamicDataManager.getInstance().queryLabel(node, mLabelItem);
                            if (canQueryLabel && element.textValue[i1] == null)
                            {
                                element.textValue[i1] = mLabelItem.getLabel(element.randomPeopleTags);
                            }
                        }

                        // Scaled by face width, then clamped to the element's range. Example: size
                        // 40 at rate 0.5 is 20, which is raised to a minimum of 24.
                        float textSize = element.textSize * rate;
                        if (textSize < element.minTextSize)
                        {
                            textSize = element.minTextSize;
                        }
                        else if (textSize > element.maxTextSize)
                        {
                            textSize = element.maxTextSize;
                        }
                        textPaint.setTextSize(textSize);
                        textPaint.setAntiAlias(true);
                        try
                        {
                            // Any exception from the font lookup is caught, and the paint keeps
                            // its default typeface.
                            typeface = FontManager.getFontTypeface(element.specialFont);
                            textPaint.setTypeface(typeface);
                        }
                        catch (Exception exception)
                        {
                            exception.printStackTrace();
                        }

                        // 绘制文字描边, 阴影
                        final float originWidth = textPaint.getStrokeWidth();
                        final Paint.Style originStyle = textPaint.getStyle();

                        // The outline is drawn first and the plain fill is drawn over it, so the
                        // fill sits inside the stroke. Both passes draw at the same point.
                        if (element.strokeWidth > 0)
                        {
                            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                            if (updateType == UpdateType.charm)
                            {
                                textPaint.setColor(element.strokeColor);
                            }
                            else if (updateType == UpdateType.happy)
                            {
                                textPaint.setColor(happyColors[i1 % happyColors.length]);
                            }
                            else if (updateType == UpdateType.faceTag)
                            {
                                textPaint.setColor(tagColors[i1 % tagColors.length]);
                            }
                            else
                            {
                                textPaint.setColor(element.textColor);
                            }
                            textPaint.setStrokeWidth(element.strokeWidth * rate);
                            if (element.shaddowRadius > 0)
                            {
                                // The shadow is applied only in the stroke pass; it is cleared
                                // before the fill.
                                textPaint.setShadowLayer(element.shaddowRadius * rate, element.shaddowX * rate, element.shaddowY * rate, element.shaddowColor);
                            }

                            if (!TextUtils.isEmpty(element.textValue[i1]))
                            {
                                resultCanvas.drawText(element.textValue[i1], xpos, ypos, textPaint);
                            }
                        }

                        textPaint.clearShadowLayer();
                        textPaint.setColor(element.textColor);
                        textPaint.setStrokeWidth(originWidth);
                        textPaint.setStyle(originStyle);

                        if (!TextUtils.isEmpty(element.textValue[i1]))
                        {
                            resultCanvas.drawText(element.textValue[i1], xpos, ypos, textPaint);
                        }

                        // For texts of 2, 3 or 4 characters the background file is swapped for a
                        // sized one. The new name is written back into the element, so it persists
                        // for later faces and later renders.
                        if (!TextUtils.isEmpty(element.backgroundFileName) && !TextUtils.isEmpty(element.textValue[i1]))
                        {
                            int len = element.textValue[i1].length();
                            if (len == 2)
                            {
                                element.backgroundFileName = "twoCharacter.png";
                            }
                            else if (len == 3)
                            {
                                element.backgroundFileName = "threeCharacter.png";
                            }
                            else if (len == 4)
                            {
                                element.backgroundFileName = "fourCharacter.png";
                            }
                            Paint.FontMetrics metics = textPaint.getFontMetrics();
                            // Example: a line height of 20 gives a sticker 40 high, and a text
                            // width of 60 gives a sticker 80 wide.
                            float top = metics.bottom - metics.top;
                            float stickerTextHeight = 2 * top;
                            float textWidth = textPaint.measureText(element.textValue[i1]);
                            float stickerTextWidth = textWidth + stickerTextHeight / 2;
                            float centerX = xpos;
                            float centerY = ypos;

                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            // Decodes at half the target size; the exact size is then set by the
                            // matrix.
                            stickerBitmap = BitmapUtils.decodeBitmap(context2, templateName, element.backgroundFileName,
                                    (int) stickerTextWidth / 2, (int) stickerTextHeight / 2, opts);

                            if (stickerBitmap != null && !stickerBitmap.isRecycled())
                            {
                                // Scales the sticker to exactly the target box, then places its
                                // left edge a quarter of its height left of the text start and its
                                // top 11/20 of its height above the baseline. Example: height 40
                                // puts it 10 px left and 22 px above ypos.
                                m3.setScale(stickerTextWidth / stickerBitmap.getWidth(), stickerTextHeight / stickerBitmap.getHeight(),
                                        0, 0);

                                m3.postTranslate(centerX - stickerTextHeight / 4, centerY - 11 * stickerTextHeight / 20);
                                resultCanvas.drawBitmap(stickerBitmap, m3, null);
                                stickerBitmap.recycle();
                            }
                            stickerBitmap = null;
                        }
                    }
                    if (imageBitmap != null)
                    {
                        // Example: dstWidth 100 at rate 0.5 is 50 px, so a bitmap 200 wide is
                        // scaled by 0.25; its top-left corner sits at xpos, ypos.
                        m3.setScale(element.dstWidth * rate / imageBitmap.getWidth(), element.dstHeight * rate / imageBitmap.getHeight(), 0, 0);
                        m3.postTranslate(xpos, ypos);
                        resultCanvas.drawBitmap(imageBitmap, m3, null);
                    }

                    resultCanvas.restore();
                }
            }
        }
        //设置画出来的图像
        setImageBitmap(resultBitmap);
    }

    /**
     * Returns the live bitmap, which later renders erase and redraw in place.
     */
    public Bitmap getBitmap()
    {
        return resultBitmap;
    }
}
