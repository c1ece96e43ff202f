/*
 * Gives activities shared title bar helpers: setting the title text and making the left title
 * button act as Back. Both look up views by id, so they do nothing if the layout lacks those views
 * or setContentView has not been called.
 */
package com.zenlanor.security.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.dolphin.phone.clean.R;

/**
 * Activity公共属性，如Title（与BaseFragment使用同一个title_bar布局）
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * 显示Title文字
	 */
	protected void showTitle(String str) {
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		if (null != titleTextView) {
			titleTextView.setText(str);
		}
	}

	/**
	 * 显示返回键
	 */
	protected void showBackButton() {
		View leftButton = findViewById(R.id.ll_title_left);
		if (null != leftButton) {
			leftButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}
}
