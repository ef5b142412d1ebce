/*
 * Keeps one process-wide list of activities in the order they were pushed, and treats the last one
 * as the top. Callers push and pop activities themselves. The manager can finish every activity at
 * once, or only those of a given class.
 */
package com.ixvoro.lvyeyuan.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面栈管理（单例）
 */
public class ScreenManager {

	private static ScreenManager instance;
	private final List<Activity> activityStack = new ArrayList<Activity>();

	private ScreenManager() {
	}

	public static synchronized ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public void pushActivity(Context activity) {
		// Non-activity contexts and repeats are ignored, so each activity appears at most once.
		if (activity instanceof Activity && !activityStack.contains(activity)) {
			activityStack.add((Activity) activity);
		}
	}

	public void popActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** 栈顶界面，应用不在前台（栈为空）时为 null */
	public Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.get(activityStack.size() - 1);
	}

	/** 关闭除栈底以外的界面，再关闭栈底界面（退出应用） */
	public void popAllActivityExceptOne() {
		// Iterating a copy lets the list change while finish is called, with no
		// ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		activityStack.clear();
	}

	/** 关闭栈中指定类名的上级界面（保存成功后关掉过期的列表/详情界面） */
	public void deleteUpActivity(String className) {
		// Walking from the top down means removing index i does not shift entries still to be
		// visited. A class matches by its full name or its simple name.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity activity = activityStack.get(i);
			if (activity.getClass().getName().equals(className)
					|| activity.getClass().getSimpleName().equals(className)) {
				activity.finish();
				activityStack.remove(i);
			}
		}
	}
}
