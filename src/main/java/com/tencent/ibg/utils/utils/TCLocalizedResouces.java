/*
 * Keeps one lazily created, process-wide instance holding its own Resources object, built from the
 * application context's assets and display metrics but with a chosen locale, so strings,
 * drawables, colors and animations can be looked up in a language other than the device default.
 * GetLocalizedResoures creates it with the default locale on first use, ResetLocalizedResoures
 * discards it and builds a fresh one, and setResourceLocale rebuilds the Resources in place.
 */
package com.tencent.ibg.utils.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import java.util.Locale;

public class TCLocalizedResouces {

	/**
	 * The Context passed on the first GetLocalizedResoures call decides the instance until
	 * ResetLocalizedResoures clears it.
	 */
	private static TCLocalizedResouces gLocalizedResources =	null;

	private Context mApplicationContext = null;

	private Resources mCurrentResources = null;

	private TCLocalizedResouces(Context app) {
		// With a null Context no Resources is built, so every getter returns null or 0.
		if (app != null) {



			mApplicationContext = app.getApplicationContext();
			setResourceLocale(Locale.getDefault());
		}
	}

	private TCLocalizedResouces(Context app, Locale locale) {
		mApplicationContext = app.getApplicationContext();
		setResourceLocale(locale);
	}

	public static TCLocalizedResouces GetLocalizedResoures(Context app) {

		// Creation is not locked, so two threads arriving at once could each build an instance.
		if (gLocalizedResources == null) {
			gLocalizedResources = new TCLocalizedResouces(app);
		}

		return gLocalizedResources;

	}

	public static TCLocalizedResouces ResetLocalizedResoures(Context app) {

		if (gLocalizedResources != null) {
			gLocalizedResources = null;
		}
		return GetLocalizedResoures(app);

	}

	/**
	 * Requires mApplicationContext to be set, which both constructors do before calling it.
	 */
	public void setResourceLocale(Locale locale) {

		synchronized (locale) {

			Resources resMgr = mApplicationContext.getResources();
			// Copies the current configuration so that only the locale differs from the app's own
			// resources.
			Configuration config = new Configuration(resMgr.getConfiguration());
			config.locale = locale;
			mCurrentResources = new Resources(resMgr.getAssets(),
					resMgr.getDisplayMetrics(), config);
		}
	}

	public String getString(int id) {
		return mCurrentResources == null ? null : mCurrentResources.getString(id);
	}

	public XmlResourceParser getAnimation(int id) {
		return mCurrentResources == null ? null : mCurrentResources.getAnimation(id);
	}

	public Drawable getDrawable(int id) {
		return mCurrentResources == null ? null : mCurrentResources.getDrawable(id);
	}

	public int getColor(int id) {
		return mCurrentResources == null ? 0 : mCurrentResources.getColor(id);
	}

	public String getCurrentLanguage() {
		return mCurrentResources == null ? null : mCurrentResources.getConfiguration().locale.getLanguage();
	}

	public String getCurrentCountry() {
		return mCurrentResources == null ? null : mCurrentResources.getConfiguration().locale.getCountry();
	}

}
