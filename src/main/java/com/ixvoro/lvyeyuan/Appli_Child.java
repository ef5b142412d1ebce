/*
 * Stores the application Context in a static field when the process starts, for code that has no
 * Activity at hand.
 */
package com.ixvoro.lvyeyuan;

import android.app.Application;
import android.content.Context;

/**
 * 应用类：保存全局 Context 供静态工具类使用
 */
public class Appli_Child extends Application {

	public static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}
}
