/*
 * Plays scale animations on a view around its own centre: it grows from nothing to full size to
 * show it, or shrinks to nothing and is then hidden.
 */
package com.zenlanor.security.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 按钮的出现（放大）与消失（缩小后隐藏）动画
 */
public class AnimationManager {

	/**
	 * Visibility is not changed here, so the view must already be visible for the growth to show.
	 */
	public static void addBtnAnimation(View view, int duration, Animation.AnimationListener listener) {
		ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(duration);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}

	public static void removeBtnAnimation(final View view, int duration) {
		ScaleAnimation animation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(duration);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// A view animation does not keep its final scale by default, so without GONE the
				// view would snap back to full size.
				view.setVisibility(View.GONE);
			}
		});
		view.startAnimation(animation);
	}
}
