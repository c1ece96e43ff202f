/*
 * Lists the user's non-system apps sorted by label, each as a check box showing whether its
 * package is in one ignore list, and saves the whole list on every click. The intent extra picks
 * the memory or the cache list. The same flag is used for loading in onCreate and for saving in
 * the adapter, so both always touch the same list. mIgnoreList is a working copy that the adapter
 * changes and writes back.
 */
package com.zenlanor.security.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zenlanor.security.utils.SharedPreferenceUtil;
import com.dolphin.phone.clean.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * 忽略列表：缓存忽略列表或内存忽略列表（由SettingActivity.IS_MEMORY_IGNORE_LIST决定），勾选即保存
 */
public class IgnoreListActivity extends BaseActivity {

	private boolean mIsMemoryIgnoreList;
	private Set<String> mIgnoreList;
	private List<ApplicationInfo> mApps = new ArrayList<ApplicationInfo>();
	private PackageManager mPm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ignore_list);
		// A missing extra gives false, which selects the cache ignore list.
		mIsMemoryIgnoreList = getIntent().getBooleanExtra(SettingActivity.IS_MEMORY_IGNORE_LIST, false);
		showBackButton();
		showTitle(getString(mIsMemoryIgnoreList ? R.string.memory_ignore_list : R.string.cache_ignore_list));
		mIgnoreList = SharedPreferenceUtil.getIgnoreList(mIsMemoryIgnoreList);
		mPm = getPackageManager();
		for (ApplicationInfo app : mPm.getInstalledApplications(0)) {
			// The FLAG_SYSTEM test drops preinstalled system apps, so they are not offered here.
			if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				mApps.add(app);
			}
		}
		Collections.sort(mApps, new Comparator<ApplicationInfo>() {
			@Override
			public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
				// Case-insensitive label order; labels are loaded again on each comparison.
				return lhs.loadLabel(mPm).toString().compareToIgnoreCase(rhs.loadLabel(mPm).toString());
			}
		});
		((ListView) findViewById(R.id.lv_ignore_list)).setAdapter(new IgnoreListAdapter());
	}

	private class IgnoreListAdapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			return mApps.size();
		}

		@Override
		public Object getItem(int position) {
			return mApps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is the bare CheckBox from ignore_list_item, so convertView is cast directly,
			// and the click listener is attached only when a row is inflated.
			CheckBox checkBox = (CheckBox) convertView;
			if (checkBox == null) {
				checkBox = (CheckBox) getLayoutInflater().inflate(R.layout.ignore_list_item, parent, false);
				checkBox.setOnClickListener(this);
			}
			ApplicationInfo app = mApps.get(position);
			// The tag carries the package name to onClick, because the view is reused for other
			// rows.
			checkBox.setTag(app.packageName);
			checkBox.setText(app.loadLabel(mPm));
			checkBox.setChecked(mIgnoreList.contains(app.packageName));
			return checkBox;
		}

		@Override
		public void onClick(View v) {
			String pkg = (String) v.getTag();
			// A CheckBox toggles before calling its click listener, so isChecked already shows the
			// new state.
			if (((CheckBox) v).isChecked()) {
				mIgnoreList.add(pkg);
			} else {
				mIgnoreList.remove(pkg);
			}
			// Writes the full set on every toggle.
			SharedPreferenceUtil.updateIgnoreList(mIsMemoryIgnoreList, mIgnoreList);
		}
	}
}
