/*
 * Counts the displayed number up from 0 to a target value over one second, showing two decimals on
 * each animation frame. The optional listener is attached before start, so it receives the start
 * and end events.
 */
package com.zenlanor.security.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.Locale;

/**
 * 数字从0增长到目标值（两位小数）
 */
public class PercentTextView extends TextView {

	public PercentTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void changeValue(float value, Animator.AnimatorListener listener) {
		ValueAnimator animator = ValueAnimator.ofFloat(0, value);
		animator.setDuration(1000);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Locale.US keeps "." as the decimal separator whatever the device locale is, so a
				// final value of 14.648 is shown as "14.65".
				setText(String.format(Locale.US, "%.2f", (Float) animation.getAnimatedValue()));
			}
		});
		if (listener != null) {
			animator.addListener(listener);
		}
		animator.start();
	}
}
