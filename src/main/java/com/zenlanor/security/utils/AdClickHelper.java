/*
 * Turns an ad click into a destination. Store links go straight to the Play app. Any other link
 * opens an off-screen WebView and shows a wait dialog, and redirects are followed until one
 * becomes a store link, a download or a load error. onAdClick is the entry point. The
 * WebViewClient sends store links found mid-redirect back through launchGooglePlay, and download
 * responses go to the system DownloadManager. mOpenAdDlg is shared state: while it is non-null the
 * user is still waiting, and clearing it stops redirects being followed and skips the error
 * fallback.
 */
package com.zenlanor.security.utils;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenlanor.security.view.MyAlertDialog;
import com.dolphin.phone.clean.R;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Ad Click Helper 广告点击帮助类
 *
 */
public class AdClickHelper {

    private static final String TAG = "ad_click";

    /**
     * Package name given to the most recent onAdClick call; onReceivedError opens it in a store
     * page when the ad page fails to load.
     */
    private String myPkgName;

    /**Google Play's host*/
    private static final String GOOGLE_PLAY_HOST = "play.google.com";

    /**The host of the android market(which is the old version of google play store*/
    private static final String ANDROID_MARKET_HOST = "market.android.com";

    /**
     * Package of the Play Store app; launchGooglePlay pins store intents to its activity when it
     * is among the handlers.
     */
    private static final String GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending";

    /**
     * Scheme of market: URIs; any link with this scheme counts as a store link whatever its host.
     */
    private static final String GOOGLE_PLAY_SCHEMA = "market";

    /**
     * Wait dialog for non-store clicks; non-null only while a click is in progress, and reused by
     * later clicks of the same helper.
     */
    private MyAlertDialog mOpenAdDlg = null;

    private Context mContext;
    private WebView mAdClickWebView;

    /**
     * Holds a soft reference to every ad WebView created here, one per non-Play click. Each new
     * click stops and destroys the earlier ones and empties the set.
     */
    private static Set<SoftReference<WebView>> sWebViewRefSet = new HashSet<SoftReference<WebView>>();

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the creating
     * thread; create the helper on the UI thread. Message 0, posted 2000 ms after a store launch,
     * closes the wait dialog if one is still open.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch(msg.what){
                case 0:
                    Log.d(TAG, "time2");
                    if (mOpenAdDlg != null) {
                        mOpenAdDlg.cancel();
                        mOpenAdDlg = null;
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 初始化
     * @param context
     */
    public AdClickHelper(Context context) {

        mContext = context;
    }

    /**
     * 新建一个AdClickHelper
     *
     * @param context
     * @return
     */
    public static AdClickHelper newAdClickHelper(Context context) {

        return new AdClickHelper(context);
    }

    /**
     * Judge if the given link a Google Play link
     * @param link
     * @return
     */
    private static boolean isGooglePlayLink(String link) {

        // Matches on host or scheme alone: an https link on the Play host matches by host, and a
        // market: link matches by scheme. Any other host gives false, and null or empty input
        // gives false without parsing.
        boolean ret = false;
        if (TextUtils.isEmpty(link) == false) {
            Uri linkUri = Uri.parse(link);
            String scheme = linkUri.getScheme();
            String host = linkUri.getHost();
            if (GOOGLE_PLAY_HOST.equals(host) || ANDROID_MARKET_HOST.equals(host) || GOOGLE_PLAY_SCHEMA.equals(scheme)) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * 当广告被点击后调用
     *
     * @param url
     */
    public void onAdClick(String url, String myPkgName) {

        Log.d(TAG, "onAdClick:" + url);
        // Overwritten on every call, so the error fallback always uses the latest package name.
        this.myPkgName = myPkgName;

        // Store links skip the dialog and the WebView entirely.
        if (isGooglePlayLink(url)) {
            //gp链接
            launchGooglePlay(url);
        } else {
            // The dialog is built once and then reused. Outside touches cannot cancel it, so only
            // the button, the store timer or a load error closes it.
            if (mOpenAdDlg == null) {
                MyAlertDialog.Builder builder = new MyAlertDialog.Builder(mContext);
                builder.setTitle(mContext.getString(R.string.upgrade_dialog_adv_wait));
                View cView = LayoutInflater.from(mContext).inflate(R.layout.market_loading, null);

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the field is what makes shouldOverrideUrlLoading stop following
                        // redirects and onReceivedError skip its store fallback.
                        mOpenAdDlg.cancel();
                        mOpenAdDlg = null;
                    }
                });
                builder.setView(cView);
                mOpenAdDlg = builder.create();
                mOpenAdDlg.setCanceledOnTouchOutside(false);
            }
            mOpenAdDlg.show();

            // Each click gets a fresh WebView, and initAdClickWebView destroys the previous one,
            // which stops any redirect chain it was still following.
            initAdClickWebView();
            mAdClickWebView.loadUrl(url);
        }
    }

    private void initAdClickWebView() {

        // The set is static, so this destroys WebViews left from earlier clicks of every helper
        // instance. References already cleared by the garbage collector return null and are
        // skipped.
        for (SoftReference<WebView> ref : sWebViewRefSet) {
            WebView old = ref.get();
            if (old != null) {
                old.stopLoading();
                old.destroy();
            }
        }
        sWebViewRefSet.clear();
        mAdClickWebView = new WebView(mContext);
        sWebViewRefSet.add(new SoftReference<WebView>(mAdClickWebView));

        // JavaScript is enabled so that script-driven redirects run. Network images are blocked
        // because the page is never displayed.
        mAdClickWebView.getSettings().setJavaScriptEnabled(true);

        mAdClickWebView.getSettings().setBlockNetworkImage(true);
        mAdClickWebView.setDownloadListener(mAdClickDownloadListener);
        mAdClickWebView.setWebViewClient(mAdClickWebViewClient);
    }

    /**
     * Launch the google play app
     * @param uri
     */
    private void launchGooglePlay(String uri) {

        // NEW_TASK lets a non-Activity context start the store. The other flags keep the launch
        // out of recents and out of the back stack history.
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        
        PackageManager packageManager = mContext.getPackageManager();
        // If the Play Store app can handle the URI, the intent is pinned to its activity so no
        // chooser appears. Otherwise the intent stays implicit, and any handler, such as a browser
        // for an https Play link, may take it.
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(marketIntent, 0);
        for (ResolveInfo resolveInfo: resolveInfoList) {
            if (GOOGLE_PLAY_PACKAGE_NAME.equals(resolveInfo.activityInfo.packageName)) {
                marketIntent.setClassName(resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name);
                break;
            }
        }

        Log.d(TAG, "time0");
        // Whether the launch succeeds or not, message 0 goes to mHandler 2000 ms later and closes
        // any open wait dialog. This also covers store links reached from inside the WebView.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "time1");
                Message msg = mHandler.obtainMessage(0);
                msg.sendToTarget();
            }
        }, 2000);

        try {
            Log.d(TAG, "time3");
            // A failure here, for example no app handling market: links, shows a toast.
            mContext.startActivity(marketIntent);
            Log.d(TAG, "time4");
        } catch (Exception e) {
            ToastUtil.show(mContext, R.string.about_not_has_browser);
        }

        Uri packageUri = Uri.parse(uri);

        String id = packageUri.getQueryParameter("id");
        if (!TextUtils.isEmpty(id)) {
        }
    }

    /**
     * 启动下载管理器
     *
     * @param url
     */
    @SuppressLint("NewApi")
    private void launchDownloadManager(String url) {

        // Empty URLs are ignored. Otherwise the request is queued with DownloadManager defaults,
        // with no title or destination set.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        DownloadManager downloadManager = (DownloadManager) mContext
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        downloadManager.enqueue(request);
    }

    /**
     * Any response the WebView chooses to download instead of render is handed to
     * launchDownloadManager by URL.
     */
    private DownloadListener mAdClickDownloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            Log.d(TAG, "onDownloadStart:" + url);
            launchDownloadManager(url);
        }
    };

    private WebViewClient mAdClickWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true means the WebView never navigates by itself. Store links go to
            // launchGooglePlay, and other URLs are loaded by hand only while the dialog is still
            // showing, so cancelling breaks the redirect chain.
            Log.d(TAG, "shouldOverrideUrlLoading:" + url);
            if (isGooglePlayLink(url)) {
                launchGooglePlay(url);
            } else {
                if (mOpenAdDlg != null) {
                    view.loadUrl(url);
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "onPageFinished:" + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Acts only while the user is still waiting. It closes the dialog, then opens
            // myPkgName in the Play Store when isGPAvailable is true, and otherwise in the
            // alternative store through openMoboGenine.
            if (mOpenAdDlg != null) {
                mOpenAdDlg.dismiss();
                mOpenAdDlg = null;
                if (AppUtil.isGPAvailable(mContext)) {
                    AppUtil.openGooglePlay(mContext, myPkgName);
                } else {
                    AppUtil.openMoboGenine(mContext, myPkgName);
                }
            } else {
                Log.d(TAG, "shouldOverrideUrlLoading  get was cancal");
            }
            Log.d(TAG, "onReceivedError:" + failingUrl + " " + errorCode + " " + description);
        }
    };
}
