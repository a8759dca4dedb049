/*
 * Turns one watermark text element into an on-screen image. refreshContent works out the element's
 * text and stores it in attribute 300 of mCurAttributes, a merged clone of defaultAttributes. The
 * text can come from the previous value, the logic merge, saved custom words, dictionary logic
 * data or an online request. When the value or the logic changed, refreshContent marks the tree
 * dirty. layout does nothing unless dirty: it reads geometry, font, stroke, shadow, alignment and
 * length attributes from the set refreshContent last built. It draws the text into an off-screen
 * view chosen by the type attribute, snapshots that view into a bitmap, and shows it in an image
 * view, with an optional padded click-target view on top. The private helpers count, truncate,
 * measure, wrap and shrink text so it fits the frame.
 */
package com.tencent.watermark;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.util.SparseArrayCompat2;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ibg.camera.R;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.watermark.utils.WatermarkXMLUtils;
import com.tencent.zebra.foundation.widget.LunarCalendarView;
import com.tencent.zebra.foundation.widget.PowerImageView;
import com.tencent.zebra.foundation.widget.PropertyTextView;
import com.tencent.zebra.foundation.widget.SpeedPlateView;
import com.tencent.zebra.foundation.widget.StampTextView;
import com.tencent.zebra.foundation.widget.StrokeTextView;
import com.tencent.zebra.foundation.widget.TraditionalStampView;
import com.tencent.zebra.foundation.widget.VerticalTextView;
import com.tencent.zebra.logic.fontdownload.FontManager;
import com.tencent.zebra.logic.mgr.OnlineReqManager;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.loadimage.RecyclingBitmapDrawable;

/**
 * A text node of the watermark element tree. Its per-element views (mOriginView, mView, mBtnView)
 * are created on the first layout and reused on later ones.
 */
public class TextElement extends NodeElement {
    /**
     * Identifies the element in the logic merge, saved custom words, dictionary lookups and online
     * requests. "lyricString" and "ultraviolet" get special handling.
     */
    public String keyname;
    /**
     * Working text. layout rebuilds it from attribute 300 and then truncates, wraps or fits it.
     * refreshContent also writes it directly.
     */
    public String mTextValue;
    /**
     * When this is non-empty and the type matches none of the special types, layout builds a
     * PropertyTextView from it.
     */
    public SparseArray<TextAttr> mTextAttrs = new SparseArray<TextAttr>();
    /**
     * Read from attribute 304 on each layout. refreshContent may override both this field and
     * attribute 304 for the "ultraviolet" element.
     */
    public int mTextColor;
    /**
     * Used by refreshContent as the shown text when the dictionary value is empty before its
     * suffix marker.
     */
    public String mDefaultText;
    /**
     * Set as the tag of the click-target view. refreshContent keeps its textValue in step with the
     * stored text.
     */
    public WatermarkTextViewTag viewTag;
    /**
     * Off-screen view that actually draws the text. It is created by whichever type branch runs
     * first and then cast to that same class on every later layout, so the element's type must not
     * change between layouts.
     */
    private View mOriginView;
    /**
     * Saved at the start of layout. getDefaultFontPrefernce and the bitmap drawable need it.
     */
    private Context mContext;
    /**
     * Shared between the two passes: refreshContent replaces it with a merged clone, and layout
     * only reads it.
     */
    private SparseArrayCompat2<Object> mCurAttributes;

    private final static String TAG = "TextElement";
    /**
     * StaticLayout spacing multiplier used by fitTextView; 1.0 adds no extra spacing.
     */
    private final static float LineSpacingMultiplier = 1.0f;
    /**
     * Extra StaticLayout line spacing used by fitTextView; zero pixels.
     */
    private final static float LineAdditionalVerticalPadding = 0.0f;
    /**
     * Value of attribute 415 that lets the user's saved font preference replace the default font
     * in the plain text branch.
     */
    private static final String FONT_CHANGABLE = "YES";

    @Override
    public void layout(ViewGroup layout, int orient, boolean unlock, int shotOrient, Context context) {

        // Stored before anything else because the font-preference lookup and the bitmap conversion
        // below use the context.
        mContext = context;
        // Runs before the dirty check, so orientation bookkeeping happens even when the element is
        // not re-laid out.
        orientationChange(orient, unlock);


        String sid = ((FrameElement) getRoot()).mSid;
        Logger.v(TAG, "layout(), sid = " + sid + ", keyname = " + keyname + " ; dirty = " + isDirty);
        // Nothing changed since the last layout, so the existing views are kept as they are.
        if (!isDirty)
            return;

        mUnLock = unlock;
        // When unlocked, the current orientation chooses the geometry; otherwise the shot
        // orientation does. A value of 0 selects the portrait keys 7, 8, 9 and 10; any other value
        // selects the landscape keys 3, 4, 5 and 6.
        int procClick = unlock ? orient : shotOrient;
        mOrient = orient;
        int x = WatermarkAttribute.getIntAttribute(mCurAttributes, (procClick==0)?7:3);
        int y = WatermarkAttribute.getIntAttribute(mCurAttributes, (procClick==0)?8:4);
        int w_port  = WatermarkAttribute.getIntAttribute(mCurAttributes, 9);
        int w_land  = WatermarkAttribute.getIntAttribute(mCurAttributes, 5);
        int w = (procClick==0)?w_port:w_land;
        int h = WatermarkAttribute.getIntAttribute(mCurAttributes, (procClick==0)?10:6);
        // Attribute 300 holds the text that refreshContent resolved. A missing value becomes an
        // empty string, so the string calls below do not get null.
        mTextValue = WatermarkAttribute.getStringAttribute(mCurAttributes, 300);
        if (mTextValue == null) {
            mTextValue = "";
        }
        Logger.v(TAG, "layout(), sid = " + sid + ", keyname = " + keyname + " ; dirty = " + isDirty + ", textvalue = " + mTextValue);
        String str_Format = WatermarkAttribute.getStringAttribute(mCurAttributes, 317); // 替换用的符号
        String type = WatermarkAttribute.getStringAttribute(mCurAttributes, 1); // 元素类型
        int clickType = WatermarkAttribute.getIntAttribute(mCurAttributes, 2); // 点击类型
        int len_str = WatermarkAttribute.getIntAttribute(mCurAttributes, 320, -1);// 文本最大长度
        boolean willLimitTextMaxLen = false; // 是否限制文本水印的长度或是末尾换字符成（…）
        // For example, a stored value of 1012 becomes a limit of 12 with a hard cut and no
        // ellipsis.
        if (len_str > 1000) { // 超过1000表示直接截断，实际长度为减去1000后的值
            len_str = len_str - 1000;
            willLimitTextMaxLen = true;
        }
        Logger.d(TAG, "[length mod] origin maxLen=" + len_str);
        // In landscape, the limit scales with the width ratio. For example, limit 10 with w_port
        // 200 and w_land 300 becomes 15. The default -1 stays -1 after the cast.
        len_str = procClick == 0 ? len_str: (int)(len_str * ((float)w_land/(float)w_port));
        Logger.d(TAG, "[length mod] w_land=" + w_land + ",w_port="+w_port+", maxLen=" + len_str);
        int len_str_land = WatermarkAttribute.getIntAttribute(mCurAttributes, 321, -1);// 横屏文本最大长度
        mTextColor = WatermarkAttribute.getIntAttribute(mCurAttributes, 304); // 字体颜色
        int textElement_TextSize = WatermarkAttribute.getIntAttribute(mCurAttributes, 305, -1);// 字体大小
        int min_textSize = WatermarkAttribute.getIntAttribute(mCurAttributes, 306, -1);// 最小字体
        String specialFont = WatermarkAttribute.getStringAttribute(mCurAttributes, 313); // 是否使用自定义字体
        String placeHolderImage = WatermarkAttribute.getStringAttribute(mCurAttributes, 324); // 占位图片的名字

        float strokeWidth = WatermarkAttribute.getFloatAttribute(mCurAttributes, 311); // 描边宽度
        int   strokeColor = WatermarkAttribute.getIntAttribute(mCurAttributes, 312); // 描边颜色

        int shadowColor = WatermarkAttribute.getIntAttribute(mCurAttributes, 307); // 阴影颜色
        int shadowOffsetX = WatermarkAttribute.getIntAttribute(mCurAttributes, 308); // 阴影偏移X
        int shadowOffsetY = WatermarkAttribute.getIntAttribute(mCurAttributes, 309); // 阴影偏移Y
        int shadowRadius = WatermarkAttribute.getIntAttribute(mCurAttributes, 310); // 阴影半径

        // rotate effect
        float angle = WatermarkAttribute.getFloatAttribute(mCurAttributes, 325);
        float angle_land = WatermarkAttribute.getFloatAttribute(mCurAttributes, 326);
        // The landscape angle replaces the portrait angle only when it is positive.
        if (procClick != 0 && angle_land > 0)
            angle = angle_land;

        String enableFontChange = WatermarkAttribute.getStringAttribute(mCurAttributes, 415); // 是否字体可变

        // Defaults to 1. A value of 1 means single-line fitting, 0 means free multi-line, and any
        // other value is a maximum line count.
        int strMaxLineNum = WatermarkAttribute.getIntAttribute(mCurAttributes, 322, 1);

        int charsPerLine = WatermarkAttribute.getIntAttribute(mCurAttributes,
                323, -1); // 单行的字数
        float lineSpace = WatermarkAttribute.getFloatAttribute(mCurAttributes, 327); // 行间距
        String headSymbol = WatermarkAttribute.getStringAttribute(mCurAttributes, 328); // 头部修饰符号
        String endSymbol = WatermarkAttribute.getStringAttribute(mCurAttributes, 329); // 尾部修饰符号

        boolean isTextBold = WatermarkAttribute.getBooleanAttribute(mCurAttributes,318); // 加粗
        boolean isTextItalic = WatermarkAttribute.getBooleanAttribute(mCurAttributes,319); // 倾斜

        String y_origin = WatermarkAttribute.getStringAttribute(mCurAttributes,303); // 竖直对齐（上中下）

        String align = WatermarkAttribute.getStringAttribute(mCurAttributes, 302); // 横向对齐（左中右）

        int btn_offset_top = WatermarkAttribute.getIntAttribute(mCurAttributes, 11); // 点击区域上边距
        int btn_offset_bottom = WatermarkAttribute.getIntAttribute(mCurAttributes, 12); // 点击区域下边距
        int btn_offset_left = WatermarkAttribute.getIntAttribute(mCurAttributes, 13); // 点击区域左边距
        int btn_offset_right = WatermarkAttribute.getIntAttribute(mCurAttributes, 14); // 点击区域右边距
        String align_button = WatermarkAttribute.getStringAttribute(mCurAttributes, 15);
        // When true, no manual line breaks are inserted in the multi-line branches.
        boolean characterLineFeed = WatermarkAttribute.getBooleanAttribute(mCurAttributes, 331); // 为true时不插入换行

        String subText_Head = WatermarkAttribute.getStringAttribute(mCurAttributes, 336);
        String subText_End= WatermarkAttribute.getStringAttribute(mCurAttributes,337);

        int subTextNum_perLine= WatermarkAttribute.getIntAttribute(mCurAttributes,338);

        Logger.d(TAG, "layout(), keyname = " + keyname + ", text color = " + mTextColor);
        int waterFramebase_x = x;
        int waterFramebase_y = y;
        int waterFramebase_w = w;
        int waterFramebase_h = h;
        // Starts as the frame box in attribute coordinates. Its width and height are later
        // replaced by the rendered bitmap size, and its margins are moved by the alignment step.
        RelativeLayout.LayoutParams imgiv_param = new RelativeLayout.LayoutParams(waterFramebase_w, waterFramebase_h);
        imgiv_param.topMargin = waterFramebase_y;
        imgiv_param.leftMargin = waterFramebase_x;

        if (!TextUtils.isEmpty(mTextValue)) {
            // Symbols are replaced through the format attribute 317. All newlines are then
            // stripped from every element except "lyricString", whose line breaks are kept for
            // getFormatedLyrics.
            mTextValue = WatermarkXMLUtils.StringReplaceSymbol(mTextValue, str_Format);
            if (!"lyricString".equals(keyname))
                mTextValue = mTextValue.replaceAll("\n", "");
        }

        // The type attribute chooses which off-screen view draws the text. Anything not matched
        // below falls through to a PropertyTextView (when mTextAttrs is non-empty) or a
        // StrokeTextView.
        if ("circleLabel".equals(type)) {
            if (null == mOriginView)
                mOriginView = new StampTextView(mContext);

            // Each newline adds one to the limit so that line breaks do not use up the character
            // budget. For example, "ab\ncd" with limit 3 gets 4, and because its length 5 exceeds
            // 4 it becomes "ab\n" followed by an ellipsis.
            mTextValue = truncateText(mTextValue, len_str + find(mTextValue, "\n"), willLimitTextMaxLen);
            StampTextView textView = (StampTextView) mOriginView;
            textView.setLayoutParams(imgiv_param);
            textView.setStampColor(mTextColor);
            textView.setStampText(mTextValue);
            textView.setStampSize(waterFramebase_w);
            textView.setTextSize(textElement_TextSize);

            // Any font failure is only logged, so the view keeps whatever typeface it had before.
            try {
                if (!TextUtils.isEmpty(specialFont)) {
                    Log.d("SpecialFont", "-----> text = " + textView.getText());
                    Typeface fontFace = FontManager.getFontTypeface(specialFont);
                    textView.setTypeface(fontFace);
                    Log.d("SpecialFont", "FontFace = " + fontFace);
                } else {
                    Log.d("TextElement", "[StrokeTextView] read default fontName from Preference");
                    // With no special font, the font named in the saved preference is resolved to
                    // a file path and loaded.
                    String fontName = getDefaultFontPrefernce("tag_font_name");
                    Log.d("TextElement", "[StrokeTextView] get default fontName = " + fontName);
                    if (fontName != null) {
                        int fontid = FontManager.getFontIdByName(fontName);
                        String fontpath = FontManager.getFontPathById(fontid);
                        Typeface fontFace = Typeface.createFromFile(fontpath);
                        textView.setTypeface(fontFace);
                        Log.d("TextElement", "[StrokeTextView] used fontName = " + fontName);
                    } else {
                        Log.d("TextElement", "[StrokeTextView] used system default font");
                    }
                }
            } catch (Exception ex) {
                Log.d("SpecialFont", "catch ex");
            }
        } else if("verticalText".equals(type)){
            // The text is truncated before the view is created or configured, so the view only
            // ever receives the shortened text.
            mTextValue = truncateText(mTextValue,len_str + find(mTextValue, "\n"), willLimitTextMaxLen);
            if (null == mOriginView)
                mOriginView = new VerticalTextView(context);
            VerticalTextView textView = (VerticalTextView) mOriginView;
            textView.setLayoutParams(imgiv_param);

            // Stays null when no special font is named or loading it fails. The view then gets a
            // null typeface.
            Typeface fontFace = null;

            FrameElement root = (FrameElement)getRoot();

            if (!TextUtils.isEmpty(specialFont)){
                try {
                    fontFace = FontManager.getFontTypeface(specialFont);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            textView.setTypeface(fontFace);
            textView.setImage(sid, placeHolderImage);
            textView.setViewSize(waterFramebase_w, waterFramebase_h);
            textView.setTextColor(mTextColor);
            textView.setTextSize(textElement_TextSize);
            // The stroke is set only for a positive width. The shadow is applied in both cases.
            if (strokeWidth > 0){
                textView.setStrokeWidth(strokeWidth);
                textView.setStrokeColor(strokeColor);
                textView.setShadow((float) shadowRadius,(float) shadowOffsetX,
                        (float) shadowOffsetY, shadowColor);
            }else{
                textView.setShadow((float) shadowRadius,(float) shadowOffsetX,
                        (float) shadowOffsetY, shadowColor);
            }
            textView.setText(mTextValue);
        }
        else if("lunarCalendarText".equals(type)) {
            mTextValue = truncateText(mTextValue,len_str + find(mTextValue, "\n"), willLimitTextMaxLen);
            if(null == mOriginView)
                mOriginView = new LunarCalendarView(context);
            LunarCalendarView textView = (LunarCalendarView)mOriginView;

            try {
                // This type always uses two bundled asset fonts. The first goes to slot 1 and the
                // second to slot 0, matching the colour slots set below.
                Typeface monthTextTypeface = Typeface.createFromAsset(mContext.getAssets(),  "fonts/ygymini.ttf");
                Typeface lunarTermTextTypeface = Typeface.createFromAsset(mContext.getAssets(),  "fonts/fzlbmini.ttf");

                textView.setTypeface(monthTextTypeface, 1);
                textView.setTypeface(lunarTermTextTypeface, 0);
            } catch (Exception e){
                e.printStackTrace();
            }

            textView.setLayoutParams(imgiv_param);
            textView.setSize(waterFramebase_w, waterFramebase_h);
            // Slot 1 takes the element colour, and slot 0 is always black.
            textView.setColor(mTextColor, 1);
            textView.setColor(Color.BLACK, 0);
            if (strokeWidth > 0){
                textView.setStrokeWidth(strokeWidth);
                textView.setStrokeColor(strokeColor);
                textView.setShadow((float) shadowRadius,(float) shadowOffsetX,
                        (float) shadowOffsetY, shadowColor);
            }else{
                textView.setShadow((float) shadowRadius,(float) shadowOffsetX,
                        (float) shadowOffsetY, shadowColor);
            }
            textView.setText(mTextValue);
        }
        else if ("stamptext".equals(type)) {
            // The text is truncated first so that the stamp view receives the shortened text in
            // setText below.
            mTextValue = truncateText(mTextValue ,len_str + find(mTextValue, "\n"), willLimitTextMaxLen);
            FrameElement root = (FrameElement) getRoot();
            if (null == mOriginView)
                mOriginView = new TraditionalStampView(context);
            TraditionalStampView stampview = (TraditionalStampView) mOriginView;
            stampview.setImageDir(sid);
            stampview.setLayoutParams(imgiv_param);
            stampview.setPlaceHolderImg(placeHolderImage);
            stampview.setStampSize(waterFramebase_w, waterFramebase_h);
            stampview.setText(mTextValue);

            Typeface fontFace = null;
            if (!TextUtils.isEmpty(specialFont)) {
                try {
                    fontFace = FontManager.getFontTypeface(specialFont);
                    Logger.d(TAG, "layout(), keyname = " + keyname + ", specialFont = " +
                            specialFont + ", fontFace = " + fontFace);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            stampview.setTypeface(fontFace);
            stampview.setTextColor(mTextColor);
            stampview.setTextSize(textElement_TextSize);
        }
        else if("speedPlateLabel".equals(type)){
            // The text value is passed to setPointerAngle unchanged, with no truncation or newline
            // counting.
            if (null==mOriginView)
                mOriginView = new SpeedPlateView(context);
            SpeedPlateView textview = (SpeedPlateView) mOriginView;
            textview.setLayoutParams(imgiv_param);
            textview.setSize(waterFramebase_w);
            textview.setPointerAngle(mTextValue);
        }
        else if (mTextAttrs != null && mTextAttrs.size() > 0) {
            Log.i("property", "new propertyText");
            // The constructor runs only once, with the first layout's size, text, colour and text
            // size. Later layouts update the view only through the setters below.
            if (null == mOriginView)
                mOriginView = new PropertyTextView(mContext, (SparseArray) mTextAttrs, new int[]{waterFramebase_w, waterFramebase_h}, mTextValue, mTextColor,textElement_TextSize);
            PropertyTextView textView = (PropertyTextView) mOriginView;
            // Passes the horizontal span from x to x + w together with the alignment and the
            // character limit.
            textView.setLayout(waterFramebase_x, waterFramebase_x + waterFramebase_w, align, len_str);
            textView.setLayoutParams(imgiv_param);

            textView.setOutline(strokeColor, strokeWidth);
            textView.setShadow((float)shadowRadius, (float)shadowOffsetX,
                    (float)shadowOffsetY, shadowColor);

            FrameElement root = (FrameElement)getRoot();

            Typeface fontFace = null;
            if (!TextUtils.isEmpty(specialFont)) {
                try {
                    fontFace = FontManager.getFontTypeface(specialFont);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            textView.setTypeface(fontFace);

            // A placeholder image is attached only when attribute 324 names one.
            if (placeHolderImage != null) {
                textView.setBitmapSource(sid, placeHolderImage);
            }

            // Truncation happens after the view is configured, just before the text is set.
            mTextValue = truncateText(mTextValue,len_str + find(mTextValue, "\n"), willLimitTextMaxLen);
            textView.setText(mTextValue);
        }
        else {
            // Default branch: a StrokeTextView whose text is sized, wrapped or fitted according to
            // the line-count and auto-fit attributes.
            if (null == mOriginView)
                mOriginView = new StrokeTextView(mContext);
            StrokeTextView textView = (StrokeTextView) mOriginView;
            textView.setLayoutParams(imgiv_param);
            // A fixed size is given only when the text is rotated.
            if (0.0F != angle) {
                textView.setFixedSize(waterFramebase_w, waterFramebase_h);
            }

            try {
                if (!TextUtils.isEmpty(specialFont)) {
                    Log.d("SpecialFont", "-----> text = " + textView.getText());
                    Typeface fontFace = FontManager.getFontTypeface(specialFont);
                    // If the named font cannot be obtained, the text is cleared and the
                    // placeholder image from the sid directory is shown instead. Once the font
                    // exists, the image source is cleared.
                    if (fontFace == null){
                        Log.d("SpecialFont", "not exist");
                        textView.setText("");
                        textView.setImageSource(sid, placeHolderImage);
                    }else {
                        Log.d("SpecialFont", "exist");
                        textView.setTypeface(fontFace);
                        textView.setImageSource(sid, null);
                    }
                    Log.d("SpecialFont", "FontFace = " + fontFace);
                } else {
                    Log.d("TextElement", "[StrokeTextView] read default fontName from Preference");
                    // The user's saved font applies only when attribute 415 equals "YES". The
                    // value "default" resets the view to a null typeface.
                    if (!TextUtils.isEmpty(enableFontChange)
                            && FONT_CHANGABLE.equals(enableFontChange)){
                        String fontName = getDefaultFontPrefernce("tag_font_name");
                        Log.d("TextElement", "[StrokeTextView] get default fontName = " + fontName);
                        if (fontName != null) {
                            if ("default".equals(fontName)) {
                                // 用户选择默认字体样式
                                textView.setTypeface(null);
                            } else {
                                int fontid = FontManager.getFontIdByName(fontName);
                                String fontpath = FontManager.getFontPathById(fontid);
                                Typeface fontFace = Typeface.createFromFile(fontpath);
                                textView.setTypeface(fontFace);
                                Log.d("TextElement", "[StrokeTextView] used fontName = " + fontName);
                                Log.d("SpecialFont", "change font");
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Log.d("SpecialFont", "catch ex");
            }

            // Sizing, wrapping and fitting run only when the size attribute is non-zero. Its
            // default of -1 counts as non-zero.
            if(0 != textElement_TextSize){
                if (strMaxLineNum == 1) {
                    // For a single line, the size is capped by what the frame height allows (see
                    // getMaxTextSize).
                    float fontheight_max = getMaxTextSize(textView, waterFramebase_h, mTextValue);
                    if (textElement_TextSize > fontheight_max) {
                        textElement_TextSize = (int) fontheight_max;
                    }
                }

                mTextValue = truncateText(mTextValue,len_str + find(mTextValue, "\n"), willLimitTextMaxLen);

                // Text that still contains a newline stays multi-line. Otherwise it is shortened
                // with an ellipsis to the frame width at the chosen size and shown on one line.
                if (strMaxLineNum == 1) {
                    if(mTextValue.indexOf("\n") != -1){
                        textView.setSingleLine(false);
                    }else{
                        String textvalue_str_max = getMaxTextLength(textView, waterFramebase_w, mTextValue, textElement_TextSize);
                        mTextValue = textvalue_str_max;
                        textView.setSingleLine(true);
                    }
                } else if (strMaxLineNum == 0) {
                    /*
                     *       ___________
                     *       |         |
                     *       |         |
                     *       |         |
                     *       |_________|
                     */
                    textView.setSingleLine(false);
                    int singlelineTextNum;
                    if(charsPerLine != -1)
                        singlelineTextNum = charsPerLine;
                    else
                        singlelineTextNum = (int)((float)waterFramebase_w / (float)textElement_TextSize - 0.3);
                    // The estimate can be 0 when the size exceeds the width, and a count of 0 is
                    // raised to 1.
                    if (singlelineTextNum == 0)
                        singlelineTextNum = 1;

                    // Manual breaks are added only when character line feed is off and auto-fit is
                    // disabled. When auto-fit is on, fitTextView inserts its own breaks.
                    if (!characterLineFeed && !canAutoFitTextSize(min_textSize)) {
                        mTextValue = WatermarkShow.addEnterToString(mTextValue, singlelineTextNum, strMaxLineNum);
                    }

                } else {
                    /**
                     *            _________
                     *           |         | ↖
                     *  字体大小 |         |    行间距
                     *        ↘  |_________| ↙
                     */
                    textView.setSingleLine(false);
                    int singlelineTextNum ;
                    if(charsPerLine != -1)
                        singlelineTextNum = charsPerLine;
                    else
                        singlelineTextNum = (int)((float)waterFramebase_w / (float)textElement_TextSize - 0.3);
                    if (singlelineTextNum == 0)
                        singlelineTextNum = 1;

                    if (!characterLineFeed && !canAutoFitTextSize(min_textSize)) {
                        // Inserts breaks every singlelineTextNum characters, limited by
                        // strMaxLineNum.
                        mTextValue = WatermarkShow.addEnterToString(mTextValue, singlelineTextNum, strMaxLineNum);
                    }

                    if ("lyricString".equals(keyname)) {
                        // Lyrics are reformatted after the generic break insertion, using the same
                        // per-line count and the line limit.
                        mTextValue = getFormatedLyrics(mTextValue, strMaxLineNum, singlelineTextNum);
                    }
                }
                // The size attribute is applied in raw pixels, not scaled units.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textElement_TextSize);

                if (canAutoFitTextSize(min_textSize)) {
                    // fitTextView shrinks the size toward min_textSize and rewrites the text with
                    // explicit line breaks. That result is read back so mTextValue matches what is
                    // shown.
                    fitTextView(textView, mTextValue, imgiv_param.width, imgiv_param.height,
                            min_textSize, textElement_TextSize);
                    if (!TextUtils.isEmpty(mTextValue)) {
                        mTextValue = textView.getText().toString();
                    }
                }

                if (0.0F != lineSpace) {
                    // The attribute value is added as extra pixels between lines, with a
                    // multiplier of 1.
                    textView.setLineSpacing(lineSpace, 1.0F);
                }
            }
			textView.setTextColor(mTextColor);
            if(strokeWidth > 0){
                textView.setStrokeWidth(strokeWidth);
                textView.setStrokeColor(strokeColor);
            }
            textView.setShadowLayer((float)shadowRadius, (float)shadowOffsetX, (float)shadowOffsetY, shadowColor);
            // 加入头尾修饰符号
            String textStr = mTextValue;
            if (!TextUtils.isEmpty(headSymbol))
                textStr = headSymbol + textStr;
            if (!TextUtils.isEmpty(endSymbol))
                textStr += endSymbol;

            if ("longText".equals(type)) {
                int WNum_Perline = -1;
                int lineNum = WatermarkAttribute.getIntAttribute(mCurAttributes, 322, 1);
                // Attribute 322 is the maximum line count here. It is then lowered to the real
                // number of wrapped lines when that is smaller.
                textView.setMaxLines(lineNum);
                WNum_Perline = WatermarkAttribute.getIntAttribute(mCurAttributes, 322, 1);
                // The text is wrapped at spaces using the view's current typeface and the frame
                // width (see fitStrings).
                textStr = fitStrings(textView, textStr, waterFramebase_w, textElement_TextSize, textView.getTypeface());
                if(textStr != null && textStr.contains("\n")){
                    String[] textStrs = textStr.split("\n");
                    if(textStrs != null && textStrs.length <= lineNum)
                        textView.setMaxLines(textStrs.length);
                    else if(textStrs.length > lineNum)
                        textView.setMaxLines(lineNum);
                }
            }
            // Bold and italic spans cover the whole string, including the head and tail symbols.
            SpannableString spannableString = new SpannableString(textStr);
            if (isTextBold)
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0,
                        spannableString.length(), 0);
            if (isTextItalic)
                spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0,
                        spannableString.length(), 0);
            textView.setText(spannableString);
            // A rotated text is also centred vertically in its fixed-size box.
            if(0.0F != angle){
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setTextRotation(angle);
            }
        }

        // The configured off-screen view is rendered to a bitmap. The bitmap's intrinsic size
        // becomes the element's displayed size.
        RecyclingBitmapDrawable TextViewBitmap = new RecyclingBitmapDrawable(mContext.getResources(), WatermarkShow.convertViewToBitmap(mOriginView));

        // 对齐处理
        Log.d("Dialect", "Text = " + mTextValue + "; y_origin = " + y_origin);
        // Alignment is applied only when the off-screen view is a TextView and attribute 302 is
        // set. The frame y is adjusted from the bitmap height, and x is adjusted for right and
        // centre alignment.
        if (mOriginView instanceof TextView && align != null) {
            int ta_w = TextViewBitmap.getIntrinsicWidth();
            int ta_h = TextViewBitmap.getIntrinsicHeight();

            // A frame with zero width or height keeps that zero. Otherwise the box takes the
            // bitmap size.
            imgiv_param.width = (waterFramebase_w == 0) ? 0 : TextViewBitmap.getIntrinsicWidth();
            imgiv_param.height = (waterFramebase_h == 0) ? 0 : TextViewBitmap.getIntrinsicHeight();

            Log.d("Dialect", "<-- (" + imgiv_param.leftMargin + ", " + imgiv_param.topMargin + "), (" + ta_w + ", " + ta_h + ")");
            Log.d("Dialect", "<-- (" + waterFramebase_w + ", " + waterFramebase_h + ")");

            // For left alignment, an empty vertical origin or "top" is handled by gravity.
            // "center" treats the frame y as the centre line, and "bottom" lines up the bottom
            // edges. For example, frame height 60 and bitmap height 40 move the top margin down by
            // 20.
            if ("left".equals(align)) {
                if (TextUtils.isEmpty(y_origin)) {
                    Log.d("Dialect", "left | default_center");
                    ((TextView) mOriginView).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else if ("center".equals(y_origin)) {
                    Log.d("Dialect", "left | center");
                    if (null != TextViewBitmap) {
                        imgiv_param.topMargin -= ta_h / 2;
                        ((TextView) mOriginView).setLayoutParams(imgiv_param);
                    }
                } else if ("top".equals(y_origin)) {
                    Log.d("Dialect", "left | top");
                    ((TextView) mOriginView).setGravity(Gravity.LEFT | Gravity.TOP);
                } else if ("bottom".equals(y_origin)) {
                    Log.d("Dialect", "left | bottom");
                    if (null != TextViewBitmap) {
                        imgiv_param.topMargin += waterFramebase_h - ta_h;
                        ((TextView) mOriginView).setLayoutParams(imgiv_param);
                    }
                }
            } else if ("right".equals(align)) {
                if (null != TextViewBitmap) {
                    // Lines up the right edges. For example, frame width 200 and bitmap width 120
                    // move the left margin right by 80.
                    imgiv_param.leftMargin += waterFramebase_w - ta_w;
                    if ("center".equals(y_origin)) {
                        Log.d("Dialect", "right | center");
                        imgiv_param.topMargin -= ta_h / 2;
                    } else if ("top".equals(y_origin)) {
                        Log.d("Dialect", "right | top");
                    } else if ("bottom".equals(y_origin)) {
                        Log.d("Dialect", "right | bottom");
                        imgiv_param.topMargin += waterFramebase_h - ta_h;
                    }
                    ((TextView) mOriginView).setLayoutParams(imgiv_param);
                }
            } else if ("center".equals(align)) {
                if (null != TextViewBitmap) {
                    // Centres horizontally. For example, frame width 200 and bitmap width 120 add
                    // 40 to the left margin.
                    imgiv_param.leftMargin += (waterFramebase_w - ta_w) / 2;
                    if ("center".equals(y_origin)) {
                        Log.d("Dialect", "center | center");
                        imgiv_param.topMargin -= ta_h / 2;
                    } else if ("top".equals(y_origin)) {
                        Log.d("Dialect", "center | top");
                    } else if ("bottom".equals(y_origin)) {
                        Log.d("Dialect", "center | bottom");
                        imgiv_param.topMargin += waterFramebase_h - ta_h;
                    }
                    ((TextView) mOriginView).setLayoutParams(imgiv_param);
                }
            }
            Log.d("Dialect", "(" + imgiv_param.leftMargin + ", " + imgiv_param.topMargin + "), (" + ta_w + ", " + ta_h + ")");
            Log.d("Size", "x, y, w, h: (" + imgiv_param.leftMargin + ", " + imgiv_param.topMargin + ", " + ta_w + ", " + ta_h + ")");
        }

        // Reads the params back from the view so that the non-TextView branches, which skipped
        // alignment, also get bitmap-sized bounds.
        imgiv_param = (RelativeLayout.LayoutParams)mOriginView.getLayoutParams();
        imgiv_param.width = (waterFramebase_w == 0) ? 0 : TextViewBitmap.getIntrinsicWidth();
        imgiv_param.height = (waterFramebase_h == 0) ? 0 : TextViewBitmap.getIntrinsicHeight();
        mOriginView.setLayoutParams(imgiv_param);

        // The final element box in frame coordinates, after any alignment.
        waterFramebase_x = imgiv_param.leftMargin;
        waterFramebase_y = imgiv_param.topMargin;
        waterFramebase_w = imgiv_param.width;
        waterFramebase_h = imgiv_param.height;
        int waterFramebase_BtnOutset_top = btn_offset_top;
        int waterFramebase_BtnOutset_left = btn_offset_left;
        int waterFramebase_BtnOutset_bottom = btn_offset_bottom;
        int waterFramebase_BtnOutset_right = btn_offset_right;

        // The image view is created and added to the parent only once. Later layouts update its
        // drawable and params.
        if (mView == null) {
            ImageView imgiv = new PowerImageView(context);
            imgiv.setScaleType(ImageView.ScaleType.FIT_XY);

            // Dynamic text elements tag their image view with "Dynamic".
            if (this instanceof DynamicTextElement)
                imgiv.setTag("Dynamic");
            mView = (PowerImageView) imgiv;

            layout.addView(mView);
        }
        // New params at the aligned position and bitmap size. adjustRelative then receives the
        // original attribute box x, y, w, h.
        RelativeLayout.LayoutParams rivrl = new RelativeLayout.LayoutParams(waterFramebase_w, waterFramebase_h);
        mView.setImageDrawable(TextViewBitmap);
        rivrl.topMargin = waterFramebase_y;
        rivrl.leftMargin = waterFramebase_x;

        mView.setLayoutParams(rivrl);
        mView.keyname = this.keyname;

        int leftMarginS = rivrl.leftMargin;
        int topMarginS = rivrl.topMargin;

        //转换
        adjustRelative(rivrl, mView, new int[]
                {x, y, w, h});

        // ViewInfo records the margins that are in rivrl after adjustRelative, before the frame
        // offset and scaling below.
        mView.mInfo = new ViewInfo(mView, rivrl.leftMargin, rivrl.topMargin, waterFramebase_w, waterFramebase_h);

        Logger.d(TAG, "layout(), keyname = " + keyname + ", type = " + type + ", clickType = " + clickType + ", textvalue = " + mTextValue);
        // Only the click types listed here get a click-target view. Every other click type leaves
        // the element without one.
        if (clickType == 1 || clickType == 13 || clickType == 3 || clickType == 2 || clickType == 4 ||
                clickType == 5 || clickType == 17 || clickType == 16 || clickType == 11 || clickType == 12 ||
                clickType == 15 || clickType == 6 || clickType == 7 || clickType == 20 || clickType == 21 ||
                clickType == 22 || clickType == 19) {
            // The button view is created and added to the parent once, then repositioned on each
            // layout.
            if (mBtnView == null) {
                ImageView imBtn;
                imBtn = new PowerImageView(context);
                mBtnView = (PowerImageView) imBtn;
                layout.addView(mBtnView);
            }
            mView.mHasAnimator = true;
            mBtnView.isClickable = true;
            int width = ((RelativeLayout.LayoutParams) mView.getLayoutParams()).width;
            int height = ((RelativeLayout.LayoutParams) mView.getLayoutParams()).height;
            int frame_base_x = ((RelativeLayout.LayoutParams) mView.getLayoutParams()).leftMargin;
            int frame_base_y = ((RelativeLayout.LayoutParams) mView.getLayoutParams()).topMargin;
            // The button is the image box grown by the four offsets. For example, a 100x40 image
            // with top/bottom 5 and left/right 10 becomes 120x50, and its margins move up by 5 and
            // left by 10.
            RelativeLayout.LayoutParams rivrl1 = new RelativeLayout.LayoutParams(width + waterFramebase_BtnOutset_left + waterFramebase_BtnOutset_right,
                    height + waterFramebase_BtnOutset_top + waterFramebase_BtnOutset_bottom);
            rivrl1.topMargin = frame_base_y - waterFramebase_BtnOutset_top;
            rivrl1.leftMargin = frame_base_x - waterFramebase_BtnOutset_left;
            mBtnView.setLayoutParams(rivrl1);
            mBtnView.setTag(viewTag);
            if (Util.WM_BTN_DEBUG_MODE)
                mBtnView.setBackgroundColor(mContext.getResources().getColor(R.color.wm_text_btn_bg));
            // Every click target shares the WatermarkShow instance as its listener. The element is
            // identified through the view tag.
            mBtnView.setOnClickListener(WatermarkShow.getInstance());
        }
        // 加上框架的偏移值
        if (!(mParent instanceof LayoutElement)) {
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mView.getLayoutParams();
            rl.topMargin += WatermarkAttribute.getIntAttribute(getRoot().defaultAttributes, ((procClick == 0) ? 8 : 4));
            rl.leftMargin += WatermarkAttribute.getIntAttribute(getRoot().defaultAttributes, ((procClick == 0) ? 7 : 3));

            if (mBtnView != null) {
                rl = (RelativeLayout.LayoutParams) mBtnView.getLayoutParams();
                rl.topMargin += WatermarkAttribute.getIntAttribute(getRoot().defaultAttributes, ((procClick == 0) ? 8 : 4));
                rl.leftMargin += WatermarkAttribute.getIntAttribute(getRoot().defaultAttributes, ((procClick == 0) ? 7 : 3));
            }
        }

        // adjustPos runs only at orientation 90 and only for elements not inside a LayoutElement.
        if (orient == 90 && !(mParent instanceof LayoutElement)) {
            adjustPos(orient);
        }

        if (!(mParent instanceof LayoutElement)) {
            // Scaling is applied to both the image view and the button view, in the same pass as
            // the frame offset.
            scaleElementView(mView, orient, unlock, shotOrient);
            scaleElementView(mBtnView, orient, unlock, shotOrient);
        }

        // For click type 17, the special font name is recorded on the WatermarkShow instance.
        if (clickType == 17){
            if(!TextUtils.isEmpty(specialFont)){
                WatermarkShow.getInstance().fontNameForStampShortText = specialFont;
            }
        }
        // Attribute 19 set to "invisible" hides both views. Any other value makes them visible
        // again.
        boolean vs = "invisible".equals(WatermarkAttribute.getStringAttribute(mCurAttributes, 19));
        if (vs == true) {
            if (mView != null) {
                mView.setVisibility(View.INVISIBLE);
            }
            if (mBtnView != null) {
                mBtnView.setVisibility(View.INVISIBLE);
            }
        }
        else {
            if (mView != null && mView.getVisibility() != View.VISIBLE)
                mView.setVisibility(View.VISIBLE);
            if (mBtnView != null && mBtnView.getVisibility() != View.VISIBLE)
                mBtnView.setVisibility(View.VISIBLE);
        }
        // The dirty flag is cleared only after the base layout returns. If anything throws before
        // this point, the element is laid out again next time.
        super.layout(layout, orient, unlock, shotOrient, context);
        isDirty = false;
    }

    /**
     * 智能判断字符串切割
     */
    private String fitStrings(TextView textView, String textStr, int textWidth, int textSize,
                              Typeface typeface) {

        String resultStr = "";

        try {
            if (textStr != null && textStr.length() > 0) {
                textStr = textStr.replace("\n", "");
                Paint textPaint = new Paint();
                textPaint.setTextSize(textSize);
                textPaint.setTypeface(typeface);
                String lineStr = "";
                StringBuffer finalStr = new StringBuffer();
                int wordNum_Perline = 0;

                String[] texts = textStr.split(" ");

                // Computed from the camera viewport width; nothing below reads it.
                float scale = WatermarkShow.getInstance().Camera_viewport_w / 320.0F;
                int textElement_width = textWidth;
                if(texts != null && texts.length > 0){
                    for(int i = 0; i < texts.length; i++){
                        // The candidate line is the current line plus a space and the next word. A
                        // word is added only while the measured width stays within the limit.
                        String str = lineStr + ((i == 0) ? "" : " ") + texts[i];
                        int width = (int) textPaint.measureText(str, 0, str.length());
                        if (width <= textElement_width){
                            lineStr = str;
                            wordNum_Perline++;
                        }
                        else {
                            // 实现智能一个字符的切割
                            if(wordNum_Perline == 0 && !str.contains(" ")){
                                // The split search starts two characters short of the end and
                                // moves back until the prefix fits.
                                int addBlank_index = str.length() - 2;
                                while(textPaint.measureText(str, 0, addBlank_index) > textElement_width ){
                                    addBlank_index--;
                                }
                                // When no split point above 0 is found, the word is left intact
                                // and falls through to the normal line break below.
                                if(addBlank_index > 0){
                                    texts[i] = str.substring(0, addBlank_index) + " " + str.substring(addBlank_index, str.length());
                                    StringBuffer newString = new StringBuffer();
                                    for(String text : texts)
                                        newString.append(text).append(" ");
                                    newString.deleteCharAt(newString.length() - 1);
                                    String resultS = fitStrings(textView, newString.toString(), textWidth, textSize,typeface);
                                    return resultS;
                                }
                            }
                            // The completed line is flushed, and the word that did not fit starts
                            // the next line.
                            if(finalStr.length() == 0)
                                finalStr.append(lineStr);
                            else
                                finalStr.append("\n").append(lineStr);
                            lineStr = texts[i];
                            wordNum_Perline = 0;
                        }
                    }
                    if(lineStr != null && lineStr.length() > 0){
                        // Fix the last line using this functionality here
                        if(textPaint.measureText(lineStr, 0, lineStr.length()) > textElement_width && !lineStr.equals(textStr)){
                            lineStr = fitStrings(textView,lineStr,textWidth,textSize,typeface);
                        }
                        finalStr.append((finalStr.length() > 0) ? "\n" : "").append(lineStr);
                    }
                    textStr = finalStr.toString();
                }
            }
            resultStr = textStr;
        } catch (Exception e) {
            resultStr = "";
        }

        return resultStr;
    }

    /**
     * Shortens val only when maxLength is positive and smaller than its length. With
     * willLimitMaxLen, the result is a hard cut to maxLength characters. Otherwise it is maxLength
     * - 1 characters followed by an ellipsis, so the length stays maxLength. For example, "abcdef"
     * with limit 4 becomes "abc" plus an ellipsis.
     */
    private String truncateText(String val,int maxLength, boolean willLimitMaxLen)
    {
        if(val!=null && maxLength>0 && maxLength < val.length())
        {
            if (willLimitMaxLen) {
                val = val.substring(0, maxLength);
            } else {
                val = val.substring(0, maxLength - 1) + "\u2026";
            }
        }
        return val;
    }

    // 判断文本大小不超过框架给定的宽度
    private String getMaxTextLength(TextView textview, int textWidth, String text, float fontsize) {
        if (textWidth <= 0) return text;
        Paint mTestPaint = new Paint();
        mTestPaint.set(textview.getPaint());
        int editorWidth = textWidth - textview.getPaddingLeft() - textview.getPaddingRight();
        String result = null;
        mTestPaint.setTextSize(fontsize);
        float allwidth = mTestPaint.measureText(text);
        if (allwidth <= textWidth) return text;
        else {
            for (int j = text.length() - 1; j >= 0; j--) {
                result = text.substring(0, j) + "\u2026";
                float widthpx = mTestPaint.measureText(result);
                if (widthpx <= textWidth) {
                    return result;
                }
            }
            text = "";
        }
        return text;
    }

    /**
     * Binary search between 2 and 300 for the largest text size whose font height (descent -
     * ascent, rounded up) stays below 1.3 times textHeight minus the vertical padding. For
     * example, a height of 40 with no padding allows font heights under 52. The loop stops once
     * the bounds are within 0.5, and the lower bound is returned, so the result never exceeds the
     * limit unless even size 2 does. A non-positive height returns -1.
     */
    private float getMaxTextSize(TextView textview, int textHeight, String text) {
        if (textHeight <= 0) {
            return -1;
        } else {
            Paint mTestPaint = new Paint();
            mTestPaint.set(textview.getPaint());
            int hbegin = (int) (textHeight * 1.3f) - textview.getPaddingTop() - textview.getPaddingBottom();
            float fontsize;
            float lo_h = 2;
            float hi_h = 300;
            while (hi_h - lo_h > 0.5f) {
                fontsize = (hi_h + lo_h) / 2;
                mTestPaint.setTextSize(fontsize);
                Paint.FontMetrics fm = mTestPaint.getFontMetrics();
                int result = (int) Math.ceil(fm.descent - fm.ascent);

                if (result < hbegin)
                    lo_h = fontsize;
                else
                    hi_h = fontsize;
            }
            return lo_h;
        }
    }

    @Override
    public void refreshContent() {

        long st = System.currentTimeMillis();



        // The old value is read before mCurAttributes is replaced, so a change can be detected at
        // the end.
        String textValueOld = null;
        if (mCurAttributes != null)
            textValueOld = WatermarkAttribute.getStringAttribute(mCurAttributes, 300);

        String sid = ((FrameElement) getRoot()).mSid;
        Logger.v(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname +
                ", before merge logic textValueOld = " + textValueOld);

        SparseArrayCompat2<Object> defaultAttrClone = defaultAttributes.clone();
        // ret[0] reports that the logic merge changed any attribute, and ret[1] that it changed
        // the text value.
        boolean[] ret = ((FrameElement)getRoot()).mergeLogicCase(keyname, defaultAttrClone);
        boolean isChangeInLogic = ret[0];
        boolean isValueChangeInLogic = ret[1];
        mCurAttributes = defaultAttrClone;

        String textValueDefault = WatermarkAttribute.getStringAttribute(defaultAttributes, 300);
        String textValueAfterMerge = WatermarkAttribute.getStringAttribute(mCurAttributes, 300);
        // When an old value exists and the merge did not touch the value, the old text is written
        // back whenever this branch runs. If old and merged are equal, the write changes nothing.
        // This keeps a user-edited value from being reset to the default by a merge.
        if (!TextUtils.isEmpty(textValueOld) && !isValueChangeInLogic) {
            if ((!TextUtils.isEmpty(textValueDefault) && textValueDefault.equals(textValueAfterMerge))
                    || !textValueOld.equals(textValueAfterMerge)) {
                Logger.v(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname +
                        ", after merge value is default, reset to old, old = " + textValueOld +
                        ", default = " + textValueDefault + ", merge = " + textValueAfterMerge);
                mCurAttributes.put(300, textValueOld);
            }
        }

        String textValue = WatermarkAttribute.getStringAttribute(mCurAttributes, 300);

        if (textValue == null) {
            textValue = "";
        }

        Logger.v(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname +
                ", after merge logic textvalue = " + textValue);

        String savedValue = GlobalConfig.getCostomizeWatermarkWords(keyname);
        Logger.v(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname +
                "; currentValue = " + textValue);

        // Saved custom words for this keyname override the merged value when they are present and
        // different.
        if (!TextUtils.isEmpty(savedValue) && (!savedValue.equals(textValue))) {
            Logger.v(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname +
                    "; savedValue = " + savedValue);
            textValue = savedValue;
        }

        String logicValue = WaterMarkDictionary.getInstance().getSingleLogicData(keyname);
        Logger.d(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname +
                ", logicValue = " + logicValue + ", curValue = " + textValue);
        // The dictionary string "null" restores the default text, when one exists, and then counts
        // as having no logic value.
        if ("null".equals(logicValue)) {
            String defaultValue = WatermarkAttribute.getStringAttribute(defaultAttributes, 300);
            if (!TextUtils.isEmpty(defaultValue)) {
                textValue = defaultValue;
            }
            logicValue = null;
        }

        // A non-empty dictionary value overrides everything so far. textValue keeps the full
        // string, including any suffix part and newlines.
        if (!TextUtils.isEmpty(logicValue) && !textValue.equals(logicValue)) {
            Logger.v(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname + ", logicValue = " + logicValue);

            textValue = logicValue;
        }

        // True exactly when logicValue is non-null, since it is declared as a String.
        if (logicValue instanceof String) {
            String tmpValueString = String.valueOf(logicValue);
            // Only the part before the "_$SUF$_" marker is used for the directly set mTextValue.
            int index = tmpValueString.indexOf("_$SUF$_");
            Logger.v(TAG,"refreshContent() key = "+keyname+"; tmpValueString = "+tmpValueString+
            " ; index = "+index);
            if(index != -1)
                tmpValueString = tmpValueString.substring(0,index);
            if (TextUtils.isEmpty(tmpValueString)) {
                // An empty display part shows the default text and returns early, skipping the
                // online request, the stored value update and the dirty marking.
                mTextValue = mDefaultText;
                return;
            }


            tmpValueString = tmpValueString.replaceAll("\n", "");
            mTextValue = tmpValueString;
            // For "ultraviolet", the numeric value picks the text color by range (above 10, 7, 5,
            // 2, exactly -1, or anything else), and -1 is shown as "-". Non-numeric text leaves
            // the color unchanged.
            if(keyname.equals("ultraviolet")){
                try {
                    int value = Integer.valueOf(mTextValue);
                    if(value > 10)
                        mTextColor = -3407361;
                    else if(value > 7)
                        mTextColor = -2086400;
                    else if(value > 5)
                        mTextColor = -102125;
                    else if(value > 2)
                        mTextColor = -1326592;
                    else if(value == -1)
                        mTextColor = -1;
                    else
                        mTextColor = -7019766;
                    // layout() reads the colour and the text from the attributes.
                    mCurAttributes.put(304, mTextColor);

                    if(value == -1){
                        mTextValue = "-";
                        textValue = "-";
                    }

                } catch (NumberFormatException numEx){
                }
            }
        }

        Logger.v(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname + ", finalValue = " + textValue);

        // Attribute 16 holds the online request description. Status 0 starts a request, status 2
        // uses the content received, and any other status keeps the current text.
        Object[] onlineRequest = WatermarkAttribute.getArrayAttribute(mCurAttributes, 16);
        if (onlineRequest != null) {
            int result = OnlineReqManager.getInstance().getOnlineReqStatus(sid, this.keyname);
            Logger.d(TAG, "refreshContent(), sid = " + sid + ", keyname = " + this.keyname +
                    ", status = " + result);
            switch (result) {
                case 0:
                    // launch a new request
                    Logger.d(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname +
                            ", status = " + result + ", request to check res");
                    OnlineReqManager.getInstance().request(sid, this.keyname, onlineRequest, 1);
                    break;
                case 2:
                    String content = OnlineReqManager.getInstance().getOnlineContent(sid,this.keyname, 1);
                    Logger.d(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname +
                            ", status = " + result + ", content = " + content);
                    if (!TextUtils.isEmpty(content) && !content.equals(textValue))
                        textValue = content;
                    break;
                default:
                    break;
            }
        }

        Logger.d(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname + ", textvalueOld = " +
                textValueOld + ", textvalue = " + textValue + ", isChangeInLogic = " + isChangeInLogic);
        // The tree is marked dirty and the value stored when there was no old value, the text
        // differs, or the logic merge changed any attribute. In every other case layout will skip
        // this element.
        if (textValueOld == null || !textValueOld.equals(textValue) || isChangeInLogic) {
            super.setDirtyToRoot(true);
            mCurAttributes.put(300, textValue);
            Logger.d(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname + ", textValue =" +
                    " " + textValue + ", set text to dirty");
            if (viewTag != null)
                viewTag.textValue = textValue;
        }

        Logger.d(TAG, "refreshContent(), sid = " + sid + ", keyname = " + keyname + ", time cost = " + DateUtils.calcTimeCost(st));
    }

    /**
     * Starts at maxTextSize and lowers the size by 1 until a StaticLayout of content at the view's
     * inner width fits the height with padding, or until the size would drop below minTextSize.
     * For example, three 20 px lines (60 px) in a 50 px box force smaller sizes. The text is then
     * rebuilt with an explicit newline at every layout line break and set on the view. The size is
     * set on the view's own paint, so the view keeps it.
     */
    private void fitTextView(TextView view, String content, int width, int height, int minTextSize, int maxTextSize) {
        if (!TextUtils.isEmpty(content)) {
            int nTextSize = maxTextSize;
            // 测量用的画笔
            TextPaint tvPaint = view.getPaint();
            tvPaint.setTextSize(nTextSize);
            // 按照TextView的宽度分行
            StaticLayout stl = new StaticLayout(content, tvPaint,
                    width - view.getPaddingLeft() - view.getPaddingRight(),
                    Layout.Alignment.ALIGN_NORMAL, LineSpacingMultiplier,
                    LineAdditionalVerticalPadding, false);

            // 指定绘制文本的大小不超过指定高度，超出就缩小字体
            while (stl.getHeight() + view.getPaddingTop() + view.getPaddingBottom() > height) {

                // 把字体尺寸缩小1
                nTextSize--;
                // 防止字号太小
                if (nTextSize < minTextSize) {
                    break;
                }
                tvPaint.setTextSize(nTextSize);

                stl = new StaticLayout(content, tvPaint,
                        width - view.getPaddingLeft() - view.getPaddingRight(),
                        Layout.Alignment.ALIGN_NORMAL, LineSpacingMultiplier,
                        LineAdditionalVerticalPadding, false);
            }
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, nTextSize);

            StringBuffer sbText = new StringBuffer();
            // Each layout line is copied, and a newline is added unless the line already ends with
            // one.
            for (int i = 0; i < stl.getLineCount(); i++) {
                final String sss = content.substring(stl.getLineStart(i),
                        stl.getLineEnd(i));
                sbText.append(sss);
                if (!sss.endsWith("\n")) {
                    sbText.append("\n");
                }
            }
            // Removes the trailing newline that the loop always leaves after the last line.
            sbText.deleteCharAt(sbText.length() - 1);
            view.setText(sbText.toString());
        }
    }

    /**
     * Counts non-overlapping occurrences of sub in input. For example, "a\nb\n" with "\n" gives 2.
     * Empty or null arguments give 0. layout uses the count to extend truncation limits by the
     * number of line breaks.
     */
    private int find(String input, String sub) {
        int count = 0;
        try {
            if (!TextUtils.isEmpty(input) && !TextUtils.isEmpty(sub)) {
                int idx = 0;
                while ((idx = input.indexOf(sub, idx)) >= 0 && idx < input.length()) {
                    count++;
                    idx = idx + sub.length();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            count = 0;
        } finally {
            // Returning from finally means the count is returned even after a caught error, and
            // that error's count is 0.
            return count;
        }
    }

    /**
     * Auto-fit is on whenever the minimum text size attribute is set. Its default of -1 turns
     * auto-fit off.
     */
    private boolean canAutoFitTextSize(int min_textSize) {
        return min_textSize != -1;
    }

    /**
     * Returns the stored value of the "tag_font_name" preference from the app's default shared
     * preferences, or "default" when none is stored.
     */
    private String getDefaultFontPrefernce(String tag) {
        String ret;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        ret = settings.getString("tag_font_name", "default");

        return ret;
    }

    /**
     * Rebuilds lyrics for display. Leading newlines are dropped, and at most maxStrNumInOneField
     * source lines are taken, skipping empty ones. Each line longer than maxStrNumInOneLine is
     * broken every maxStrNumInOneLine characters, for example "abcdefg" with 3 becomes
     * "abc\ndef\ng". Only the first maxStrNumInOneField resulting lines are kept, and a newline is
     * appended at the end.
     */
    private String getFormatedLyrics(String originalStr, int maxStrNumInOneField, int maxStrNumInOneLine) {
        String adjustStr = "";
        if (TextUtils.isEmpty(originalStr)) {
            adjustStr = "";
        } else {
            // 去掉开头若干的"\n"
            while (originalStr.startsWith("\n")) {
                originalStr = originalStr.replaceFirst("\n", "");
            }
            // 以"\n"拆分
            String lines[] = originalStr.split("\n");
            if (lines != null) {
                // 补"\n"
                int sum = 0;
                if(lines.length > maxStrNumInOneField){
                    sum = maxStrNumInOneField;
                } else {
                    sum = lines.length;
                }
                for (int i = 0; i < sum; i++) {
                    String s = lines[i];
                    if (!"".equals(s)) {
                        if (s.length() > maxStrNumInOneLine) {
                            StringBuffer str = new StringBuffer(s);
                            int div = (s.length() / maxStrNumInOneLine);
                            for (int offset = 1; offset <= div; offset++) {
                                // Each insert shifts later positions by one, hence the extra
                                // offset - 1. With 3 per line, breaks go at index 3 and then index
                                // 7.
                                str.insert(maxStrNumInOneLine * offset + offset - 1, "\n");
                            }
                            adjustStr += "\n" + str.toString();
                        } else {
                            adjustStr += "\n" + s;
                        }
                    }
                }

                // 去掉开头若干的"\n"
                while (adjustStr.startsWith("\n")) {
                    adjustStr = adjustStr.replaceFirst("\n", "");
                }
                String[] str2 = adjustStr.split("\n");
                int len = str2.length;
                // When lines had to be dropped, the rebuilt string starts with a newline.
                // Otherwise it starts with the first kept line.
                if (len > maxStrNumInOneField) {
                    adjustStr = "";
                    for (int i = 0; i < maxStrNumInOneField; i++) {
                        String s = str2[i];
                        adjustStr += "\n" + s;
                    }
                }
                adjustStr += "\n";
            } else {
                adjustStr = originalStr;
            }
        }
        return adjustStr;
    }

    @Override
    public String toString() {
        return "TextElement { " +
                "keyname='" + keyname + '\'' +
                " }";
    }

}
