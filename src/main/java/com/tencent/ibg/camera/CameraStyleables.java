/*
 * Attribute id arrays for obtainStyledAttributes, one per custom widget. A widget reads each value
 * from the TypedArray at the attribute's position in its array, so reordering or inserting entries
 * shifts every index after them; new attributes belong at the end.
 */
package com.tencent.ibg.camera;

/**
 * The attribute arrays the widgets pass to obtainStyledAttributes; each widget reads an attribute
 * by its index here.
 */
public class CameraStyleables {

    public static class StyleableAttrs {
        /**
         * altitudeMode is index 0 and altitudeMarkSpace index 7.
         */
        public static final int[] altitudeViewAttrs = {
                R.attr.altitudeMode,
                R.attr.altitudeHeight,
                R.attr.altitudeText,
                R.attr.altitudeTextSize,
                R.attr.altitudeTextColor,
                R.attr.altitudeResource,
                R.attr.altitudeMarkSize,
                R.attr.altitudeMarkSpace
        };
        /**
         * Single entry, so pullableHeader is index 0.
         */
        public static final int[] PullableListView = {
                R.attr.pullableHeader
        };
        /**
         * smoothItemSpacing is index 0, smoothColumnCount 1.
         */
        public static final int[] SmoothHorizontalScrollListView = {
                R.attr.smoothItemSpacing,
                R.attr.smoothColumnCount
        };
        /**
         * stampText is index 1, and stampLogo, the last, is 9.
         */
        public static final int[] STAMP_VIEW = {
                R.attr.stampMode,
                R.attr.stampText,
                R.attr.stampTextSize,
                R.attr.stampTextColor,
                R.attr.stampSize,
                R.attr.stampStrokeColor,
                R.attr.stampStrokeWidth,
                R.attr.stampGap,
                R.attr.stampMargin,
                R.attr.stampLogo
        };
        /**
         * titleBarTitle sits at index 2, titleBarButtonMargin at 5.
         */
        public static final int[] TITLE_BAR_VIEW = {
                R.attr.titleBarLeftStyle,
                R.attr.titleBarRightStyle,
                R.attr.titleBarTitle,
                R.attr.titleBarLeftText,
                R.attr.titleBarRightText,
                R.attr.titleBarButtonMargin
        };
        /**
         * Indices run from traditionalStampText at 0 to traditionalStampHeight at 7.
         */
        public static final int[] TRADITIONAL_STAMP_VIEW = {
                R.attr.traditionalStampText,
                R.attr.traditionalStampTextSize,
                R.attr.traditionalStampTextColor,
                R.attr.traditionalStampPlaceHolder,
                R.attr.traditionalStampPaddingWidth,
                R.attr.traditionalStampPaddingHeight,
                R.attr.traditionalStampWidth,
                R.attr.traditionalStampHeight
        };
        /**
         * Sixteen entries: verticalText is 0, verticalLineCount 11, verticalHeaderOffset 15.
         */
        public static final int[] VERTICAL_TEXT_VIEW = {
                R.attr.verticalText,
                R.attr.verticalTextSize,
                R.attr.verticalTextColor,
                R.attr.verticalWidth,
                R.attr.verticalHeight,
                R.attr.verticalSpace,
                R.attr.verticalHorizontalSpace,
                R.attr.verticalPaddingLeft,
                R.attr.verticalPaddingTop,
                R.attr.verticalPaddingRight,
                R.attr.verticalPaddingBottom,
                R.attr.verticalLineCount,
                R.attr.verticalSecondLineHeaderSpace,
                R.attr.verticalLeftStartXOffset,
                R.attr.verticalRightStartXOffset,
                R.attr.verticalHeaderOffset
        };
    }
}
