/*
 * Builds a share dialog listing the apps that can receive a picture or text, and sends ACTION_SEND
 * to the app the user taps. The constructor shows the dialog at once with an empty grid.
 * showShareLayout then chooses the app list by whether an image path is given, refreshes the
 * adapter and shrinks the grid for short lists. Icons bound in the grid are collected so that
 * dismissing or cancelling can clear their callbacks. startShare reads the message fields set by
 * showShareLayout, so that method must run before any tap.
 */
package com.zenlanor.security.share;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlanor.security.utils.ShareUtils;
import com.dolphin.phone.clean.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareLayout {

	private TextView mCancelView;
	/**
	 * The adapter reads this field directly, so reassigning it and calling notifyDataSetChanged is
	 * how the grid changes.
	 */
	private List<ResolveInfo> mAppList;
	private Dialog mDialog;
	private GridView mGridView;
	private View mRootView;
	private Context mContext;
	private GridAdapter mAdapter;
	private String mMsgTitle;
	private String mMsgText;
	private String mImgPath;
	/**
	 * Bitmap icons handed out by the adapter, emptied by recycleDrawable.
	 */
	private List<BitmapDrawable> mDrawableList = new ArrayList<BitmapDrawable>();

	public ShareLayout(Context context) {
		this.mContext = context;
		LayoutInflater inflater = LayoutInflater.from(mContext);

		mDialog = new Dialog(mContext, R.style.share_dialog);
		mDialog.getWindow().setWindowAnimations(R.style.share_dialog_anim);
		// Shown before its content and listeners are set; the grid stays empty until
		// showShareLayout fills mAppList.
		mDialog.show();
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				recycleDrawable();
			}
		});
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				recycleDrawable();
			}
		});
		mRootView = inflater.inflate(R.layout.share_layout, null);
		mDialog.setContentView(mRootView);
		mGridView = (GridView) mRootView.findViewById(R.id.share_gridview);
		mCancelView = (TextView) mRootView.findViewById(R.id.cancel_tv);
		mCancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// The dismiss listener recycles as well; running it twice does no harm because the
				// second pass finds an empty list.
				recycleDrawable();
			}
		});

		mAppList = new ArrayList<ResolveInfo>();
		mAdapter = new GridAdapter();
		mGridView.setAdapter(mAdapter);

	}

	/**
	 * @param msgTitle
	 *            邮件主题
	 * @param msgText
	 *            主题内容
	 * @param imgPath
	 *            输入为文件路径时分享图片以及邮件内容
	 */
	public void showShareLayout(String activityTitle, String msgTitle, String msgText, String imgPath) {
		mMsgText = msgText;
		mMsgTitle = msgTitle;
		mImgPath = imgPath;
		// An empty path is treated like null, so apps that accept text are listed.
		if (imgPath != null && !imgPath.equals("")) {
			mAppList = ShareUtils.getSharePicApps(mContext);
		} else {
			mAppList = ShareUtils.getShareTextApps(mContext);
		}

		mAdapter.notifyDataSetChanged();

		// With 1 to 4 apps the grid is shrunk to its rows of two × item height, plus the last row's
		// bottom padding, e.g. 3 apps at 80px fill 2 rows: 160px. With 0 or 5+ apps the declared
		// height stays.
		if (mAppList != null && mAppList.size() < 5 && mAppList.size() > 0) {
			ViewGroup.LayoutParams params = mGridView.getLayoutParams();
			float height = mContext.getResources().getDimension(R.dimen.share_item_height);
			params.height = (int) ((mAppList.size() + 1) / 2 * height
					+ mContext.getResources().getDimension(R.dimen.share_grid_view_bottom_margin));
			mGridView.setLayoutParams(params);
		}
	}

	private void startShare(int num) {
		// num is the grid position, so it indexes the same list the adapter shows.
		ResolveInfo info = mAppList.get(num);
		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
		// If the path is set but names a missing file or a directory, the intent gets no type and
		// no stream, only the subject and text.
		if (mImgPath != null && !mImgPath.equals("")) {
			File f = new File(mImgPath);
			if (f != null && f.exists() && f.isFile()) {
				intent.setType("image/png");
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		} else {
			intent.setType("text/plain");
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, mMsgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, mMsgText);
		// NEW_TASK lets the send start from a context that is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * Clears each collected drawable's callback so it no longer refers to its view, then empties
	 * the list; a repeat call just loops over nothing.
	 */
	public void recycleDrawable() {
		if (mDrawableList != null) {
			for (int i = 0; i < mDrawableList.size(); i++) {
				BitmapDrawable drawable = mDrawableList.get(i);
				if (drawable != null) {
					drawable.setCallback(null);
				}
			}
		}
		mDrawableList.clear();
	}

	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAppList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAppList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.share_item_view, null);
			}

			// 改变item的上下边距

			if (mAppList != null && mAppList.size() > 0) {
				// Items are paired into rows of two. With an even count the last two items form
				// the final row, e.g. 6 apps gives positions 4 and 5 the bottom padding. With an
				// odd count only the last item, alone in its row, gets it. Other items are reset
				// to 0 because a recycled convertView may still carry padding from an earlier
				// position.
				if (mAppList.size() % 2 == 0) {
					if (position == mAppList.size() - 1 || position == mAppList.size() - 2) {
						view.setPadding(0, 0, 0, (int) mContext.getResources().getDimension(R.dimen.share_grid_view_bottom_margin));
					} else {
						view.setPadding(0, 0, 0, 0);
					}
				} else {
					if (position == mAppList.size() - 1) {
						view.setPadding(0, 0, 0, (int) mContext.getResources().getDimension(R.dimen.share_grid_view_bottom_margin));
					} else {
						view.setPadding(0, 0, 0, 0);
					}
				}
			}

			final PackageManager pm = mContext.getPackageManager();

			RelativeLayout itemRootView = (RelativeLayout) view.findViewById(R.id.share_item_ll);
			ImageView iconView = (ImageView) view.findViewById(R.id.share_app_img);
			TextView labelView = (TextView) view.findViewById(R.id.share_app_tv);

			ResolveInfo info = mAppList.get(position);
			Drawable d = info.loadIcon(pm);
			iconView.setImageDrawable(d);
			// Every bind adds its icon here if it is a bitmap, including rebinds of a recycled row;
			// other icons (e.g. adaptive ones) are shown but not collected.
			if (d instanceof BitmapDrawable) {
				mDrawableList.add((BitmapDrawable) d);
			}
			labelView.setText(info.loadLabel(pm));

			// A new listener is set on each bind so that the captured position matches the item
			// now shown in a recycled view.
			itemRootView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog is dismissed first, and its listener then recycles the icons
					// collected for the grid.
					mDialog.dismiss();
					startShare(position);
				}
			});

			return view;
		}

	}
}
