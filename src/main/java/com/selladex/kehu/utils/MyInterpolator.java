/*
 * Interpolator that starts animations 80% of the way through and holds at the end.
 */
package com.selladex.kehu.utils;

import android.view.animation.Interpolator;

public class MyInterpolator implements Interpolator {

	float stepScale;
	float shiftedProgress;
	@Override
	public float getInterpolation(float input) {
		stepScale=1.0f;
		shiftedProgress=0f;
		// stepScale is reset to 1 on every call, so the result is input+0.8 capped at 1. For
		// example, 0.1 gives 0.9, while 0.3 gives 1.1, which returns 1.0.
		shiftedProgress=(float)(stepScale*0.8)+input;
		stepScale=stepScale*2;
		
		if(shiftedProgress<1.0f){
			return shiftedProgress;	
		}
		return 1.0f;
	}

}
