/*
 * Collects the host app's label, package, version and install time once per process into static
 * fields, and builds the JSON "app" object that AdView sends with each ad request, along with the
 * cache and files directory paths.
 */
package com.prilador.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;

public class AppInfo {

	public static String appName = "";
	public static String packageName = "";
	public static String versionName = "";
	public static int versionCode = 0;
	public static long installTime = 0;
	public static JSONObject app;
	public static String packageCacheDir;
	public static String packageDataDir;

	private static boolean initialized;

	public static final boolean initAppInfo(Context context) {
		// Later calls return at once and always yield true.
		if (initialized)
			return initialized;
		PackageManager pm = context.getPackageManager();
		try {
			appName = context.getApplicationInfo().loadLabel(pm).toString();
			packageName = context.getPackageName();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			versionCode = pi.versionCode;
			installTime = pi.firstInstallTime;
			app = new JSONObject();
			app.put("an", appName);
			app.put("pkg", packageName);
			app.put("ver", versionName);
			app.put("vc", versionCode);
			app.put("ist", installTime);
			app.put(Constants.ISGDT, 1);
		} catch (Exception ex) {
		}
		packageCacheDir = context.getCacheDir().getAbsolutePath();
		packageDataDir = context.getFilesDir().getAbsolutePath();
		initialized = true;
		return initialized;
	}
}
