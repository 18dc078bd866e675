package com.dk.animation;

import android.app.Activity;

public abstract class BaseEffect {
	/**
	 * 在onCreate中调用
	 * 
	 * @param destActivity
	 */
	public abstract void prepareAnimation(Activity destActivity);

	/**
	 * 在activity调用startActivity中调用
	 * 
	 * @param currActivity
	 */
	public abstract void prepare(Activity currActivity);

	/**
	 * 在activity中重写finish
	 * 
	 * @param destActivity
	 * @param duration
	 */
	public abstract void animate(Activity destActivity, int duration);
	
	/**
	 * 在activity中重写onDestroy
	 */
	public abstract void cancel();

	/**
	 * 清除动画资源
	 * 
	 * @param activity
	 */
	public abstract void clean(Activity activity);
}
