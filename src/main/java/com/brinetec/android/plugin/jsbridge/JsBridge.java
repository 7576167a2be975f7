/*
 * Serves as a bridge from web page script to the native payment plugin: static methods read
 * device, location, version, configuration and key data, run 3DES encryption or decryption, open
 * the system location settings, and forward keyboard, camera, upload, payment-result, repay, back
 * and exit requests to the hosting activity. Most methods return a JSON string envelope built by
 * getJSONObject, with errCode 0 on success or 1 on failure and an errMsg taken from a string
 * resource through getStr, adding result fields on success. Exceptions are logged and turned into
 * the failure envelope rather than thrown, except where noted below. Calls that need the page's
 * PayActivity check the WebView's context type first and do nothing, or report failure, when it is
 * something else.
 */
package com.brinetec.android.plugin.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.webkit.WebView;

import com.brinetec.android.plugin.crypto.HexUtil;
import com.brinetec.android.plugin.crypto.TripleDes;
import com.brinetec.android.plugin.loading.ui.PayActivity;
import com.brinetec.android.plugin.pub.BrinetecPlugin;
import com.brinetec.android.plugin.pub.location.LocationHolder;
import com.brinetec.android.plugin.util.Logger;
import com.brinetec.android.plugin.util.ResourceUtil;
import com.brinetec.android.plugin.util.SystemUtil;
import com.brinetec.android.plugin.view.ProgressDialogManager;

import org.json.JSONObject;

/**
 * Holds no instance state; every member is static, and each call works only from the WebView
 * passed in and the plugin's static state.
 */
public class JsBridge implements JsBridgeApi {

	public static final String JSBRIDGENAME = "mybridge";
	
	public static String getSessionId(final WebView webView) {
		// Starts from the success envelope and adds sessionId; the else branch runs only if
		// getJSONObject returned null, and a second null makes the method return an empty string.
		JSONObject obj = JsBridge.getJSONObject(0, JsBridge.getStr(webView, "brinetec_tip_jsbridge_success"));
		try {
			if (obj != null) {
				obj.put("sessionId", BrinetecPlugin.getSessionId());
			} else {
				obj = JsBridge.getJSONObject(1, JsBridge.getStr(webView, "brinetec_tip_jsbridge_faile"));
			}
		} catch (Exception e) {
			Logger.e(SystemUtil.getStackTraceString(e));
			obj = JsBridge.getJSONObject(1, JsBridge.getStr(webView, "brinetec_tip_jsbridge_faile"));
		}
		if (obj != null) {
			return obj.toString();
		}
		return "";
	}

	public static String getDevInfo(final WebView webView) {
		JSONObject obj = JsBridge.getJSONObject(0, JsBridge.getStr(webView, "brinetec_tip_jsbridge_success"));
		try {
			if (obj != null) {
				// The device lookups receive the application context rather than the WebView's
				// activity context.
				Context con = webView.getContext().getApplicationContext();
				obj.put("MobileOS", "android");
				obj.put("OsVer", Build.VERSION.RELEASE);
				obj.put("Factory", Build.MANUFACTURER);
				obj.put("Model", Build.MODEL);
				obj.put("Imei", SystemUtil.getImei(con));
				obj.put("Imsi", SystemUtil.getImsi(con));
				obj.put("Mac", SystemUtil.getMac(con));
				// Root status is sent as the number 1 or 0 rather than as a JSON boolean.
				obj.put("IsRoot", SystemUtil.isRoot() ? 1 : 0);
			} else {
				obj = JsBridge.getJSONObject(1, JsBridge.getStr(webView, "brinetec_tip_jsbridge_faile"));
			}
		} catch (Exception e) {
			Logger.e(SystemUtil.getStackTraceString(e));
			obj = JsBridge.getJSONObject(1, JsBridge.getStr(webView, "brinetec_tip_jsbridge_faile"));
		}
		if (obj != null) {
			return obj.toString();
		}
		return "";
	}

	public static String getLbsInfo(final WebView webView) {
		JSONObject obj = JsBridge.getJSONObject(0, JsBridge.getStr(webView, "brinetec_tip_jsbridge_success"));
		try {
			if (obj != null) {
				obj.put("LbsLat", LocationHolder.getInstance().latitude);
				obj.put("LbsLon", LocationHolder.getInstance().longitude);
				// The plain text for encryption puts longitude first: latitude 31.2 and longitude
				// 121.5 give "121.5,31.2", the reverse of the field order above.
				obj.put("LbsEnc", BrinetecPlugin.encrypt(new StringBuffer()
						.append(LocationHolder.getInstance().longitude).append(",").append(LocationHolder.getInstance().latitude)
						.toString()));
			} else {
				obj = JsBridge.getJSONObject(1, JsBridge.getStr(webView, "brinetec_tip_jsbridge_faile"));
			}
		} catch (Exception e) {
			Logger.e(SystemUtil.getStackTraceString(e));
			obj = JsBridge.getJSONObject(1, JsBridge.getStr(webView, "brinetec_tip_jsbridge_faile"));
		}
		if (obj != null) {
			return obj.toString();
		}
		return "";
	}

	public static void startRecord(final WebView webView, JSONObject params, String callbackName) {
	}
	
	public static void startVedio(final WebView webView, JSONObject params, String callbackName) {
	}

	public static String gotoLbsSetting(final WebView webView) {
		JSONObject obj = null;
		try {
			// Success means only that startActivity did not throw, not that the user changed any
			// setting.
			Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// NEW_TASK lets the intent start from a context that may not be an Activity, which
			// Android otherwise rejects.
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			webView.getContext().startActivity(myIntent);
			obj = JsBridge.getJSONObject(0, JsBridge.getStr(webView, "brinetec_tip_jsbridge_success"));
		} catch (Exception e) {
			Logger.e(SystemUtil.getStackTraceString(e));
			obj = JsBridge.getJSONObject(1, JsBridge.getStr(webView, "brinetec_tip_jsbridge_faile"));
		}
		if (obj != null) {
			return obj.toString();
		}
		return "";
	}

	public static String getPluginAppVerInfo(final WebView webView) {
		JSONObject obj = JsBridge.getJSONObject(0, JsBridge.getStr(webView, "brinetec_tip_jsbridge_success"));
		try {
			if (obj != null) {
				obj.put("MobileOS", "android");
				// These version values are constants in this method, so a new release must update
				// them here; sysVerCode is the device's API level.
				obj.put("pluginAppVerCode", 17);
				obj.put("pluginAppVer", "2.2.3");
				obj.put("sysVerCode", Build.VERSION.SDK_INT);
			} else {
				obj = JsBridge.getJSONObject(1, JsBridge.getStr(webView, "brinetec_tip_jsbridge_faile"));
			}
		} catch (Exception e) {
			Logger.e(SystemUtil.getStackTraceString(e));
			obj = JsBridge.getJSONObject(1, JsBridge.getStr(webView, "brinetec_tip_jsbridge_faile"));
		}
		if (obj != null) {
			return obj.toString();
		}
		return "";
	}

	public static void startPasswordKeyBoard(final WebView webView, final JSONObject params, final String callbackName) {
		try {
			final Context con = webView.getContext();
			// Only a PayActivity host gets the request; any other context makes the call a silent
			// no-op with no callback.
			if (con instanceof PayActivity) {
				if (SystemUtil.isMainThread()) {
					((PayActivity) con).startPasswordKeyBoard(params, callbackName);
				} else {
					// Off the main thread the call is posted to the WebView's UI queue so the
					// activity's keyboard code runs on the main thread; an exception thrown later
					// inside the Runnable is outside this try block.
					webView.post(new Runnable() {
						@Override
						public void run() {
							((PayActivity) con).startPasswordKeyBoard(params, callbackName);
						}
					});
				}
			}
		} catch (Exception e) {
			Logger.e(SystemUtil.getStackTraceString(e));
		}
	}
	
	/**
	 * Same dispatch as startPasswordKeyBoard, forwarding to the activity's credit keyboard.
	 */
	public static void startCreditKeyboard(final WebView webView, final JSONObject params, final String callbackName) {
		try {
			final Context con = webView.getContext();
			if (con instanceof PayActivity) {
				if (SystemUtil.isMainThread()) {
					((PayActivity) con).startCreditKeyboard(params, callbackName);
				} else {
					webView.post(new Runnable() {
						@Override
						public void run() {
							((PayActivity) con).startCreditKeyboard(params, callbackName);
						}
					});
				}
			}
		} catch (Exception e) {
			Logger.e(SystemUtil.getStackTraceString(e));
		}
	}
	
	/**
	 * Same dispatch as startPasswordKeyBoard, forwarding to the activity's number keyboard.
	 */
	public static void startNumberKeyboard(final WebView webView, final JSONObject params, final String callbackName) {
		try {
			final Context con = webView.getContext();
			if (con instanceof PayActivity) {
				if (SystemUtil.isMainThread()) {
					((PayActivity) con).startNumberKeyboard(params, callbackName);
				} else {
					webView.post(new Runnable() {
						@Override
						public void run() {
							((PayActivity) con).startNumberKeyboard(params, callbackName);
						}
					});
				}
			}
		} catch (Exception e) {
			Logger.e(SystemUtil.getStackTraceString(e));
		}
	}

	/**
	 * Unlike the keyboard methods, this calls the activity on the caller's thread, and it reports
	 * failure when the host is not a PayActivity.
	 */
	public static String notifyPayResult(final WebView webView, final String result) {
		JSONObject obj = null;
		Context con = webView.getContext();
		if (con instanceof PayActivity) {
			try {
				((PayActivity) con).notifyPayResult(result);
				obj = JsBridge.getJSONObject(0, JsBridge.getStr(webView, "brinetec_tip_jsbridge_success"));
			} catch (Exception e) {
				obj = JsBridge.getJSONObject(1, JsBridge.getStr(webView, "brinetec_tip_jsbridge_faile"));
				Logger.e(SystemUtil.getStackTraceString(e));
			}
		} else {
			obj = JsBridge.getJSONObject(1, JsBridge.getStr(webView, "brinetec_tip_jsbridge_faile"));
		}
		if (obj != null) {
			return obj.toString();
		}
		return "";
	}
	
	public static String exitPlugin(final WebView webView) {
		JSONObject obj = null;
		Context con = webView.getContext();
		// Accepts any Activity host, not only PayActivity, because the exit goes through the
		// plugin's static exit routine.
		if (con instanceof Activity) {
			try {
				BrinetecPlugin.exitPlugin((Activity) con);
				obj = JsBridge.getJSONObject(0, JsBridge.getStr(webView, "brinetec_tip_jsbridge_success"));
			} catch (Exception e) {
				obj = JsBridge.getJSONObject(1, JsBridge.getStr(webView, "brinetec_tip_jsbridge_faile"));
				Logger.e(SystemUtil.getStackTraceString(e));
			}
		} else {
			obj = JsBridge.getJSONObject(1, JsBridge.getStr(webView, "brinetec_tip_jsbridge_faile"));
		}
		if (obj != null) {
			return obj.toString();
		}
		return "";
	}
	
	public static String repay(final WebView webView) {
		JSONObject obj = null;
		Context con = webView.getContext();
		if (con instanceof PayActivity) {
			try {
				((PayActivity) con).repay();
				// Success reflects only that repay() returned without throwing.
				obj = JsBridge.getJSONObject(0, JsBridge.getStr(webView, "brinetec_tip_jsbridge_success"));
			} catch (Exception e) {
				Logger.e(SystemUtil.getStackTraceString(e));
				obj = JsBridge.getJSONObject(1, JsBridge.getStr(webView, "brinetec_tip_jsbridge_faile"));
			}
		} else {
			obj = JsBridge.getJSONObject(1, JsBridge.getStr(webView, "brinetec_tip_jsbridge_faile"));
		}
		if (obj != null) {
			return obj.toString();
		}
		return "";
	}

	/**
	 * Expects params such as {"pw":"abc","encFlag":1}: flag 1 encrypts the UTF-8 bytes of pw with
	 * the plugin's DES key and returns them hex-encoded in data, while flag 2 treats pw as hex
	 * ciphertext, decrypts it and returns the UTF-8 text. Any other flag, a missing field, bad
	 * JSON or a null cipher result yields the failure envelope.
	 */
	public static String data3DesEnc(final WebView webView, final String params) {
		JSONObject obj = null;
		try {
			JSONObject jsonObj = new JSONObject(params);
			String plainText = jsonObj.getString("pw");
			int encFlag = jsonObj.getInt("encFlag");
			// The key is fetched before the flag is checked, so both directions use the same key.
			byte[] key = BrinetecPlugin.getDesKey();
			if (encFlag == 1) {
				byte[] binCipher = TripleDes.encrypt(key, plainText.getBytes("utf-8"));
				if (binCipher == null) {
					obj = JsBridge.getJSONObject(1, JsBridge.getStr(webView, "brinetec_tip_jsbridge_faile"));
				} else {
					obj = JsBridge.getJSONObject(0, JsBridge.getStr(webView, "brinetec_tip_jsbridge_success"));
					String hexCipher = HexUtil.bytesToHex(binCipher);
					if (obj != null) {
						obj.put("data", hexCipher);
					}
				}
			} else if (encFlag == 2) {
				byte[] binPlain = TripleDes.decrypt(key, HexUtil.hexToBytes(plainText));
				if (binPlain == null) {
					obj = JsBridge.getJSONObject(1, JsBridge.getStr(webView, "brinetec_tip_jsbridge_faile"));
				} else {
					obj = JsBridge.getJSONObject(0, JsBridge.getStr(webView, "brinetec_tip_jsbridge_success"));
					if (obj != null) {
						obj.put("data", new String(binPlain, "utf-8"));
					}
				}
			} else {
				obj = JsBridge.getJSONObject(1, JsBridge.getStr(webView, "brinetec_tip_jsbridge_faile"));
			}
		} catch (Exception e) {
			Logger.e(SystemUtil.getStackTraceString(e));
			obj = JsBridge.getJSONObject(1, JsBridge.getStr(webView, "brinetec_tip_jsbridge_faile"));
		}
		if (obj != null) {
			return obj.toString();
		}
		return "";
	}

	/**
	 * Read-modify-write: loads the whole stored config, sets one entry, replacing any existing
	 * value under the same key, and saves the whole object back.
	 */
	public static String setConfig(final WebView webView, final String params) {
		JSONObject obj = null;
		try {
			JSONObject jsonObj = new JSONObject(params);
			String k = jsonObj.getString("key");
			// getString coerces a non-string value, so {"key":"a","value":5} stores the string
			// "5"; a missing key or value throws and gives the failure envelope.
			String v = jsonObj.getString("value");
			JSONObject configsObj = BrinetecPlugin.getConfig(webView.getContext());
			configsObj.put(k, v);
			BrinetecPlugin.saveConfig(webView.getContext(), configsObj);
			obj = JsBridge.getJSONObject(0, JsBridge.getStr(webView, "brinetec_tip_jsbridge_success"));
		} catch (Exception e) {
			Logger.e(SystemUtil.getStackTraceString(e));
			obj = JsBridge.getJSONObject(1, JsBridge.getStr(webView, "brinetec_tip_jsbridge_faile"));
		}
		if (obj != null) {
			return obj.toString();
		}
		return "";
	}

	public static String setKey(final WebView webView, final String params) {
		JSONObject obj = null;
		try {
			JSONObject jsonObj = new JSONObject(params);
			String k = jsonObj.getString("key");
			String v = jsonObj.getString("value");
			JSONObject keysObj = BrinetecPlugin.getKeys(webView.getContext());
			keysObj.put(k, v);
			// saveKeys takes the object before the context, the reverse of saveConfig's argument
			// order.
			BrinetecPlugin.saveKeys(keysObj, webView.getContext());
			obj = JsBridge.getJSONObject(0, JsBridge.getStr(webView, "brinetec_tip_jsbridge_success"));
		} catch (Exception e) {
			Logger.e(SystemUtil.getStackTraceString(e));
			obj = JsBridge.getJSONObject(1, JsBridge.getStr(webView, "brinetec_tip_jsbridge_faile"));
		}
		if (obj != null) {
			return obj.toString();
		}
		return "";
	}

	/**
	 * Returns the stored object directly, without the errCode and errMsg envelope, and has no try
	 * block, so exceptions reach the caller.
	 */
	public static String getConfig(final WebView webView) {
		JSONObject obj = BrinetecPlugin.getConfig(webView.getContext());
		return obj.toString();
	}

	/**
	 * Same as getConfig, for the stored keys object: no envelope and no exception handling.
	 */
	public static String getKey(final WebView webView) {
		JSONObject obj = BrinetecPlugin.getKeys(webView.getContext());
		return obj.toString();
	}

	/**
	 * Forwards on the caller's thread with no main-thread hop and no try block; a non-PayActivity
	 * host makes it a no-op.
	 */
	public static void upFile(final WebView webView, final JSONObject params, final String callbackName) {
		Context con = webView.getContext();
		if (con instanceof PayActivity) {
			((PayActivity) con).upFile(params, callbackName);
		}
	}
	
	/**
	 * Same forwarding as upFile, for the camera request.
	 */
	public static void startCamera(final WebView webView,final JSONObject params, final String callbackName){
		Context con = webView.getContext();
		if (con instanceof PayActivity) {
			((PayActivity) con).startCamera(params, callbackName);
		}
	}

	public static String showProgress(final WebView webView,final String params) {

		JSONObject obj = null;
		try {
			JSONObject jsonObj = new JSONObject(params);
			String text = jsonObj.getString("text");
			// Both text and a boolean isCancel are required; a missing field throws and yields the
			// failure envelope.
			boolean isCancel = jsonObj.getBoolean("isCancel");
			// This numeric id must match the one given to dismiss in closeProgress so that the
			// pair addresses the same dialog.
			ProgressDialogManager.getInstance().show(webView.getContext(), -1410395591, isCancel, text);
			obj = JsBridge.getJSONObject(0, JsBridge.getStr(webView, "brinetec_tip_jsbridge_success"));
		} catch (Exception e) {
			Logger.e(SystemUtil.getStackTraceString(e));
			obj = JsBridge.getJSONObject(1, JsBridge.getStr(webView, "brinetec_tip_jsbridge_faile"));
		}
		if (obj != null) {
			return obj.toString();
		}
		return "";

	}

	public static String closeProgress(final WebView webView) {
		JSONObject obj = null;
		try {
			// Uses the same id as showProgress, so it closes the dialog that showProgress opened.
			ProgressDialogManager.getInstance().dismiss(-1410395591);
			obj = JsBridge.getJSONObject(0, JsBridge.getStr(webView, "brinetec_tip_jsbridge_success"));
		} catch (Exception e) {
			Logger.e(SystemUtil.getStackTraceString(e));
			obj = JsBridge.getJSONObject(1, JsBridge.getStr(webView, "brinetec_tip_jsbridge_faile"));
		}
		if (obj != null) {
			return obj.toString();
		}
		return "";
	}
	
	/**
	 * android返回键
	 */
	public static String goBack(final WebView webView) {
		// The activity's string is returned as it is, without the envelope; the failure envelope
		// is built only when the host is not a PayActivity or its goBack throws.
		Context con = webView.getContext();
		try {
			if (con instanceof PayActivity) {
				return ((PayActivity) con).goBack();
			}
		} catch (Exception e) {
			Logger.e(SystemUtil.getStackTraceString(e));
		}
		JSONObject obj = JsBridge.getJSONObject(1, JsBridge.getStr(webView, "brinetec_tip_jsbridge_faile"));
		if (obj != null) {
			return obj.toString();
		}
		return "";
	}

	/**
	 * Builds the response envelope and returns null only if a put throws; each caller checks for
	 * null and then returns an empty string. A null errmsg leaves errMsg out, because put with a
	 * null value removes the key.
	 */
	public static JSONObject getJSONObject(int errcode, String errmsg) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("errCode", errcode);
			obj.put("errMsg", errmsg);
			return obj;
		} catch (Exception e) {
			Logger.e(SystemUtil.getStackTraceString(e));
			
		}
		return null;
	}

	/**
	 * Looks up a string resource by name through the application context; a null WebView gives ""
	 * instead of throwing, so the envelope still forms with an empty message.
	 */
	public static String getStr(final WebView webView, final String arg) {
		if (webView != null) {
			return ResourceUtil.getString(webView.getContext().getApplicationContext(), arg);
		}
		return "";
	}

}
