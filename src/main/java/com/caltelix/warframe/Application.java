/*
 * Process-wide setup. On start it publishes itself and its application context in static fields,
 * makes the DBManager, initializes the shared image loader with default settings, then runs
 * Data.init.
 */
package com.caltelix.warframe;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class Application extends android.app.Application {

	/**
	 * Both statics stay null until onCreate has run.
	 */
	public static Application application;
	public static Context ctx;

	private DBManager dbm;

	@Override
	public void onCreate() {
		super.onCreate();
		ctx = getApplicationContext();
		application = this;
		dbm = new DBManager(this);
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
		Data.init();
	}

	public DBManager getDBM() {
		// Created lazily in case onCreate has not yet set it.
		if (dbm == null) dbm = new DBManager(this);
		return dbm;
	}

}
