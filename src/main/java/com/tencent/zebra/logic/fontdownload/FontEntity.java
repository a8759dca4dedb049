/*
 * Describes one font by its name, load type and watermark sid, and caches its Typeface once
 * loaded. FontManager.getFontTypeface fills the cache through setTypeface on the first request, so
 * later requests skip loading.
 */
package com.tencent.zebra.logic.fontdownload;

import android.graphics.Typeface;

public class FontEntity {
	
	private String mFontName;				//字体名称
	private String mFontType;				//字体类型
	private String mWatermarkSid;
	/**
	 * Null until a load result is set, unless the four-argument constructor supplied one.
	 */
	private Typeface mTypeface;
	
	public FontEntity(String fontName, String fontType, String watermarkSid ) {
		mFontName = fontName;
		mFontType = fontType;
		mWatermarkSid = watermarkSid;
	}
	
	public FontEntity(String fontName, String fontType, String watermarkSid, Typeface typeface) {
		mFontName = fontName;
		mFontType = fontType;
		mWatermarkSid = watermarkSid;
		mTypeface = typeface;
	}
	
	public String getFontName() {
		return mFontName;
	}

	public String getFontType() {
		return mFontType;
	}

	public String getWatermarkSid() {
		return mWatermarkSid;
	}

	public void setTypeface(Typeface typeface) {
		this.mTypeface = typeface;
	}

	public Typeface getTypeface() {
		return mTypeface;
	}

}
