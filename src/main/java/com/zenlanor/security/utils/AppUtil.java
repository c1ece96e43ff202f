/*
 * Static helpers around PackageManager and intents. They look up installed packages (installed,
 * system, stopped, label, APK path, version name) and launch Settings screens, store pages, a
 * browser, a social page, the APK installer and a download service. Many lookups use
 * SecurityApplication.getInstance() as their context instead of an argument, so the application
 * object must already exist. Failures are mostly absorbed: lookups return false, null or their
 * input, and store and page launches fall back to a web URL or a toast.
 */
package com.zenlanor.security.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenlanor.security.SecurityApplication;
import com.dolphin.phone.clean.R;

import java.io.File;
import java.util.List;

public class AppUtil {

    private static final String ABOUT_FACEBOOK_URL = "https://www.facebook.com/examplepage";
    private static final String MOBVISTA_H5ENTRY_URL = "http://www.rayjump.com/?s=YOUR_SECRET&appId=YOUR_APP_ID ";

    private static final String SCHEME = "package";

    /**
     * Same bit as ApplicationInfo.FLAG_STOPPED (1 << 21 = 2097152); isPkgStopped masks
     * ApplicationInfo.flags with it.
     */
    final static int FLAG_STOPPED = 1 << 21;
        
     /**
     * 调用系统InstalledAppDetails界面所需的Extra名称(用于Android 2.1及之前版本)
     */
    private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
    /**
     * 调用系统InstalledAppDetails界面所需的Extra名称(用于Android 2.2)
     */
    private static final String APP_PKG_NAME_22 = "pkg";
    /**
     * InstalledAppDetails所在包名
     */
    private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
    /**
     * InstalledAppDetails类名
     */
    private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
    private static final String ACTION_APPLICATION_DETAILS_SETTINGS_23 = "android.settings.APPLICATION_DETAILS_SETTINGS";

    public static Intent getPackageDetailsIntent(String packageName){
        // Picks the intent form by API level. If Build.VERSION.SDK fails to parse, the level stays
        // 0 and the oldest form is used. Level 9 and up gets the details action with a package:
        // URI, level 8 targets InstalledAppDetails with the "pkg" extra, and lower levels use the
        // older extra name. No launch flags are added.
        final Intent intent = new Intent();
        int apiLevel = 0;
        try{
            apiLevel = Integer.parseInt(Build.VERSION.SDK);
        }catch(Exception e){}
        if(apiLevel >= Build.VERSION_CODES.GINGERBREAD){
            intent.setAction(ACTION_APPLICATION_DETAILS_SETTINGS_23);
            final Uri uri = Uri.fromParts(SCHEME, packageName, null);
            intent.setData(uri);
        }else{
            final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? APP_PKG_NAME_22 : APP_PKG_NAME_21);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName(APP_DETAILS_PACKAGE_NAME,APP_DETAILS_CLASS_NAME);
            intent.putExtra(appPkgName, packageName);
        }
        return intent;
    }

    public static boolean isSystemApp(String pkgName){
        Context ctx= SecurityApplication.getInstance();
        PackageManager pm = ctx.getPackageManager();
        try {
            ApplicationInfo app = pm.getApplicationInfo(pkgName, 0);
            // FLAG_SYSTEM is bit 0 (value 1), so comparing the masked flags to 1 tests exactly
            // that bit. An unknown package or any exception gives false.
            return( (app.flags&ApplicationInfo.FLAG_SYSTEM)==1);
        } catch (Exception e) {
            return false;
        }
    }
    
    public static boolean isAppInstalled(String pkg){
        // Null or empty names give false without a lookup.
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        boolean ret = true;
        Context ctx= SecurityApplication.getInstance();
        try {
            // getPackageGids() throws if the package is not found
            ctx.getPackageManager().getPackageGids(pkg);
        } catch (Exception e) {
            ret = false;
        } 
        return ret;
    }
    
    public static String getPkgPath(String pkg){
        // Returns the APK path from sourceDir, or null when the package is not installed.
        Context ctx = SecurityApplication.getInstance();
        String file = null;
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(pkg, 0);
            file = info.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return file;
    }
    
    public static String getLabelByPkgName(String pkgName) {
        // A process name such as "app:remote" is cut at the first colon to "app" before the
        // lookup. An unknown package, an empty label or any exception returns the name trimmed so
        // far; null input throws inside the try and returns null.
        Context ctx= SecurityApplication.getInstance();
        PackageManager pm = ctx.getPackageManager();
        String name = "";
        
        try {
            int colonIndex = pkgName.indexOf(":");
            if(colonIndex != -1){
                pkgName = pkgName.substring(0, colonIndex);
            }
            ApplicationInfo app = pm.getApplicationInfo(pkgName,
                    PackageManager.GET_META_DATA);
            name = pm.getApplicationLabel(app).toString();
            if (TextUtils.isEmpty(name)) return pkgName;
            return name;
        } catch (Exception e) {
            return pkgName;
        }
    }
    
    public static void startNetworkSettting(Context context){
        // When PhoneModelUtils.isMiui() is true and the API level is at least 14, the general
        // Settings screen opens; otherwise the wireless settings screen opens. NEW_TASK allows a
        // non-Activity context, and a launch failure is not caught.
        if (PhoneModelUtils.isMiui() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
    
    /** 
     * check GooglePlay is an available market 
     * @param ctx
     * @return
     */
    public static boolean isGPAvailable(Context ctx) {
        // Play counts as available only if the store package is installed and both Google services
        // packages checked below exist with FLAG_SYSTEM set. If either is missing or
        // user-installed, the result is false.
        boolean availabilityFlag = false;
        if (isAppInstalled("com.android.vending")) {
            // is market
            PackageInfo info = getPackageInfo(ctx, "com.google.android.gsf");
            if (info != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                info = getPackageInfo(ctx, "com.google.android.gsf.login");
                if (info != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                    availabilityFlag = true;
                }
            }
        }
        return availabilityFlag;
    }
 
    public static boolean isGPlusAvailable(Context ctx){
        return isAppInstalled("com.google.android.apps.plus");
    }
    
    public static boolean isFBAvailable(Context ctx){
        return isAppInstalled("com.facebook.katana");
    }
    
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        // Returns null for a null context, an empty name or a package that cannot be found;
        // GET_GIDS also fills in the gids field.
        PackageInfo packageInfo = null;
        if (null == context || TextUtils.isEmpty(packageName)) {
            return packageInfo;
        }
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_GIDS);
        } catch (Exception e) {
        }
        return packageInfo;
    }
    
    
    public static void installPkg(String path){
        // Opens the system installer on a file: URI with the APK MIME type. It starts from the
        // application context, which is why NEW_TASK is set.
        File file = new File(path);
        Intent intent=new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
        SecurityApplication.getInstance().startActivity(intent);
    }
    
    public static boolean isPkgStopped(Context context, String packageName) {
        // Reads the stopped flag only on API 12 and up; lower levels and unknown packages give
        // false.
        boolean result = false;
        if (Build.VERSION_CODES.HONEYCOMB_MR1 <= Build.VERSION.SDK_INT) {
            try {
                ApplicationInfo info = context.getApplicationContext().getPackageManager()
                        .getApplicationInfo(packageName, 0);
                if ((info.flags & FLAG_STOPPED) != 0) {
                    result = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return result;
    }
    
    public static final String MOBO_ACTION = "android.intent.action.showmobodetail";

    public static boolean isMoboAvailable(Context ctx){
        return isAppInstalled("com.mobogenie");
    }
    
    /** 获取app的版本名称  */
    public static String getAppVersionName() {
        Context context = SecurityApplication.getInstance();
        String verName = null;
        try {
            String pkName = context.getPackageName();
            verName = context.getPackageManager().getPackageInfo(
                    pkName, 0).versionName;

            verName = verName.substring(0, 5);
        } catch (Exception e) {}

        return verName;
    }
    
    public static void openGooglePlay(Context context, String pkgName) {
        // Targets the Play Store main activity explicitly with a market: details URI. If that
        // cannot start, a browser gets the Play web page for pkgName, and if that also fails a
        // toast is shown. A null context does nothing.
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName("com.android.vending",
                    "com.google.android.finsky.activities.MainActivity");
            intent.setData(Uri.parse("market://details?id=" + pkgName));

            try {
                context.startActivity(intent);
            } catch (Exception e) {
                Intent web_intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));
                try {
                    context.startActivity(web_intent);
                } catch (Exception e1) {
                    Toast.makeText(context, R.string.about_not_has_browser, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }
    
    public static void openGooglePlay(Context context, Uri uri) {
        // Same explicit Play activity, but with a caller-supplied URI; a failure is dropped
        // silently with no web fallback.
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName("com.android.vending",
                    "com.google.android.finsky.activities.MainActivity");
            intent.setData(uri);
            
            try {
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }
    
    public static void openMoboGenine(Context context, String pkgName) {
        // Starts whatever handles MOBO_ACTION with a market: details URI. If nothing starts, it
        // falls back to the Play web page and then to a toast.
        if (context != null) {
            Intent intent = new Intent(MOBO_ACTION);

            intent.setData(Uri.parse("market://details?id=" + pkgName));

            try {
                context.startActivity(intent);
            } catch (Exception e) {
                Intent web_intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));
                try {
                    context.startActivity(web_intent);
                } catch (Exception e1) {
                    Toast.makeText(context, R.string.about_not_has_browser, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }
    
    /**
     * 打开Facebook
     * 
     * @param context
     *            获取上下文
     */
    public static void openFacebook(Context context) {
        // When the social app is installed, its own URI scheme is tried first. Otherwise the page
        // URL opens in a browser, with a toast if no handler exists.
        if (isFBAvailable(context)) {
            openFaceBookFBAvailable(context);
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ABOUT_FACEBOOK_URL));
            try {
                context.startActivity(i);
            } catch (Exception e) {
                ToastUtil.show(context, R.string.about_not_has_browser);
            }
        }
    }

    private static void openFaceBookFBAvailable(Context context) {

        // Each intent is resolved with MATCH_DEFAULT_ONLY before it is started, so an unhandled
        // URI is skipped instead of throwing. If neither intent resolves, nothing happens.
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(appIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (list != null && list.size() > 0) {
            // fb://...
            context.startActivity(appIntent);
        } else {
            // https://...
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ABOUT_FACEBOOK_URL));
            list = context.getPackageManager().queryIntentActivities(webIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (list != null && list.size() > 0) {
                context.startActivity(webIntent);
            }
        }
    }
    
    public static void openBrower(Context context, String url){
        try{
            // Any failure, such as a null url or no matching handler, is logged through Logger.e
            // and not rethrown.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);   
            context.startActivity(intent);  
        }catch(Exception ex){
            Logger.e(ex.toString());
        }
    }

    public static String getMobvistaH5entryUrl() {
        return MOBVISTA_H5ENTRY_URL;
    }

    /**
     * 通过下载地址开启下载服务
     *
     * @param context
     * @param downloadURL
     *         下载地址
     */
    public static void downloadFromURL(Context context, String downloadURL) {

        // Passes the URL to DownloadService under the "cdn_url" extra. The long toast appears at
        // once, before the service has done any work.
        Intent intent = new Intent(context.getApplicationContext(), DownloadService.class);

        intent.putExtra("cdn_url", downloadURL);
        context.startService(intent);
        Toast.makeText(context, "开始下载，请稍后", Toast.LENGTH_LONG).show();
    }
}
