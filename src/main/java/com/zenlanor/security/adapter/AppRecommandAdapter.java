/*
 * Adapts a list of NativeAppWallAdsEntity items into rows with an icon and a title. Icons come
 * from the shared BitmapLoader cache keyed by package name, and recycle empties that whole cache,
 * not only this adapter's entries.
 */
package com.zenlanor.security.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.monetization.cyads.entity.NativeAppWallAdsEntity;
import com.zenlanor.security.bitmaploader.BitmapLoader;
import com.dolphin.phone.clean.R;

import java.util.List;

/**
 * 推荐应用列表：图标和标题
 */
public class AppRecommandAdapter extends BaseAdapter {

	private List<NativeAppWallAdsEntity> mList;
	private Context mContext;

	public AppRecommandAdapter(List<NativeAppWallAdsEntity> list, Context context) {
		// The list is kept by reference, so changes to it show after notifyDataSetChanged.
		mList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public NativeAppWallAdsEntity getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_recommand_app, parent, false);
		}
		NativeAppWallAdsEntity app = mList.get(position);
		((ImageView) convertView.findViewById(R.id.recommand_app_icon)).setImageBitmap(BitmapLoader.getInstance()
				.loadIcon(mContext, app.getPackageName()));
		((TextView) convertView.findViewById(R.id.recommand_app_title)).setText(app.getTitle());
		return convertView;
	}

	/**
	 * 释放图标
	 */
	public void recycle() {
		// Other users of BitmapLoader lose their icons too and get them rebuilt on their next
		// request.
		BitmapLoader.getInstance().clearCacheBitmap();
	}
}
