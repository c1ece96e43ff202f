/*
 * Stand-in for the upgrade library com.zenlanor.client.UpAndAuLib, which no registry serves:
 * a small working replacement written from this app's calls (see README). It asks the upgrade
 * server named by the manifest meta-data UPGRADE_SERVER_URL for a JSON upgrade description,
 * caches it, and downloads the APK that it names.
 */
package com.zenlanor.client.UpAndAuLib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenlanor.client.UpAndAuLib.protocol.ULibResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class UpgradeAndAuxiliaryLib {
	private static final String TAG = "UpAndAuLib";
	private static final String META_SERVER_URL = "UPGRADE_SERVER_URL";
	private static final String PREFS = "ulib_cache";
	private static final String KEY_RESPONSE = "response";
	private static UpgradeAndAuxiliaryLib sInstance;

	/** Every callback and listener call is delivered on the main thread. */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final AtomicLong mNextId = new AtomicLong();
	/** Running downloads by id; shutoff and release remove them, which stops them. */
	private final Map<Long, Boolean> mDownloads = new ConcurrentHashMap<Long, Boolean>();

	public static synchronized UpgradeAndAuxiliaryLib getInstance() {
		if (sInstance == null) {
			sInstance = new UpgradeAndAuxiliaryLib();
		}
		return sInstance;
	}

	/** Fetches the upgrade description off the UI thread, caches it, and calls back with it if it is newer. */
	public void sync(final Context ctx, final UpgradeAndAuxiliaryCallback cb) {
		new Thread() {
			@Override
			public void run() {
				ULibResponse response = null;
				try {
					String json = new String(read(serverUrl(ctx), null), "UTF-8");
					response = new ULibResponse(json);
					prefs(ctx).edit().putString(KEY_RESPONSE, json).commit();
				} catch (Exception e) {
					Log.w(TAG, "sync failed: " + e);
				}
				callBack(cb, newer(ctx, response));
			}
		}.start();
	}

	/** Calls back with the cached description if it is newer than the installed version; no network. */
	public void loadSyncCache(final Context ctx, final UpgradeAndAuxiliaryCallback cb) {
		ULibResponse response = null;
		try {
			String json = prefs(ctx).getString(KEY_RESPONSE, null);
			response = json == null ? null : new ULibResponse(json);
		} catch (Exception e) {
			Log.w(TAG, "bad cache: " + e);
		}
		callBack(cb, newer(ctx, response));
	}

	/** The downloaded APK of this version, or null until its download is complete. */
	public String findApkCache(Context ctx, ULibResponse response) {
		File apk = response == null ? null : apkFile(ctx, response);
		return apk != null && apk.isFile() ? apk.getPath() : null;
	}

	/** Downloads the APK off the UI thread; returns the id that shutoff takes. */
	public long download(final Context ctx, final ULibResponse response, final UlibDownloadListener listener) {
		final long id = mNextId.incrementAndGet();
		mDownloads.put(id, Boolean.TRUE);
		new Thread() {
			@Override
			public void run() {
				File apk = apkFile(ctx, response);
				File tmp = new File(apk.getPath() + ".tmp");
				String path = null;
				try {
					OutputStream out = new FileOutputStream(tmp);
					try {
						read(response.getmApkUrl(), new Progress(id, out, listener));
					} finally {
						out.close();
					}
					if (tmp.renameTo(apk)) {
						path = apk.getPath();
					}
				} catch (Exception e) {
					Log.w(TAG, "download failed: " + e);
				}
				tmp.delete();
				if (mDownloads.remove(id) != null) {
					final String result = path;
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onFinish(result);
						}
					});
				}
			}
		}.start();
		return id;
	}

	/** Stops that download; its listener hears nothing more. */
	public void shutoff(long id) {
		mDownloads.remove(id);
	}

	/** Stops every download. */
	public void release(Context ctx) {
		mDownloads.clear();
	}

	private void callBack(final UpgradeAndAuxiliaryCallback cb, final ULibResponse response) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				cb.onCallback(response);
			}
		});
	}

	private static ULibResponse newer(Context ctx, ULibResponse response) {
		try {
			int installed = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
			return response != null && response.getmVersionCode() > installed ? response : null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static File apkFile(Context ctx, ULibResponse response) {
		return new File(ctx.getCacheDir(), "upgrade_" + response.getmVersionCode() + ".apk");
	}

	private static String serverUrl(Context ctx) throws PackageManager.NameNotFoundException {
		return ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA)
				.metaData.getString(META_SERVER_URL);
	}

	/** GETs the address into progress when given, else returns the body. */
	private static byte[] read(String address, Progress progress) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			long total = conn.getContentLength();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[8192];
			long current = 0;
			for (int n; (n = in.read(buf)) != -1;) {
				current += n;
				if (progress == null) {
					body.write(buf, 0, n);
				} else {
					progress.write(buf, n, current, total);
				}
			}
			if (total >= 0 && current != total) {
				throw new IOException("incomplete: " + current + " of " + total);
			}
			return body.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	private class Progress {
		private final long mId;
		private final OutputStream mOut;
		private final UlibDownloadListener mListener;

		Progress(long id, OutputStream out, UlibDownloadListener listener) {
			mId = id;
			mOut = out;
			mListener = listener;
		}

		void write(byte[] buf, int n, final long current, final long total) throws IOException {
			if (!mDownloads.containsKey(mId)) {
				throw new IOException("shut off");
			}
			mOut.write(buf, 0, n);
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					mListener.onPublish(current, total);
				}
			});
		}
	}
}
