/*
 * A ListView that slides as a drawer by animating translationY: animOpen moves it to 0, and
 * animClose returns it to the offset it had when opened. mFling blocks new moves while one runs,
 * and mOpened changes only when an animation ends, so a call made during a slide is ignored.
 * Listeners are told after each slide finishes.
 */
package com.zenlanor.security.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 抽屉式列表：animOpen滑到顶部，animClose滑回打开前的位置
 */
public class DrawerListView extends ListView {

	private boolean mOpened;
	private boolean mFling;
	private float mClosedTranslationY;
	private OnDrawerOpenListener mOnDrawerOpenListener;
	private OnDrawerCloseListener mOnDrawerCloseListener;

	public DrawerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void animOpen() {
		if (mFling || mOpened) {
			return;
		}
		// The offset is captured at open time, so whatever position the layout gave the list
		// becomes its closed position.
		mClosedTranslationY = getTranslationY();
		move(0, true);
	}

	public void animClose() {
		if (mFling || !mOpened) {
			return;
		}
		move(mClosedTranslationY, false);
	}

	private void move(float to, final boolean open) {
		mFling = true;
		// Starts from the current offset; a list at 400 pixels slides to 0 over 300 ms.
		ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), to);
		animator.setDuration(300);
		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				mFling = false;
				mOpened = open;
				if (open && mOnDrawerOpenListener != null) {
					mOnDrawerOpenListener.onDrawerOpened();
				} else if (!open && mOnDrawerCloseListener != null) {
					mOnDrawerCloseListener.onDrawerClosed();
				}
			}
		});
		animator.start();
	}

	public boolean isOpened() {
		return mOpened;
	}

	public boolean isFling() {
		return mFling;
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		mOnDrawerOpenListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		mOnDrawerCloseListener = listener;
	}

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}
}
