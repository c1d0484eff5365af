/*
 * Keeps one eagerly created instance and a static stack of activities; addActivity pushes a screen
 * onto that stack, which every caller shares.
 */
package com.brivevel.auntapp;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈管理
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance = new AppManager();

	private AppManager() {
	}

	public static AppManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}
}
