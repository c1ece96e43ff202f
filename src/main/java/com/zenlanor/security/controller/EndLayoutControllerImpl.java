/*
 * Drives the result screen shown after a junk clean. show() reports scan analytics, binds the
 * views and starts a chain of animations in which each stage begins when the previous one ends.
 * The chain finishes by sliding up a drawer list of recommended apps and possibly queuing a rating
 * dialog. Tapping a drawer item opens a store, a download or an ad link. For ad links a wait
 * dialog, an off-screen WebView and a delayed handler message compete, and whichever of store
 * redirect, page error or timeout comes first closes the dialog. onDestroy cancels pending
 * messages and releases the dialog, WebView, adapter and arm animation; show() must run before the
 * drawer callbacks and doItemClick, since they use views it looks up.
 */
package com.zenlanor.security.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.monetization.cyads.CyAds;
import com.zenlanor.monetization.cyads.entity.NativeAppWallAdsEntity;
import com.zenlanor.security.adapter.AppRecommandAdapter;
import com.zenlanor.security.analytics.EAEngineFatory;
import com.zenlanor.security.animation.AnimationManager;
import com.zenlanor.security.bitmaploader.BitmapLoader;
import com.zenlanor.security.junk.CleanedInfoManager;
import com.zenlanor.security.junk.JunkCleaner;
import com.zenlanor.security.utils.AppUtil;
import com.zenlanor.security.utils.DialogUtil;
import com.zenlanor.security.utils.ManifestUtil;
import com.zenlanor.security.utils.RandomUtil;
import com.zenlanor.security.utils.ShareUtils;
import com.zenlanor.security.utils.SharedPreferenceUtil;
import com.zenlanor.security.utils.SizeUtil;
import com.zenlanor.security.utils.Utils;
import com.zenlanor.security.view.DrawerListView;
import com.zenlanor.security.view.MyAlertDialog;
import com.zenlanor.security.view.PercentTextView;
import com.zenlanor.security.view.RecommendSrcHolder;
import com.zenlanor.security.view.TouchbackButton;
import com.zenlanor.security.view.TransAnimImageButton;
import com.dolphin.phone.clean.R;
import com.flurry.android.FlurryAgent;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds every view reference as a field because the animation callbacks, drawer listeners and
 * handler reach them long after show() returns.
 */
public class EndLayoutControllerImpl implements EndLayoutController {

    private Context mContext;
    private View mRootView;
    private ActivityLifeCircleHelper mActivityLifeCircleHelper;
    private EndLayoutControllerHelper mHelper;
    private TouchbackButton ib_btn_share;
    private DrawerListView mDrawerListView;
    private TransAnimImageButton mArrowBtn;
    private ReportController mReportController;
    private PercentTextView tv_add_up_size;
    private TextView tv_add_up_unit;
    private ImageView iv_people_arm;
    private TextView tv_this_time_size;
    private View mDrawerNullView;
    /**
     * Wait dialog for ad clicks, built lazily on the first paid click. Every path that dismisses
     * it also sets it to null, so a later click builds a fresh one.
     */
    private MyAlertDialog mOpenAdDlg = null;
    /**
     * Off-screen WebView that follows an ad's tracking redirects; it is created on the first
     * non-store ad URL, reused afterwards and destroyed in onDestroy.
     */
    private WebView mWebView;
    /**
     * Assigned in fillListView; its item indices are one less than list positions because of the
     * header view.
     */
    private AppRecommandAdapter recommandAdapter;

    /**
     * The two message codes the handler switches on: one shows the rating dialog, the other is the
     * fallback after an ad redirect takes too long.
     */
    private static final int MSG_SHOW_LIKE_US_DIALOG = 1174;
    private static final int MSG_MARKET_REDIRECT_TIMEOUT = 1175;

    /**
     * Built during field initialisation, so it binds to the looper of the thread that constructs
     * the controller. It keeps only a weak reference, so a pending delayed message does not keep
     * the controller alive.
     */
    private MsgHandler mMsgHander = new MsgHandler(this);

    /**
     * Only stores its arguments; no view is looked up until show().
     */
    public EndLayoutControllerImpl(Context context, View rootView, EndLayoutControllerHelper helper,
                                   ActivityLifeCircleHelper activityLifeCircleHelper) {
        mRootView = rootView;
        mContext = context;
        mHelper = helper;
        mActivityLifeCircleHelper = activityLifeCircleHelper;
    }

    /**
     * Runs the analytics reports first, then binds views, and only then starts the result
     * animation, whose final stage needs the drawer list and share button already found.
     */
    @Override
    public void show() {

        // free bitmap cache
        BitmapLoader.getInstance().clearCacheBitmap();

        // report end life time
        reportScanEndLifeTime(System.currentTimeMillis() - mHelper.getScanEndTime());
        // report trash categroy
        if (mHelper.getTotalSize() > 0) {
            reportCategroy();
        }

        // init view
        mRootView.setVisibility(View.VISIBLE);

        mDrawerListView = (DrawerListView) mRootView.findViewById(R.id.lv_drawer);
        ib_btn_share = (TouchbackButton) mRootView.findViewById(R.id.ib_btn_share);
        tv_add_up_size = (PercentTextView) mRootView.findViewById(R.id.tv_add_up_size);
        tv_add_up_unit = (TextView) mRootView.findViewById(R.id.tv_add_up_unit);

        // The last two characters of the formatted cumulative size are taken as the unit and the
        // rest as the number; for a formatted value like "12.34MB" the unit is "MB" and the number
        // "12.34".
        String formatSize = SizeUtil.formatSize(CleanedInfoManager
                .getInstance().getTotalCleanedSize(), 2);
        String unit = formatSize.substring(formatSize.length() - 2, formatSize.length());
        tv_add_up_unit.setText(unit);

        String size = formatSize.substring(0, formatSize.length() - 2);
        // With nothing ever cleaned the number is forced to "0.00", whatever the formatter
        // produced.
        if (CleanedInfoManager.getInstance().getTotalCleanedSize() == 0) {
            size = "0.00";
        }

        // Fixes the number view's width from the final size string up front, the value the
        // counting animation ends on.
        int textViewDp = (int) Utils.getTextViewDp(mContext, tv_add_up_size, size);
        ViewGroup.LayoutParams layoutParams = tv_add_up_size.getLayoutParams();
        layoutParams.width = textViewDp;
        tv_add_up_size.setLayoutParams(layoutParams);

        // The drawer list and the share button only appear at the end of this animation chain,
        // through startDrawListViewAnim.
        showResultAnim(mHelper.getTotalSize(), mRootView);

        ib_btn_share.setOnClickListener(new TouchbackButton.TouchBtnClickListener() {
            @Override
            public void onClick(View v) {
                // disable when drawer listview is open.
                if (mDrawerListView != null
                        && (mDrawerListView.isOpened() || mDrawerListView.isFling())) {
                    return;
                }

                ShareUtils.shareMsg(mContext, "Share", "Share",
                        mContext.getString(R.string.share_src), null);
                EAEngineFatory.getInstance().getEAEngine(4)
                        .sendEventAnalysics("ui_action", "action_share", null, 1);
            }
        });

        tv_this_time_size = (TextView) mRootView.findViewById(R.id.tv_this_time_size);
        // This line shows only the current run's size, while tv_add_up_size shows the cumulative
        // total from CleanedInfoManager.
        if (mHelper.getTotalSize() > 0) {
            tv_this_time_size.setText(mContext.getString(R.string.this_time_cleaned_result,
                    SizeUtil.formatSize(mHelper.getTotalSize(), 2)));
        } else {
            tv_this_time_size.setText(mContext.getString(R.string.gc_result_no_junk));
        }

        // clicking the header toggles the drawer
        View headView = View.inflate(mContext, R.layout.list_item_recommand_adapter_header, null);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerListView != null) {
                    if (mDrawerListView.isOpened()) {
                        mDrawerListView.animClose();
                    } else {
                        mDrawerListView.animOpen();
                    }
                }
            }
        });
        // The header occupies list position 0, which is why the item click listener subtracts one
        // before asking the adapter.
        mDrawerListView.addHeaderView(headView);

        fillListView(mDrawerListView);

        mArrowBtn = (TransAnimImageButton) mRootView.findViewById(R.id.adapter_ib_arrow);
        if (mArrowBtn != null) {
            mArrowBtn.startTransAnim();
        }

        mDrawerNullView = mRootView.findViewById(R.id.null_view);

        // The slide analytics event is sent only once per install, guarded by a preference flag
        // that is set right after sending; opening also hides the arrow hint and the null view and
        // animates the share button away.
        mDrawerListView.setOnDrawerOpenListener(new DrawerListView.OnDrawerOpenListener() {

            @Override
            public void onDrawerOpened() {
                if (!mActivityLifeCircleHelper.checkActivityIsLive()) {
                    return;
                }

                // post one time
                if (!SharedPreferenceUtil.hasStatOpenDrawer()) {
                    EAEngineFatory.getInstance().getEAEngine(4)
                            .sendEventAnalysics("ui_action", "action_slide", null, 1);
                    SharedPreferenceUtil.setStatDrawerFlag(true);
                }

                if (mArrowBtn != null) {
                    mArrowBtn.stopAnim();
                    mArrowBtn.setVisibility(View.GONE);
                }

                if (mDrawerNullView != null) {
                    mDrawerNullView.setVisibility(View.GONE);
                }

                AnimationManager.removeBtnAnimation(ib_btn_share, 300);
            }
        });

        // Reverses what the open listener did: share button, null view and arrow reappear, and the
        // arrow animation restarts.
        mDrawerListView.setOnDrawerCloseListener(new DrawerListView.OnDrawerCloseListener() {

            @Override
            public void onDrawerClosed() {
                if (!mActivityLifeCircleHelper.checkActivityIsLive()) {
                    return;
                }

                ib_btn_share.setVisibility(View.VISIBLE);

                mDrawerNullView.setVisibility(View.VISIBLE);

                AnimationManager.addBtnAnimation(ib_btn_share, 400, null);
                mArrowBtn.setVisibility(View.VISIBLE);
                mArrowBtn.startTransAnim();
            }
        });

        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header and is skipped; for a tap on position 3 the adapter
                // item at index 2 is passed.
                if (position != 0) {
                    doItemClick(position, recommandAdapter.getItem(position - 1));
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        // Stops the arm rotation started at the end of the animation chain.
        if (iv_people_arm != null) {
            iv_people_arm.clearAnimation();
        }

        if (recommandAdapter != null) {
            recommandAdapter.recycle();
        }

        // Drops the pending redirect timeout and like-us message, closes the wait dialog and
        // releases the off-screen WebView with the screen.
        mMsgHander.removeCallbacksAndMessages(null);
        if (mOpenAdDlg != null) {
            mOpenAdDlg.dismiss();
            mOpenAdDlg = null;
        }
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * Returns true only when an open drawer was closed, letting the caller treat the event as
     * handled; otherwise it does nothing and returns false.
     */
    @Override
    public boolean closeDrawList() {
        if (mDrawerListView != null && mDrawerListView.isOpened()) {
            mDrawerListView.animClose();
            return true;
        }

        return false;
    }

    /**
     * Sends the helper's per-category counts, turned into strings, keyed by category name; show()
     * calls it only when the run found junk.
     */
    private void reportCategroy() {
        //report categroy
        Map<String, String> reportMap = new HashMap<String, String>();
        reportMap.put("MEMORY_BOOST", "" + mHelper.getCategoryCount(JunkCleaner.MEMORY_BOOST));
        reportMap.put("JUNK_FILES", "" + mHelper.getCategoryCount(JunkCleaner.JUNK_FILES));
        reportMap.put("USELESS_APK", "" + mHelper.getCategoryCount(JunkCleaner.USELESS_APK));
        reportMap.put("UNISTALL_RESIDUAL", "" + mHelper.getCategoryCount(JunkCleaner.UNISTALL_RESIDUAL));
        reportMap.put("AD_JUNK", "" + mHelper.getCategoryCount(JunkCleaner.AD_JUNK));
        getReportController().reportCategroy(reportMap);
    }

    private void reportScanEndLifeTime(long time) {
        getReportController().reportScanEndLifeTime(time);
    }

    /**
     * Builds the adapter list. Ads are deduplicated by package name, keeping the first entry met
     * in the map's key order, then sorted by their position field. Local recommendations fill the
     * list up to six entries.
     */
    private void fillListView(ListView dataView) {
        Map<Integer, NativeAppWallAdsEntity> adMap = new HashMap<Integer, NativeAppWallAdsEntity>();
        //filter the same item
        List<NativeAppWallAdsEntity> allAds = new ArrayList<NativeAppWallAdsEntity>();
        List<String> pkgs = new ArrayList<String>();

        for (Integer i : adMap.keySet()) {
            //only add packages not seen yet
            if (pkgs.contains(adMap.get(i).getPackageName()) == false) {
                allAds.add(adMap.get(i));
                pkgs.add(adMap.get(i).getPackageName());
            }
        }

        //sort it
        Collections.sort(allAds, new Comparator<NativeAppWallAdsEntity>() {
            @Override
            public int compare(NativeAppWallAdsEntity lhs, NativeAppWallAdsEntity rhs) {
                // Orders ascending by getPosition(); equal positions never return 0 and simply
                // keep one of the two orders.
                return (lhs.getPosition() < rhs.getPosition() ? -1 : 1);
            }
        });

        // fill up to 6 items with local recommendations
        final int NEEDED_ITEMS = 6;
        // Only the shortfall is filled; for example, with 4 ads in the map, 2 local apps are
        // added.
        if (adMap.size() < NEEDED_ITEMS) {
            allAds.addAll(
                    RandomUtil.selectRecommandApps(
                            RecommendSrcHolder.getInstance().IncRef().apps,
                            NEEDED_ITEMS - adMap.size(),
                            false));
        }

        recommandAdapter = new AppRecommandAdapter(allAds, mContext);
        dataView.setAdapter(recommandAdapter);

    }

    /**
     * Runs the result animation as nested listeners: scale out the whole image, move the figure
     * out, swap its picture and move it back in, rotate the arm, fade the text block, then count
     * up the total. Each stage checks that the activity is still alive before starting the next,
     * so a closing screen stops the chain partway.
     */
    private void showResultAnim(final long totalSize, final View endViewGroup) {
        if (!mActivityLifeCircleHelper.checkActivityIsLive()) {
            return;
        }

        final ImageView iv_result_all = (ImageView) endViewGroup.findViewById(R.id.iv_result_all);
        final View bg2 = endViewGroup.findViewById(R.id.iv_circle_bg_2);
        final ImageView iv_result = (ImageView) endViewGroup.findViewById(R.id.iv_result_pic);
        final View bg1 = endViewGroup.findViewById(R.id.iv_layer_bg_1);
        iv_people_arm = (ImageView) endViewGroup.findViewById(R.id.iv_people_arm);

        Animation am_scale = AnimationUtils.loadAnimation(mContext, R.anim.scan_over_am_clean);
        iv_result_all.startAnimation(am_scale);
        am_scale.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // These visibility changes happen before the liveness check, so the views reach
                // their post-animation state even when the chain stops here.
                iv_result_all.setVisibility(View.GONE);
                bg2.setVisibility(View.VISIBLE);
                bg1.setVisibility(View.VISIBLE);
                iv_result.setVisibility(View.VISIBLE);
                if (!mActivityLifeCircleHelper.checkActivityIsLive()) {
                    return;
                }

                Animation moveOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.move_out_anim);
                iv_result.startAnimation(moveOutAnim);
                moveOutAnim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        iv_result.clearAnimation();
                        // The whole figure is swapped in after the move-out, and a tap on it only
                        // sends an analytics event.
                        iv_result.setImageResource(R.drawable.result_people_all);
                        iv_result.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                EAEngineFatory.getInstance().getEAEngine(4)
                                        .sendEventAnalysics("ui_action", "action_cartoon", null, 1);
                            }
                        });
                        if (!mActivityLifeCircleHelper.checkActivityIsLive()) {
                            return;
                        }
                        Animation moveOutInAnim = AnimationUtils.loadAnimation(mContext, R.anim.move_out_in);
                        iv_result.startAnimation(moveOutInAnim);
                        moveOutInAnim.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The body picture replaces the whole figure so the separate arm
                                // view can rotate on top of it.
                                iv_result.setImageResource(R.drawable.result_people_body);

                                iv_people_arm.setVisibility(View.VISIBLE);
                                iv_people_arm.clearAnimation();
                                if (!mActivityLifeCircleHelper.checkActivityIsLive()) {
                                    return;
                                }
                                Animation rotateAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_arm_anim);
                                iv_people_arm.startAnimation(rotateAnim);

                                if (!mActivityLifeCircleHelper.checkActivityIsLive()) {
                                    return;
                                }
                                // start double text size anim
                                Animation alphaLayout = AnimationUtils.loadAnimation(mContext, R.anim.text_size_alpha);
                                endViewGroup.findViewById(R.id.ll_alpha_anim_view).startAnimation(alphaLayout);
                                alphaLayout.setAnimationListener(new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        String formatSize = SizeUtil.formatSize(CleanedInfoManager
                                                .getInstance().getTotalCleanedSize(), 2);
                                        // Recomputed here instead of reused from show(), so the
                                        // count ends at the cumulative total as it stands when
                                        // this stage ends.
                                        String size = formatSize.substring(0, formatSize.length() - 2);

                                        if (!mActivityLifeCircleHelper.checkActivityIsLive()) {
                                            return;
                                        }

                                        Animation alphaAnim = AnimationUtils.loadAnimation(mContext, R.anim.text_size_alpha);
                                        tv_add_up_unit.startAnimation(alphaAnim);

                                        // A formatted size containing "<" cannot be parsed as a
                                        // float, so it is shown as text and the drawer starts at
                                        // once. Otherwise changeValue animates the number and the
                                        // drawer starts when that animator ends.
                                        if (size != null && size.contains("<")) {
                                            tv_add_up_size.setText(size);
                                            // start drawer listview anim
                                            startDrawListViewAnim(totalSize);
                                        } else {
                                            tv_add_up_size.changeValue(Float.parseFloat(size), new Animator.AnimatorListener() {

                                                @Override
                                                public void onAnimationStart(Animator arg0) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator arg0) {

                                                }

                                                @Override
                                                public void onAnimationEnd(Animator arg0) {
                                                    // start drawer listview anim
                                                    startDrawListViewAnim(totalSize);
                                                }

                                                @Override
                                                public void onAnimationCancel(Animator arg0) {

                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Slides the drawer from fully below its own top (translationY equal to its height) up by the
     * heights of its first two children, so only those peek out. For a 800 px list with children
     * of 60 px and 90 px it moves from 800 to 650 in 250 ms.
     */
    private void startDrawListViewAnim(final long totalSize) {
        if (!mActivityLifeCircleHelper.checkActivityIsLive() || mDrawerListView == null) {
            return;
        }

        mDrawerListView.setVisibility(View.VISIBLE);
        float height = mDrawerListView.getHeight();
        float headerHeight = mDrawerListView.getChildAt(0).getHeight();
        float recommendTitleHeight = mDrawerListView.getChildAt(1).getHeight();
        float start = height;
        float end = height - headerHeight - recommendTitleHeight;
        ObjectAnimator translate = ObjectAnimator.ofFloat(mDrawerListView, "translationY", new float[]{start, end});
        translate.setDuration(250);
        translate.start();
        translate.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {

                AnimationManager.addBtnAnimation(ib_btn_share, 500, null);
                ib_btn_share.setVisibility(View.VISIBLE);

                // Half a second after the slide ends, either records a size tier on the first scan
                // that found junk or asks whether the rating dialog is due.
                ib_btn_share.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // 1073741824 is 2^30, so tiers use whole GiB by integer division; 6.5 GiB
                        // gives 6 and sets only the 5G flag, and under 1 GiB no flag is set. The
                        // first-scan path sets no dialog message itself.
                        if (totalSize > 0 && SharedPreferenceUtil.isFirstScan()) {
                            SharedPreferenceUtil.setFirstScan(false);
                            if (totalSize / 1073741824L >= 10) {
                                SharedPreferenceUtil.updateShowLikeUsCleanJunk10G(true);
                            } else if (totalSize / 1073741824L >= 5) {
                                SharedPreferenceUtil.updateShowLikeUsCleanJunk5G(true);
                            } else if (totalSize / 1073741824L >= 1) {
                                SharedPreferenceUtil.updateShowLikeUsCleanJunk1G(true);
                            }
                        } else if (Utils.isShowLikeUsDialog(CleanedInfoManager.getInstance().getTotalCleanedSize())) {
                            mMsgHander.sendEmptyMessage(MSG_SHOW_LIKE_US_DIALOG);
                        }
                    }
                }, 500);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
    }

    /**
     * Returns at once for a null entry. The reported index is the list position minus one while
     * the drawer is closed and the raw position while it is open, so the same row reports
     * different indices in the two states.
     */
    public void doItemClick(int position, NativeAppWallAdsEntity moreAd) {
        if (moreAd == null) {
            return;
        }

        int i = 0;
        if (!mDrawerListView.isOpened()) {
            i = position - 1;
        } else {
            i = position;
        }

        Map<String, String> reportMap = new HashMap<String, String>();
        // The event value joins index and package, for example "2_" followed by the package name.
        reportMap.put("recommend_app", i + "_" + moreAd.getPackageName());
        FlurryAgent.logEvent("action_recmd_", reportMap);
        // Every click id other than "0" and "-1" is passed to CyAds as an ad click before any
        // navigation.
        if (!moreAd.getClickId().equalsIgnoreCase("0") && !moreAd.getClickId().equalsIgnoreCase("-1")) {
            CyAds.getInstance().handleNativeAdsClick(moreAd);
        }
        int channelId = ManifestUtil.getChannelID(mContext);
        String pkg = moreAd.getPackageName();
        // For id "-1" with a non-empty URL, the URL is appended to the package string, and that
        // combined string is what the store is opened with.
        if (moreAd.getClickId().equalsIgnoreCase("-1") && !TextUtils.isEmpty(moreAd.getUrl())) {
            pkg += moreAd.getUrl();
        }
        // Channel 2001 bypasses the ad flow entirely: Mobo when available, otherwise a market
        // intent, with a toast if no activity can handle it.
        if (channelId == 2001) {
            if (AppUtil.isMoboAvailable(mContext)) {
                AppUtil.openMoboGenine(mContext, pkg);
            } else {
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
                try {
                    mContext.startActivity(it);
                } catch (Exception e) {
                    Toast.makeText(mContext, R.string.about_not_has_browser, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Ad clicks show the wait dialog, queue the timeout carrying the package name and then
            // follow the tracking URL; other entries go straight to Google Play, a direct
            // download, or Mobo when the URL is empty.
            if (!moreAd.getClickId().equalsIgnoreCase("0") && !moreAd.getClickId().equalsIgnoreCase("-1")) {
                if (mOpenAdDlg == null) {
                    MyAlertDialog.Builder cBuilder = new MyAlertDialog.Builder(mContext);
                    cBuilder.setTitle(mContext.getString(R.string.upgrade_dialog_adv_wait));
                    LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                    View loadingView = layoutInflater.inflate(R.layout.market_loading, null);
                    cBuilder.setNegativeButton(R.string.cancel, null);
                    cBuilder.setView(loadingView);
                    mOpenAdDlg = cBuilder.show();
                }

                // Shown again even when just built, since an existing dialog may have been hidden
                // earlier.
                mOpenAdDlg.show();

                Message msg = Message.obtain();
                msg.what = MSG_MARKET_REDIRECT_TIMEOUT;
                msg.obj = moreAd.getPackageName();
                // Fires 8000 ms later unless a store was opened or the ad page failed first. It
                // dismisses the dialog and opens the package in a store.
                mMsgHander.sendMessageDelayed(msg, 8 * 1000);

                trackAdsUrl(mContext, moreAd.getUrl(), moreAd);
            } else {
                if (AppUtil.isGPAvailable(mContext)) {
                    AppUtil.openGooglePlay(mContext, pkg);
                } else {
                    String downloadURL = moreAd.getUrl();
                    if (downloadURL.isEmpty()) {
                        AppUtil.openMoboGenine(mContext, pkg);
                    } else {
                        AppUtil.downloadFromURL(mContext, downloadURL);
                    }
                }
            }
        }
    }

    private void trackAdsUrl(final Context ctx, final String surl, final NativeAppWallAdsEntity app) {
        if (surl.startsWith("market://") || surl.contains("http://play.google.com") || surl.contains("https://play.google.com")) {
            openMarket(surl, app);
        } else {
            if (mWebView == null) {
                mWebView = new WebView(ctx);
            }
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setSupportZoom(false);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setJavaScriptEnabled(true);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Once the activity is gone, redirects get default handling, so the store is
                    // not opened for a dead screen.
                    if (!mActivityLifeCircleHelper.checkActivityIsLive()) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }

                    // The first redirect to a store URL ends the wait. The dialog is closed, and
                    // openMarket also drops the timeout, so the timeout cannot open a second store
                    // page.
                    if ((url.startsWith("market://") || url.contains("http://play.google.com") || url.contains("https://play.google.com")) &&
                            mActivityLifeCircleHelper.checkActivityIsLive()) {
                        if (mOpenAdDlg != null) {
                            mOpenAdDlg.dismiss();
                            mOpenAdDlg = null;
                        }
                        openMarket(url, app);
                        return true;
                    } else {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }

                // A load error cancels the timeout and closes the dialog, then opens the package
                // by name in Google Play, or in Mobo when Play is absent.
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    mMsgHander.removeMessages(MSG_MARKET_REDIRECT_TIMEOUT);
                    if (mOpenAdDlg != null && mOpenAdDlg.isShowing()) {
                        mOpenAdDlg.dismiss();
                        mOpenAdDlg = null;
                    }

                    if (AppUtil.isGPAvailable(mContext)) {
                        AppUtil.openGooglePlay(mContext, app.getPackageName());
                    } else {
                        AppUtil.openMoboGenine(mContext, app.getPackageName());
                    }
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            });
            mWebView.loadUrl(surl);
            AppUtil.openBrower(ctx, surl);
        }
    }

    /**
     * Does nothing for non-store URLs. Google Play is opened with the URL itself, while the Mobo
     * fallback uses only the package name.
     */
    private void openMarket(String url, NativeAppWallAdsEntity moreAd) {
        if (url.startsWith("market://") || url.contains("http://play.google.com") || url.contains("https://play.google.com")) {
            // The store opens now, so the wait dialog and the redirect timeout are done with.
            mMsgHander.removeMessages(MSG_MARKET_REDIRECT_TIMEOUT);
            if (mOpenAdDlg != null) {
                mOpenAdDlg.dismiss();
                mOpenAdDlg = null;
            }
            if (AppUtil.isGPAvailable(mContext)) {
                AppUtil.openGooglePlay(mContext, Uri.parse(url));
            } else {
                AppUtil.openMoboGenine(mContext, moreAd.getPackageName());
            }
        }
    }

    /**
     * Static so that it holds no implicit reference to the controller; once the weak reference is
     * cleared, queued messages are dropped.
     */
    private static class MsgHandler extends Handler {
        private WeakReference<EndLayoutControllerImpl> mWeakReference;

        public MsgHandler(EndLayoutControllerImpl controller) {
            this.mWeakReference = new WeakReference<EndLayoutControllerImpl>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            EndLayoutControllerImpl endLayoutController = mWeakReference.get();
            if (endLayoutController == null) {
                return;
            }

            switch (msg.what) {
                case MSG_SHOW_LIKE_US_DIALOG:
                    if (endLayoutController.mActivityLifeCircleHelper.checkActivityIsLive()) {
                        DialogUtil.showLikeUsDialog(endLayoutController.mContext);
                    }
                    break;

                // Fires only if neither a store redirect nor a page error came first. It closes
                // the dialog and opens the package carried in msg.obj; a missing or empty package
                // leaves only the dismissal.
                case MSG_MARKET_REDIRECT_TIMEOUT:
                    if (!endLayoutController.mActivityLifeCircleHelper.checkActivityIsLive()) {
                        return;
                    }

                    if (endLayoutController.mOpenAdDlg != null) {
                        endLayoutController.mOpenAdDlg.dismiss();
                        endLayoutController.mOpenAdDlg = null;
                    }

                    if (msg.obj != null && msg.obj instanceof String) {
                        String pkgName = (String) msg.obj;
                        if (!TextUtils.isEmpty(pkgName)) {
                            if (AppUtil.isGPAvailable(endLayoutController.mContext)) {
                                AppUtil.openGooglePlay(endLayoutController.mContext, pkgName);
                            } else {
                                AppUtil.openMoboGenine(endLayoutController.mContext, pkgName);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Created lazily on first use and then reused for every report.
     */
    public ReportController getReportController() {
        if (mReportController == null) {
            mReportController = new ReportControllerImpl();
        }

        return mReportController;
    }

    /**
     * Supplies the current scan's results. getCategoryCount is keyed by JunkCleaner constants,
     * getTotalSize is in bytes (split into GiB tiers above), and getScanEndTime is a
     * System.currentTimeMillis()-style timestamp.
     */
    public interface EndLayoutControllerHelper {
        public int getCategoryCount(int type);

        public long getTotalSize();

        public long getScanEndTime();
    }

}
