/*
 * Base for fragments that share a title bar. onCreateView inflates the subclass's layout and looks
 * up the title area, back area, right button and title text in it. Any of these lookups may find
 * nothing, so each helper checks for null before use. Subclasses supply the layout ID and their
 * own back handling.
 */
package com.zenlanor.security.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.security.controller.ActivityLifeCircleHelper;
import com.dolphin.phone.clean.R;

/**
 * Fragment收取公共属性，如Title，顶部右边按钮
 */
public abstract class BaseFragment extends Fragment implements ActivityLifeCircleHelper {

	protected static final String action = "com.zenlanor.intent.action.LOAD_FRAGMENT";

	/**
	 * Set in onCreateView and null before it, which findViewById below relies on.
	 */
	protected View mRoot;

	protected LinearLayout mLeftButton;
	protected Button mRightButton;
	protected TextView mTitleTextView;
	protected View mTitle;

	/**
	 * @return Fragment的布局文件ID
	 */
	public abstract int getLayoutId();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without the container, so root layout params from the XML are dropped and the
		// view is not attached here.
		mRoot = inflater.inflate(getLayoutId(), null);

		// Must come after inflation because it reads from mRoot.
		initTitleView();

		return mRoot;
	}

	protected View findViewById(int resId) {

		// Returns null instead of failing when called before onCreateView.
		return mRoot != null ? mRoot.findViewById(resId) : null;
	}

	/**
	 * 提取Title相关ID
	 */
	private void initTitleView() {
		mTitle = mRoot.findViewById(R.id.rl_title);
		mLeftButton = (LinearLayout) mRoot.findViewById(R.id.ll_title_left);
		mRightButton = (Button) mRoot.findViewById(R.id.title_right_btn);
		mTitleTextView = (TextView) mRoot.findViewById(R.id.titleTextView);
	}

	/**
	 * 显示Title文字
	 * 
	 * @param str
	 *            Title显示文字
	 */
	protected void showTitle(String str) {
		if (null != mTitleTextView) {
			mTitleTextView.setText(str);
		}
	}

	/**
	 * 显示返回键
	 */
	protected void showBackButton() {
		if (null != mLeftButton) {

			mLeftButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// getActivity is null once the fragment is detached, so this relies on the
					// click arriving while it is attached.
					getActivity().onBackPressed();
				}
			});
		}

	}

	/**
	 * 显示顶部右边按钮
	 * 
	 * @param rid
	 *            按钮背景资源ID
	 * @param listener
	 *            监听事件
	 */
	protected void showRightButton(int rid, View.OnClickListener listener) {
		if (null != mRightButton) {
			mRightButton.setVisibility(View.VISIBLE);
			mRightButton.setBackgroundResource(rid);
			mRightButton.setOnClickListener(listener);
		}
	}

	/**
	 * Returns the hosting activity, not the application context, and null when the fragment is not
	 * attached.
	 */
	public Context getApplicationContext() {
		return getActivity();
	}

	protected void finish() {
		// Goes through the activity's back handling rather than finishing the activity directly.
		getActivity().onBackPressed();
	}

	public abstract boolean onBackPressed();

	/**
	 * 检查Activity状态
	 * 
	 * @return true：Alive;false:killed
	 */
	public boolean checkActivityIsLive() {
		// Both getActivity calls must see an attached activity for the result to be true.
		return !(getActivity() == null || getActivity().isFinishing());

	}
}
