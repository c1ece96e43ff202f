/*
 * Builds a borderless dialog whose title, optional content view and optional negative button come
 * from an inflated layout rather than the window's own title bar. Builder only stores the settings
 * until create inflates a fresh layout and wires them in, and show is create followed by
 * Dialog.show.
 */
package com.zenlanor.security.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dolphin.phone.clean.R;

/**
 * 对话框：标题、内容View和一个取消（negative）按钮
 */
public class MyAlertDialog extends Dialog {

	public MyAlertDialog(Context context) {
		super(context);
		// Window features must be requested before any content is set, so this runs in the
		// constructor, ahead of the setContentView call in create.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static class Builder {
		private Context mContext;
		private String mTitle;
		/**
		 * Zero means no button: create then hides it instead of giving it text and a click
		 * handler.
		 */
		private int mNegativeTextId;
		private DialogInterface.OnClickListener mNegativeListener;
		private View mView;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			mNegativeTextId = textId;
			mNegativeListener = listener;
			return this;
		}

		public Builder setView(View view) {
			mView = view;
			return this;
		}

		/**
		 * Each call inflates a new layout and builds a new dialog from the values stored so far,
		 * so setters called afterwards do not change a dialog already created.
		 */
		public MyAlertDialog create() {
			final MyAlertDialog dialog = new MyAlertDialog(mContext);
			View layout = LayoutInflater.from(mContext).inflate(R.layout.my_alert_dialog, null);
			((TextView) layout.findViewById(R.id.dialog_title)).setText(mTitle);
			if (mView != null) {
				((ViewGroup) layout.findViewById(R.id.dialog_content)).addView(mView);
			}
			Button negativeButton = (Button) layout.findViewById(R.id.dialog_negative_btn);
			// Checked against 0 because 0 is never a valid string resource id.
			if (mNegativeTextId != 0) {
				negativeButton.setText(mNegativeTextId);
				negativeButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The caller's listener runs first, with BUTTON_NEGATIVE as the button id,
						// and the dialog is dismissed afterwards whether or not a listener was
						// given.
						if (mNegativeListener != null) {
							mNegativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
						dialog.dismiss();
					}
				});
			} else {
				negativeButton.setVisibility(View.GONE);
			}
			dialog.setContentView(layout);
			return dialog;
		}

		public MyAlertDialog show() {
			MyAlertDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
