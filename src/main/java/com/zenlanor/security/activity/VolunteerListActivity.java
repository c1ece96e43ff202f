/*
 * Lists a fixed array of names in a ListView inside a StickyLayout, with rows in two alternating
 * background colours. The activity registers itself as the layout's give-up listener and answers
 * from the list's scroll position. The list keeps the touch while it is scrolled away from the
 * top, and hands it to the layout once it is fully scrolled up.
 */
package com.zenlanor.security.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.security.view.StickyLayout;
import com.dolphin.phone.clean.R;

public class VolunteerListActivity extends BaseActivity implements StickyLayout.OnGiveUpTouchEventListener {

	private VolunteerListActivity mContext;
	
	private StickyLayout stickyLayout;
	private ListView mListView;
	/**
	 * Fixed data source for the adapter; its length is the row count.
	 */
	private static final String[] mDatas = new String[] { "Alex Sample",
            "Blake Example", "Casey Placeholder", "Drew Tester", "Evan Demo",
            "Finley Mock" };
	private VolunteerListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_volunteerlist);
		initView();
		initData();
	}
	
	private void initView(){
		showBackButton();
		showTitle(getString(R.string.about_volunterrlist_text));
		stickyLayout = (StickyLayout) this.findViewById(R.id.sticky_layout);
		stickyLayout.setOnGiveUpTouchEventListener(this);
		mListView = (ListView) findViewById(R.id.lv_namelist);
	}
	
	private void initData(){
		mAdapter = new VolunteerListAdapter();
		mListView.setAdapter(mAdapter);
	}
	
	private class VolunteerListAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return mDatas.length;
		}

		@Override
		public Object getItem(int position) {
			return mDatas[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				// Rows are reused when offered, and the row layout's root is cast to TextView
				// below.
				convertView = View.inflate(mContext, R.layout.volunteer_list_item, null);
			}
			TextView textVie = (TextView)convertView;
			textVie.setText(mDatas[position]);
			// Even positions (0, 2, 4) use the first colour and odd ones (1, 3, 5) the second. The
			// colour is set on every call because a reused row keeps its previous colour.
			if(position % 2 == 0){
				textVie.setBackgroundColor(getResources().getColor(R.color.volunteer_lite_item_bg1));
			}else{
				textVie.setBackgroundColor(getResources().getColor(R.color.volunteer_lite_item_bg2));
			}
			return convertView;
		}
		
	}

	@Override
	public boolean giveUpTouchEvent(MotionEvent event) {
		// Returns true only when the first row is visible and its top edge is at or below the
		// list's top, meaning the list is fully scrolled up. An empty list has no child at index
		// 0, so it returns false.
		if (mListView.getFirstVisiblePosition() == 0) {
			View view = mListView.getChildAt(0);
			if (view != null && view.getTop() >= 0) {
				return true;
			}
		}
		return false;
	}
}
