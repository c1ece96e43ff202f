/*
 * Hosts the clean screen's fragment and offers each Back press to it first.
 */
package com.zenlanor.security.activity;

import android.os.Bundle;

import com.zenlanor.security.fragment.BaseFragment;
import com.zenlanor.security.fragment.CleanFragment;
import com.dolphin.phone.clean.R;

/**
 * 主页面，加载清理页面的Fragment
 */
public class FragmentLoaderActivity extends BaseActivity {

	private BaseFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_loader);
		// After a configuration change the fragment manager restores the earlier fragment, so a
		// new CleanFragment is added only when none is found; otherwise two would stack in the
		// container.
		mFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (mFragment == null) {
			mFragment = new CleanFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment).commit();
		}
	}

	@Override
	public void onBackPressed() {
		// The fragment handles back first (popup, open drawer).
		if (!mFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}
}
