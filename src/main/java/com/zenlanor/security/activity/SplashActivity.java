/*
 * Shows a splash screen and then opens FragmentLoaderActivity, checking for an app upgrade first
 * when a network is available. Every route to the main screen goes through MSG_GO_MAINPAGE on
 * mHandler, sent either after 2000 ms or at once. While the upgrade cache loads, a 5000 ms
 * fallback is posted, and the load callback cancels it and decides the next step. When an alert is
 * due, an upgrade layout is placed over the splash; it installs a cached APK, downloads one with
 * progress, or opens the main screen on cancel. mResponse and mId carry the response and download
 * id between these steps.
 */
package com.zenlanor.security.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenlanor.client.UpAndAuLib.UlibDownloadListener;
import com.zenlanor.client.UpAndAuLib.UpgradeAndAuxiliaryCallback;
import com.zenlanor.client.UpAndAuLib.UpgradeAndAuxiliaryLib;
import com.zenlanor.client.UpAndAuLib.protocol.ULibResponse;
import com.zenlanor.client.UpAndAuLib.utils.NetworkUtil;
import com.zenlanor.client.UpAndAuLib.utils.PackageUtil;
import com.zenlanor.security.SecurityApplication;
import com.zenlanor.security.utils.Logger;
import com.zenlanor.security.utils.ManifestUtil;
import com.zenlanor.security.utils.SharedPreferenceUtil;
import com.zenlanor.security.view.UpgradeLayout;
import com.dolphin.phone.clean.R;

public class SplashActivity extends BaseActivity {
	
	private UpgradeLayout mUpgradeLayout;
	/**
	 * Last upgrade response, kept so the upgrade button and the download can use it after the
	 * callback returns.
	 */
	private ULibResponse mResponse;//更新缓存
	/**
	 * Id returned by the download call. It keeps its default of zero when no download was started,
	 * and is passed to shutoff in onDestroy.
	 */
	private long mId;
	private static final int MSG_GO_MAINPAGE = 1;
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Opening the main screen also finishes the splash, so the splash is not left in the
			// back stack.
			if(msg.what==MSG_GO_MAINPAGE){
				Logger.i("splashdebug", "goMainPage");
				Intent intent = new Intent();
				intent.setClass(SplashActivity.this, FragmentLoaderActivity.class);
				startActivity(intent);
				finish();
			}
		};
	};
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		if(NetworkUtil.isNetworkAvailable(this)){
			getUpgradeInfo();
		}else{
			goMainActivity();
		}
	}
			

	@Override
	public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);
	}

	/**
	 * 延迟2000ms进入主页面
	 */
	private void goMainActivity(){
		// Used when offline, when no alert is due, and when the upgrade layout cannot be shown.
		mHandler.sendEmptyMessageDelayed(MSG_GO_MAINPAGE, 2000);
	}
	
	/**
	 * 直接进入主页面
	 */
	private void goMainActivityWithoutDelay(){
		mHandler.sendEmptyMessage(MSG_GO_MAINPAGE);
	}
	
	@Override
	public void finish() {
		super.finish();
		// The fade applies to every finish, including the one from the handler and the one after
		// starting the APK install.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * 返回时取消待进入主页面的消息
	 */
	public void onBackPressed() {
		// Clears every pending message, so a delayed MSG_GO_MAINPAGE cannot open the main screen
		// after the user has backed out.
		mHandler.removeCallbacksAndMessages(null);
		super.onBackPressed();
	}
	
	/**
	 * 获取更新信息
	 */
	private void getUpgradeInfo(){
		// Fallback: if the callback never arrives, the main screen opens after 5000 ms. Posted before
		// the cache load so that a callback delivered at once still cancels it.
		mHandler.sendEmptyMessageDelayed(MSG_GO_MAINPAGE,5000);//确保5秒内跳转页面
		UpgradeAndAuxiliaryLib.getInstance().loadSyncCache(getApplicationContext(),new UpgradeAndAuxiliaryCallback() {
			@Override
			public void onCallback(final ULibResponse response) {
				// A callback that arrives once the activity is finishing is ignored.
				if(!isFinishing()){
					// Cancels the 5-second fallback above; this callback now decides what happens
					// next.
					mHandler.removeMessages(MSG_GO_MAINPAGE);
					if(response != null){
						mResponse = response;
						// The alert check and view work are posted to the UI thread because they
						// touch views.
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								// The alert decision is keyed by the current version code. When it
								// is false, the splash still waits 2000 ms before moving on.
								boolean isAlert = SharedPreferenceUtil.isAlert(ManifestUtil.getVersionCode(SplashActivity.this));
								Logger.i("splashdebug", "isAlert:"+isAlert);
								if(!isAlert){
									goMainActivity();
								}else{
									showUpgradeView(response);
								}
							}
						});
					}else{
						// With no cached response, the splash moves on and a sync is started. Its
						// callback is empty, so the sync result is not used here.
						goMainActivity();
						UpgradeAndAuxiliaryLib.getInstance().sync(getApplicationContext(), new UpgradeAndAuxiliaryCallback(){
							@Override
							public void onCallback(ULibResponse arg0) {
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * 展示升级布局
	 * @param response
	 */
	private void showUpgradeView(ULibResponse response){
		// Checked again because the activity state or the network may have changed since the load
		// started.
		if(isFinishing() || !NetworkUtil.isNetworkAvailable(this)){
			goMainActivity();
		}else{
			if(response == null){
				goMainActivity();
			}else{
				mUpgradeLayout = new UpgradeLayout(this, (RelativeLayout)findViewById(R.id.splash_layout_rl));  
				// The first argument is true when the response level is 0. While this layout is
				// shown nothing is pending on the handler, so the splash stays until the user
				// picks upgrade or cancel.
				mUpgradeLayout.showUpgradeLayout(response.getmLevel() == 0,response.getmVersionName(),response.getmDescription());
				mUpgradeLayout.setUpgradeListener(new UpgradeLayout.UpgradeListener() {
					
					@Override
					public void onUpgrade() {
						Logger.i("splashdebug", "onUpgrade------------mResponse:"+mResponse);
						if(mResponse != null){
							install();
						}
					}
					
					@Override
					public void onCancelUpgrade() {
						goMainActivityWithoutDelay();
					}
				});
			}
		}
	}
	
	/**
	 * 执行安装过程
	 */
	private void install(){
		
		// Channel 1001 calls PackageUtil.gotoGP when isGPAvailable reports true. Otherwise, and on
		// every other channel, the same cached-APK-or-download path runs.
		if(ManifestUtil.getChannelID(this) == 1001){
			if(PackageUtil.isGPAvailable(this)){
				PackageUtil.gotoGP(this);
			}else{
				String cachePath = UpgradeAndAuxiliaryLib.getInstance().findApkCache(this, mResponse);
				Log.i("splashdebug", "cachePath:"+cachePath);
				// An empty cache path means no stored APK exists for this response, so it is
				// downloaded with progress shown. Otherwise the stored file is installed directly.
				if(TextUtils.isEmpty(cachePath)){
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							showDownloadProgress();
						}
					});
				}else{
					PackageUtil.installLocalApk(this, cachePath);
				}
			}
		}else{
			String cachePath = UpgradeAndAuxiliaryLib.getInstance().findApkCache(this, mResponse);
			Logger.i("splashdebug", "cachePath:"+cachePath);
			if(TextUtils.isEmpty(cachePath)){
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						showDownloadProgress();
					}
				});
			}else{
				PackageUtil.installLocalApk(this, cachePath);
			}
		}
	}
	
	/**
	 * 下载apk，显示下载进度
	 */
	private void showDownloadProgress(){
		Logger.i("splashdebug", "showdownLoadProgress");
		// The download id is saved so onDestroy can stop the download.
		mId = UpgradeAndAuxiliaryLib.getInstance().download(this, mResponse, new UlibDownloadListener() {
			@Override
			public void onPublish(long current, long total) {
				mUpgradeLayout.setTotalProgress((int)total);
				mUpgradeLayout.setProgress((int)current);
			}
			
			@Override
			public void onFinish(final String path) {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						mUpgradeLayout.hideProgress();
					}
				});
				// A non-empty path starts the install with the application context and then
				// finishes the splash. An empty path counts as a failed download: a network error
				// is shown and the upgrade button comes back so the user can retry.
				if(!TextUtils.isEmpty(path)){
					PackageUtil.installLocalApk(SecurityApplication.getInstance(), path);
					finish();
				}else{
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							Toast.makeText(SplashActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
							mUpgradeLayout.hideProgress();
							mUpgradeLayout.showUpgradeBtn();
						}
					});
				}
			}
		});
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Runs whether or not a download was started.
		UpgradeAndAuxiliaryLib.getInstance().shutoff(mId);
		UpgradeAndAuxiliaryLib.getInstance().release(this);
	};
}
