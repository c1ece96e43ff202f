/*
 * Runs a junk clean when the clean button is pressed, then swaps the clean layout for a result
 * layout driven by EndLayoutControllerImpl. Cleaning runs on a new thread. Its JunkCleaner is
 * posted back to the main thread through mHandler and stored there, and it then answers the result
 * helper's getCategoryCount, getTotalSize and getScanEndTime. Back first closes the settings
 * pop-up, then an open drawer in the result layout, and only then goes to the activity.
 */
package com.zenlanor.security.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlanor.security.controller.EndLayoutController;
import com.zenlanor.security.controller.EndLayoutControllerImpl;
import com.zenlanor.security.controller.RightSettingController;
import com.zenlanor.security.controller.RightSettingControllerImpl;
import com.zenlanor.security.junk.CleanedInfoManager;
import com.zenlanor.security.junk.JunkCleaner;
import com.dolphin.phone.clean.R;

/**
 * 清理页面：清理按钮，清理结束后显示结果页面
 */
public class CleanFragment extends BaseFragment implements RightSettingControllerImpl.RightSettingContollerHelper,
		EndLayoutControllerImpl.EndLayoutControllerHelper {

	private RightSettingController mRightSettingController;
	private EndLayoutController mEndLayoutController;
	private JunkCleaner mJunkCleaner;
	/**
	 * Set by the pop-up's show and dismiss callbacks so Back can close it.
	 */
	private boolean mIsPopWindowShowing;
	/**
	 * Created while the fragment is built on the main thread, so posted runnables run there.
	 */
	private Handler mHandler = new Handler();

	@Override
	public int getLayoutId() {
		return R.layout.fragment_clean;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		showTitle(getString(R.string.app_name));
		showBackButton();
		mRightSettingController = new RightSettingControllerImpl(getActivity(), this, this);
		showRightButton(R.drawable.ic_setting, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRightSettingController.showPopMenu();
			}
		});
		findViewById(R.id.btn_clean).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled at once so repeated taps cannot start a second clean.
				v.setEnabled(false);
				startClean();
			}
		});
		return root;
	}

	/**
	 * 在工作线程清理，结束后回到UI线程显示结果
	 */
	private void startClean() {
		// Uses the application context, so the cleaner holds no activity.
		final JunkCleaner cleaner = new JunkCleaner(getActivity().getApplicationContext());
		new Thread() {
			@Override
			public void run() {
				cleaner.clean();
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						onCleanEnd(cleaner);
					}
				});
			}
		}.start();
	}

	private void onCleanEnd(JunkCleaner cleaner) {
		mJunkCleaner = cleaner;
		// The total is saved before the liveness check, so freed bytes are counted even if the
		// screen has closed.
		CleanedInfoManager.getInstance().addCleanedSize(cleaner.getTotalSize());
		// Views must not be touched once the activity is gone.
		if (!checkActivityIsLive()) {
			return;
		}
		findViewById(R.id.clean_layout).setVisibility(View.GONE);
		mEndLayoutController = new EndLayoutControllerImpl(getActivity(), findViewById(R.id.end_layout), this, this);
		mEndLayoutController.show();
	}

	@Override
	public boolean onBackPressed() {
		if (mIsPopWindowShowing) {
			mRightSettingController.dismissPopMenu();
			return true;
		}
		// True only when the result layout exists and an open drawer was closed; otherwise the
		// activity handles Back.
		return mEndLayoutController != null && mEndLayoutController.closeDrawList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mEndLayoutController != null) {
			mEndLayoutController.onDestroy();
		}
	}

	@Override
	public void onPopWindowShowed() {
		mIsPopWindowShowing = true;
	}

	@Override
	public void onPopWindowDismissed() {
		mIsPopWindowShowing = false;
	}

	@Override
	public View getParent() {
		return mRoot;
	}

	@Override
	public int getCategoryCount(int type) {
		// These three read mJunkCleaner, which is null until onCleanEnd runs, so they must not be
		// called before the result layout exists.
		return mJunkCleaner.getCategoryCount(type);
	}

	@Override
	public long getTotalSize() {
		return mJunkCleaner.getTotalSize();
	}

	@Override
	public long getScanEndTime() {
		return mJunkCleaner.getScanEndTime();
	}
}
