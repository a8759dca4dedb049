/*
 * Declares integer ids for the filter types and static native entry points, most of which read an
 * input QImage and write the result into an output QImage; FilterManager.Initialize calls
 * nativeInitialize.
 */
package com.valtetor.filter;

import android.graphics.Bitmap;

import com.tencent.camera_sdk.PhoneProperty;

public class FilterAlgorithm {

	/**
	 * Ids run consecutively from 0 for NONE to 16 for PART_8BIT.
	 */
	public final static int NONE = 0;
	public final static int NOSTALGIC = 1;
	public final static int BLUR = 2;
	public final static int GRAY = 3;
	public final static int BIT = 4;
	public final static int GRID = 5;
	public final static int ANSEL = 6;
	public final static int COUNTRY = 7;
	public final static int DIANA = 8;
	public final static int INSTANT = 9;
	public final static int LAKE = 10;
	public final static int LENS = 11;
	public final static int LOMO = 12;
	public final static int OLD_TIME = 13;
	public final static int PRO = 14;
	public final static int LOKO = 15;
	public final static int PART_8BIT = 16;

	public static native void nativeInitialize();

	public static native void nativeUnInitialize();

	public static native void nativeBlur(QImage _in, QImage _out);

	public static native void nativeGray(QImage _in, QImage _out);

	public static native void nativeLomo(QImage _in, QImage _out);

	public static native void nativeLENS(QImage _in, QImage _out);

	/**
	 * Takes only an input image; unlike the filters around it, it has no output image.
	 */
	public static native void nativeUpdateRGBHistogram(QImage _in);

	public static native void nativeFilterText(QImage _in, QImage _out);

	/**
	 * The extra arrays, bitmaps and numbers in these signatures are passed straight to the native
	 * code.
	 */
	public static native void nativeFilterCurve(QImage _in, QImage _out,
			byte[] args);

	public static native void nativeFilterMatrix(QImage _in, QImage _out,
			float[] matrix);

	public static native void nativeFilterBeautiful(QImage _in, QImage _out,
			byte[] brightness, int _mask_level);

	public static native void nativeFilterPaint(QImage _in, QImage _out,
			int _mask_int);

	public static native void nativeFilterFlash(QImage _in, QImage _out,
			Bitmap mask);

	public static native void nativeFilterHDR(QImage _in, QImage _out,
			float _clarity, float _value);

	public static native void nativeFilterSketch(QImage _in, QImage _out,
			float _threshold);

	public static native void nativeFilterPeople(QImage _in, QImage _out,
			Bitmap bitmap);

	static {
		if (!PhoneProperty.instance().isCloseFrontFilter()) {
			
		}
	}
}
