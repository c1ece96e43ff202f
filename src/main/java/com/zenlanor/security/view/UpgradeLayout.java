/*
 * Manages an upgrade panel that is inflated into the given parent when constructed. The caller
 * drives its states: showUpgradeLayout fills in the version and description and makes the panel
 * visible, setTotalProgress swaps the upgrade button for a progress bar, setProgress advances the
 * bar, and hideProgress with showUpgradeBtn restore the button. Clicks on the upgrade and cancel
 * buttons are passed to the UpgradeListener.
 */
package com.zenlanor.security.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dolphin.phone.clean.R;

/**
 * 闪屏页上的升级面板：版本、描述、升级按钮、取消按钮和下载进度
 */
public class UpgradeLayout implements View.OnClickListener {

	private Activity mActivity;
	private View mView;
	private Button mUpgradeBtn;
	private ProgressBar mProgressBar;
	private UpgradeListener mUpgradeListener;

	public UpgradeLayout(Activity activity, RelativeLayout parent) {
		mActivity = activity;
		// Inflating with the parent but attachToRoot false gives the view RelativeLayout params
		// from the parent's attributes. The explicit addView then attaches it.
		mView = LayoutInflater.from(activity).inflate(R.layout.upgrade_layout, parent, false);
		parent.addView(mView);
		mUpgradeBtn = (Button) mView.findViewById(R.id.upgrade_btn);
		mProgressBar = (ProgressBar) mView.findViewById(R.id.upgrade_progress);
		mUpgradeBtn.setOnClickListener(this);
		mView.findViewById(R.id.upgrade_cancel_btn).setOnClickListener(this);
	}

	/**
	 * @param canCancel 是否显示取消按钮
	 */
	public void showUpgradeLayout(boolean canCancel, String versionName, String description) {
		((TextView) mView.findViewById(R.id.upgrade_version_tv)).setText(mActivity
				.getString(R.string.upgrade_enable_versionvalue) + " " + versionName);
		((TextView) mView.findViewById(R.id.upgrade_desc_tv)).setText(description);
		// When the panel cannot be cancelled, the cancel button is removed, so only upgrade clicks
		// can reach the listener.
		mView.findViewById(R.id.upgrade_cancel_btn).setVisibility(canCancel ? View.VISIBLE : View.GONE);
		mView.setVisibility(View.VISIBLE);
	}

	public void setUpgradeListener(UpgradeListener listener) {
		mUpgradeListener = listener;
	}

	/**
	 * 下载开始：显示进度条，隐藏升级按钮
	 */
	public void setTotalProgress(int total) {
		mUpgradeBtn.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		// Sets the bar's maximum so later setProgress values are measured against it; for example,
		// with a total of 2048, a progress of 1024 fills half the bar.
		mProgressBar.setMax(total);
	}

	public void setProgress(int progress) {
		mProgressBar.setProgress(progress);
	}

	public void hideProgress() {
		mProgressBar.setVisibility(View.GONE);
	}

	public void showUpgradeBtn() {
		mUpgradeBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive before a listener is set are dropped.
		if (mUpgradeListener == null) {
			return;
		}
		if (v.getId() == R.id.upgrade_btn) {
			mUpgradeListener.onUpgrade();
		} else {
			mUpgradeListener.onCancelUpgrade();
		}
	}

	public interface UpgradeListener {
		void onUpgrade();

		void onCancelUpgrade();
	}
}
