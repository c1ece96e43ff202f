/*
 * Builds and shows a rating dialog with a plain TextView message and one button that passes this
 * app's own package name to AppUtil.openGooglePlay.
 */
package com.zenlanor.security.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.zenlanor.security.view.MyAlertDialog;
import com.dolphin.phone.clean.R;

public class DialogUtil {

	/**
	 * 请用户评分，按钮打开本应用的商店页面
	 */
	public static void showLikeUsDialog(final Context context) {
		TextView message = new TextView(context);
		message.setText(R.string.like_us_msg);
		// Only the negative button is set, so it is the dialog's single action.
		new MyAlertDialog.Builder(context).setTitle(context.getString(R.string.like_us_title)).setView(message)
				.setNegativeButton(R.string.like_us_rate, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppUtil.openGooglePlay(context, context.getPackageName());
					}
				}).show();
	}
}
