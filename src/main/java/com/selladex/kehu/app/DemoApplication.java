/*
 * Application object that sets up XNGlobal and the activity close animation at start, and keeps a
 * list of activities that register themselves. finishAll finishes every registered activity and
 * empties the list.
 */
package com.selladex.kehu.app;

import android.app.Activity;
import android.app.Application;

import com.dk.animation.ActivityAnimationTool;
import com.dk.animation.CloseEffect;
import com.selladex.kehu.utils.XNGlobal;

import java.util.ArrayList;
import java.util.List;

public class DemoApplication extends Application {

	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		XNGlobal.initSingleton(this);
		ActivityAnimationTool.init(new CloseEffect());
	}

	public void addActivity(Activity activity) {
		// Only activities passed in here are affected by finishAll.
		activities.add(activity);
	}

	public void finishAll() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// Clearing the list after finishing keeps finished activities from being finished again on
		// a later call.
		activities.clear();
	}

}
