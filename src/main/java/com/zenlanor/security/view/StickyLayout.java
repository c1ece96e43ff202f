/*
 * Lets the user drag the first child's height between zero and its laid-out height.
 * onInterceptTouchEvent decides whether a vertical move belongs to this layout or stays with the
 * children, and onTouchEvent then resizes the header by each move's delta through setHeaderHeight,
 * which clamps it. Both methods share mLastY. The full header height is captured on the first
 * intercepted event, when layout has already run.
 */
package com.zenlanor.security.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 竖直布局：第一个子View是头部，上拉时收起，下拉且内容不再需要触摸事件时（giveUpTouchEvent）重新展开
 */
public class StickyLayout extends LinearLayout {

	private OnGiveUpTouchEventListener mGiveUpTouchEventListener;
	private int mTouchSlop;
	/**
	 * -1 means the header has not been measured yet; after the first event this holds the full
	 * height, the upper bound for every resize.
	 */
	private int mOriginalHeaderHeight = -1;
	private int mHeaderHeight;
	private float mLastY;

	public StickyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnGiveUpTouchEventListener(OnGiveUpTouchEventListener listener) {
		mGiveUpTouchEventListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mOriginalHeaderHeight < 0) {
			// Read lazily because in the constructor the child has not been laid out and its
			// height would be 0.
			mOriginalHeaderHeight = mHeaderHeight = getChildAt(0).getHeight();
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = event.getY() - mLastY;
			// Moves within the touch slop stay with the children and leave mLastY unchanged, so
			// several small steps add up until one crosses the slop.
			if (Math.abs(dy) <= mTouchSlop) {
				return false;
			}
			mLastY = event.getY();
			// An upward drag is taken over while any part of the header is still showing, so it
			// collapses before the content scrolls.
			if (dy < 0 && mHeaderHeight > 0) {
				return true;
			}
			// A downward drag reopens the header only when it is partly collapsed and the listener
			// agrees that the content can give up the event. Without a listener the header never
			// reopens.
			return dy > 0 && mHeaderHeight < mOriginalHeaderHeight && mGiveUpTouchEventListener != null
					&& mGiveUpTouchEventListener.giveUpTouchEvent(event);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Resizes only after the full height is known; otherwise the clamp would use the -1 bound.
		if (event.getAction() == MotionEvent.ACTION_MOVE && mOriginalHeaderHeight >= 0) {
			setHeaderHeight(mHeaderHeight + (int) (event.getY() - mLastY));
		}
		mLastY = event.getY();
		return true;
	}

	private void setHeaderHeight(int height) {
		// Clamps to the range 0 to the full height: with a full height of 200, a current height of
		// 50 and a drag of +180, the result is 230, held to 200.
		mHeaderHeight = Math.max(0, Math.min(height, mOriginalHeaderHeight));
		View header = getChildAt(0);
		header.getLayoutParams().height = mHeaderHeight;
		header.requestLayout();
	}

	public interface OnGiveUpTouchEventListener {
		boolean giveUpTouchEvent(MotionEvent event);
	}
}
