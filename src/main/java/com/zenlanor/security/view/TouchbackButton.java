/*
 * A plain Button with a click-listener interface of its own type for result-screen callers.
 */
package com.zenlanor.security.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 结果页的按钮，点击监听为TouchBtnClickListener
 */
public class TouchbackButton extends Button {

	public TouchbackButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Adds no methods, so any View.OnClickListener body fits it.
	 */
	public interface TouchBtnClickListener extends View.OnClickListener {
	}
}
