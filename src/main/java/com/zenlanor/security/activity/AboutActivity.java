/*
 * Shows the about screen: a back button, a title, a version line built from the app's version
 * name, and one row that opens VolunteerListActivity.
 */
package com.zenlanor.security.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlanor.security.utils.AppUtil;
import com.dolphin.phone.clean.R;

public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// The title bar helpers look up views by id, so they must follow setContentView.
		showBackButton();
		showTitle(getString(R.string.about));
		((TextView) findViewById(R.id.about_version_tv)).setText(getString(R.string.about_version,
				AppUtil.getAppVersionName()));
		findViewById(R.id.about_volunteer_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(AboutActivity.this, VolunteerListActivity.class));
			}
		});
	}
}
