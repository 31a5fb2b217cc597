package vn.welvorio.lvtdtalkevc.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

public class Util {

	/** A short flash for a tapped view: alpha 0 to 1 over 300 ms. */
	public static Animation GetFlashAnimation() {
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(300);
		animation.setInterpolator(new LinearInterpolator());
		return animation;
	}
}
