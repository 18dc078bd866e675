/*
 * Sends every activity-transition call to one shared BaseEffect that init installs. startActivity
 * lets the effect prepare from the current screen, launches the new one and turns off the system
 * transition. The new activity then calls prepareAnimation in onCreate and animate when it
 * finishes. cancel stops the effect and frees its resources.
 */
package com.dk.animation;

import android.app.Activity;
import android.content.Intent;

/**
 * 使用这个工具必须在application的onCreate方法中初始化ActivityEffect,
 * 
 * @注意：由于每个activity都要调用startActivity，所以使用这个工具，
 *     必须在manifest中设置activity的getExtras配置
 * @如果不能保证清除完全
 *     可以使用android:taskAffinity属性设置activity的栈空间为独立的
 *     
 * 
 */
public class ActivityAnimationTool {
	/**
	 * Stays null until init runs, and each other method dereferences it, so init must come first.
	 */
	private static BaseEffect mEffect;

	/**
	 * 请在application的onCreate中调用
	 * @param effect
	 */
	public static void init(BaseEffect effect) {
		mEffect = effect;
	}

	/**
	 * 请使用这个工具来调用startAcitvity，
	 * 只需要把activity中的startActivity改成ActivityAnimationTool.startAcitvity就可以了
	 * 
	 * @eg <code>ActivityAnimationTool.startActivity(this,intent); </code>
	 */
	public static void startActivity(Activity currActivity, Intent intent) {
		mEffect.prepare(currActivity);
		currActivity.startActivity(intent);
		// Passing 0, 0 suppresses the default window transition, so only the effect's animation is
		// seen.
		currActivity.overridePendingTransition(0, 0);
	}

	// 在onCreate中调用
	public static void prepareAnimation(Activity destActivity) {
		mEffect.prepareAnimation(destActivity);
	}

	// 在activity中重写finish
	public static void animate(Activity destActivity, int duration) {
		mEffect.animate(destActivity, duration);
	}
	
	public static void cancel(Activity destActivity){
		mEffect.cancel();
		mEffect.clean(destActivity);
	}
}
