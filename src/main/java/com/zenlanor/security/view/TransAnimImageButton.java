/*
 * Moves the button up and back forever as a hint, until stopAnim clears the animation.
 */
package com.zenlanor.security.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;

/**
 * 上下往复移动的提示箭头
 */
public class TransAnimImageButton extends ImageButton {

	public TransAnimImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startTransAnim() {
		// 8dp converted to pixels: at density 2 the button travels 16px up, then back in REVERSE
		// mode, with 500ms for each leg.
		float distance = 8 * getResources().getDisplayMetrics().density;
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -distance);
		anim.setDuration(500);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);
		startAnimation(anim);
	}

	public void stopAnim() {
		clearAnimation();
	}
}
