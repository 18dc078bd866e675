/*
 * Splash screen: it stores the private "global" SharedPreferences on the XNGlobal singleton, fades
 * the layout, then opens LoginAct and finishes.
 */
package com.selladex.kehu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.selladex.kehu.R;
import com.selladex.kehu.utils.XNGlobal;

import java.util.Timer;
import java.util.TimerTask;

public class InitialAct extends Activity {
	private RelativeLayout layout_initial;
	public XNGlobal xnGlobal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.initial_act);
		// 全局
		xnGlobal = XNGlobal.getXNGlobal();
		xnGlobal.allSharePreferences = getSharedPreferences("global",Context.MODE_PRIVATE);
		// 闪屏
		layout_initial = (RelativeLayout) findViewById(R.id.layout_initial);
		// Opacity goes from 1 to 0 over 1000 ms after a 500 ms delay, ending at 1500 ms, so the
		// 1280 ms timer starts login while the fade is still running.
		AlphaAnimation alphaAni = new AlphaAnimation(1, 0);
		alphaAni.setDuration(1000);
		alphaAni.setStartOffset(500);
		layout_initial.startAnimation(alphaAni);
				
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Cancelling ends the timer thread after this single run.
				timer.cancel();
				Intent it = new Intent();
				it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				it.setClass(InitialAct.this, LoginAct.class);
				startActivity(it);
				finish();
				// 无动画
	            overridePendingTransition(0, 0);
			}
		}, 1280);
	}
}
