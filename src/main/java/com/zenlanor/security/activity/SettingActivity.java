/*
 * Builds a settings screen with two reminder checkboxes and two entries that open the ignore-list
 * screen, one for the cache list and one for the memory list. The shared checkbox listener writes
 * each change to shared preferences and mirrors it in two boolean fields. onBackPressed later
 * reports those fields as analytics events, so the values sent are the ones the user leaves with.
 * The lifecycle callbacks report start/stop and resume/pause to two analytics engines obtained
 * from EAEngineFatory.
 */
package com.zenlanor.security.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenlanor.security.analytics.EAEngineFatory;
import com.zenlanor.security.utils.SharedPreferenceUtil;
import com.dolphin.phone.clean.R;

public class SettingActivity extends Activity {

	/**
	 * Intent extra key sent to IgnoreListActivity: true opens the memory ignore list, false the
	 * cache ignore list.
	 */
	public static final String IS_MEMORY_IGNORE_LIST = "IS_MEMORY_IGNORE_LIST";
	/**
	 * Mirrors the residual reminder checkbox. It stays false until the checked-change listener
	 * runs, and it is read only when reporting on back press.
	 */
	private boolean mIsResidualRemindCheckBoxChecked = false;
	private boolean mIsUselessRemindCheckBoxChecked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// back btn
		findViewById(R.id.ll_title_left).setOnClickListener(mOnClickListener);
		((TextView) findViewById(R.id.titleTextView))
				.setText(R.string.upgrade_net_set);
		// cache ignore list btn
		findViewById(R.id.ignore_layout_rl).setOnClickListener(
				mOnClickListener);
		// memory ingnore btn list
		findViewById(R.id.memory_ignore_layout_rl).setOnClickListener(mOnClickListener);
		// residual remind checkbox
		CheckBox residualRemindCheckBox = (CheckBox) findViewById(R.id.residual_junks_remind_checkbox);
		// Listeners are attached before the stored state is applied below, so setChecked(true)
		// fires the listener. The mirror fields then pick up the saved value, and the same value
		// is written back to preferences.
		residualRemindCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
		// useless remind checkbox
		CheckBox uselessRemindCheckBox = (CheckBox) findViewById(R.id.useless_apk_remind_checkbox);
		uselessRemindCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
		// setting status
		boolean isResidualRemindChecked = SharedPreferenceUtil.getSettingRemindUnistallFlag();
		// Only the true case needs handling: an unchecked box and a false field already match a
		// false flag.
		if (isResidualRemindChecked) {
			residualRemindCheckBox.setChecked(true);
		}
		boolean isUselessRemindChecked = SharedPreferenceUtil.getSettingRemindInstallFlag();
		if (isUselessRemindChecked) {
			uselessRemindCheckBox.setChecked(true);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Both events are sent on every exit through back, including the title back button, which
		// routes here.
		EAEngineFatory.getInstance().getEAEngine(4).sendEventWithMap(
				"setting2_uninstalljunk", "hasOpen", mIsResidualRemindCheckBoxChecked);
		EAEngineFatory.getInstance().getEAEngine(4).sendEventWithMap(
				"setting2_installapk", "hasOpen", mIsUselessRemindCheckBoxChecked);
		super.onBackPressed();
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (R.id.ll_title_left == v.getId()) {
				onBackPressed();
			} else if (R.id.ignore_layout_rl == v.getId()) {
				// Only the cache ignore entry is reported to analytics; the memory entry opens the
				// same screen without an event.
				EAEngineFatory.getInstance().getEAEngine(4).sendEventAnalysics(
						"ui_action", "action_setting2_cacheignore", null,
						1);
				Intent intent = new Intent(SettingActivity.this,
						IgnoreListActivity.class);
				intent.putExtra(IS_MEMORY_IGNORE_LIST, false);
				startActivity(intent);
			} else if (R.id.memory_ignore_layout_rl == v.getId()) {
				Intent intent = new Intent(SettingActivity.this,
						IgnoreListActivity.class);
				intent.putExtra(IS_MEMORY_IGNORE_LIST, true);
				startActivity(intent);
			}
		}

	};
	
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
			// One listener serves both checkboxes, told apart by view id. Each branch persists the
			// new value first and then updates its mirror field.
			if ( R.id.residual_junks_remind_checkbox == buttonView.getId() ) {
				SharedPreferenceUtil.updateSettingRemindUnistallFlag( isChecked );
				mIsResidualRemindCheckBoxChecked = isChecked;
			}
			else if ( R.id.useless_apk_remind_checkbox == buttonView.getId() ) {
				SharedPreferenceUtil.updateSettingRemindInstallFlag( isChecked );
				mIsUselessRemindCheckBoxChecked = isChecked;
			}
		};
	};
	
	/**
	 * on activity start. analysis eas.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		EAEngineFatory.getInstance().getEAEngine(4).onStart(this);
	}

	/**
	 * on activity stop analysis eas.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		EAEngineFatory.getInstance().getEAEngine(4).onStop(this);
	}

	/**
	 * start the page activity analysis eas.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking uses a different engine from the one started in onStart, and is paired
		// with onPause rather than onStop.
		EAEngineFatory.getInstance().getEAEngine(16).onStart(this);
	}

	/**
	 * end the page activity analysis eas.
	 */
	@Override
	public void onPause() {
		super.onPause();
		EAEngineFatory.getInstance().getEAEngine(16).onStop(this);
	}
}
