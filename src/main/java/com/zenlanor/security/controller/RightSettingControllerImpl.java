/*
 * Shows a settings popup anchored near the top-right of a parent view supplied by the helper. Its
 * two entries each send an analytics event, open the settings or about screen and close the popup.
 * Every showPopMenu inflates and shows a fresh PopupWindow; showing is reported to the helper
 * directly, and every dismissal is reported through the dismiss listener. A stored flag decides
 * whether the settings entry gets its icon. The flag is set on the first tap on settings and read
 * each time the popup is built.
 */
package com.zenlanor.security.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlanor.security.activity.AboutActivity;
import com.zenlanor.security.activity.SettingActivity;
import com.zenlanor.security.analytics.EAEngineFatory;
import com.zenlanor.security.utils.SharedPreferenceUtil;
import com.dolphin.phone.clean.R;

public class RightSettingControllerImpl implements RightSettingController, View.OnClickListener {

	private Context mContext;
	private PopupWindow mPopWindow;
	private RightSettingContollerHelper mHelper;
	private ActivityLifeCircleHelper mActivityLifeCircleHelper;
	/**
	 * Kept so its drawable callback can be cleared once the popup is no longer showing.
	 */
	private ColorDrawable mPopWindowBg;

	public RightSettingControllerImpl(Context context, RightSettingContollerHelper helper, ActivityLifeCircleHelper activityLifeCircleHelper) {
		this.mContext = context;
		this.mHelper = helper;
		this.mActivityLifeCircleHelper = activityLifeCircleHelper;
	}

	@Override
	public void showPopMenu() {
		// Each call builds a new popup instead of reusing the previous window.
		initPopMenu();
	}

	@Override
	public void dismissPopMenu() {
		popWindowDismiss();
	}

	private synchronized void initPopMenu() {
		// Inflated with a null parent, so root layout params in the XML are ignored; the width
		// comes from a dimension and the height wraps the content.
		View view = LayoutInflater.from(mContext).inflate(R.layout.pop_window_setting, null);
		mPopWindow = new PopupWindow(view, (int) mContext.getResources().getDimension(R.dimen.setting_popup_width),
				ViewGroup.LayoutParams.WRAP_CONTENT);

		view.findViewById(R.id.setting_tv).setOnClickListener(this);
		view.findViewById(R.id.about_tv).setOnClickListener(this);

		TextView setting_tv = (TextView) view.findViewById(R.id.setting_tv);
		// The icon is only drawn once the flag records an earlier tap on settings.
		if (SharedPreferenceUtil.getClickSettingFlag()) {
			Drawable icon = mContext.getResources().getDrawable(R.drawable.ic_setting);
			setting_tv.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		}

		// set the hide and show animator style
		mPopWindow.setAnimationStyle(R.style.popwin_anim_style);
		// Being focusable and touchable outside, with the background set below, lets a tap outside
		// or the back key dismiss the popup.
		mPopWindow.setFocusable(true);
		mPopWindow.setOutsideTouchable(true);

		mPopWindowBg = new ColorDrawable(Color.TRANSPARENT);
		mPopWindow.setBackgroundDrawable(mPopWindowBg);
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Fires for every way the popup closes, whether by an outside tap, the back key or
				// popWindowDismiss.
				mHelper.onPopWindowDismissed();
			}
		});
		mPopWindow.update();
		// With TOP | RIGHT gravity, the offsets are measured from the top-right corner of the
		// parent's window.
		mPopWindow
				.showAtLocation(mHelper.getParent(), Gravity.TOP | Gravity.RIGHT, (int) mContext.getResources().getDimension(R.dimen.setting_popup_xoff),
						(int) mContext.getResources().getDimension(R.dimen.setting_popup_yoff));
		// Reported after showAtLocation returns, so the helper hears of it only once the window is
		// up.
		mHelper.onPopWindowShowed();
	}

	/**
	 * Returns true only if it dismissed a popup that was showing. Otherwise it clears and drops
	 * the background drawable; after a dismissal that drawable is kept until a later call finds
	 * the popup hidden.
	 */
	private boolean popWindowDismiss() {
		boolean dismiss = false;
		if ((mPopWindow != null) && (mPopWindow.isShowing())) {
			mPopWindow.dismiss();
			dismiss = true;
			
		} else {
			if (mPopWindowBg != null) {
				mPopWindowBg.setCallback(null);
				mPopWindowBg = null;
			}
		}
		
		return dismiss;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_tv:
			EAEngineFatory.getInstance().getEAEngine(4).sendEventAnalysics("ui_action", "action_setting_settings", null, 1);
			// On the first tap the flag is saved and the icon is added at once to the tapped view,
			// which is the settings TextView because this case matches its id.
			if (!SharedPreferenceUtil.getClickSettingFlag()) {
				SharedPreferenceUtil.updateClickSettingFlag(true);
				Drawable icon = mContext.getResources().getDrawable(R.drawable.ic_setting);
				TextView tv = (TextView) v;
				tv.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
			}
			// The screen starts before the popup closes; the dismiss listener then notifies the
			// helper.
			mContext.startActivity(new Intent(mContext, SettingActivity.class));
			popWindowDismiss();
			break;
		case R.id.about_tv:
			EAEngineFatory.getInstance().getEAEngine(4).sendEventAnalysics("ui_action", "action_setting_about", null, 1);
			mContext.startActivity(new Intent(mContext, AboutActivity.class));
			popWindowDismiss();

			break;

		default:
			break;
		}
	}

	/**
	 * Implemented by the hosting screen, which supplies the anchor view and is told when the popup
	 * shows and hides.
	 */
	public interface RightSettingContollerHelper {
		void onPopWindowShowed();

		void onPopWindowDismissed();

		View getParent();

		Activity getActivity();
	}
}
