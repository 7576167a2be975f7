/*
 * Bridges JavaScript in an ad WebView to native code: the page reports impressions through
 * setShowUrl and clicks through adWebClick, and the class forwards them to whichever listeners the
 * host registered. A click first notifies the banner, splash and interstitial listeners, then
 * either opens the ad target at once or, when the ad's clktype is 1, queues a request to ad.lpg
 * and opens the target from onResult or onError once it returns. openAdTarget chooses between an
 * APK download through DownloadService, launching an installed package, a browser view, a deep
 * link or AdActivity, based on ad.act and the landing URL. setAd must be called before any click,
 * because handleAdClick and openAdTarget read ad without a null check.
 */
package com.prilador.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.prilador.sdk.entity.GdtEntity;
import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.net.TaskEntity;
import com.prilador.sdk.parser.GdtParser;
import com.prilador.sdk.report.ReportRule;
import com.prilador.sdk.utils.AdStateStore;
import com.prilador.sdk.utils.AppUtils;
import com.prilador.sdk.utils.DatabaseUtils;
import com.prilador.sdk.utils.Record;
import com.prilador.sdk.utils.SDKLog;
import com.prilador.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Also serves as the callback for the request queued by handleAdClick, so one instance carries
 * both the click URL and the ad between the JavaScript call and the network result.
 */
public class JavaScriptInterface implements TaskEntity.TaskCallback {
	private Context context;
	/**
	 * Last string passed to adWebClick, kept so onResult and onError can reopen the target after
	 * the asynchronous request; it may hold several URLs joined by "@@".
	 */
	private String clickUrl;
	private long lastClickTime = 0;
	private AdEntity ad;
	/**
	 * -999 marks a coordinate not yet set through setTouchCoordinate; the four values go to
	 * Utils.replaceXY whether they were set or not.
	 */
	private float touchDownX = -999.0f;
	private float touchDownY = -999.0f;
	private float touchUpX = -999.0f;
	private float touchUpY = -999.0f;

	private AdListener bannerListener;
	private InterstitialAdListener interstitialListener;
	private InterstitialAdStateListener interstitialStateListener;
	private SplashAdListener splashListener;
	private WebViewClickCallback webViewClickListener;
	/**
	 * When non-empty, clicks go to interstitialStateListener with this tag instead of
	 * interstitialListener.
	 */
	private String interstitialStateTag;
	private AdNativeListener nativeListener;

	public JavaScriptInterface(Context context) {
		this.context = context;
	}

	public void setWebViewOnClickCallBack(WebViewClickCallback webViewClickListener) {
		this.webViewClickListener = webViewClickListener;
	}

	public void setBannerListener(AdListener bannerListener) {
		this.bannerListener = bannerListener;
	}

	public void setSplashAdListener(SplashAdListener splashListener) {
		this.splashListener = splashListener;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.interstitialListener = listener;
		// Only the first listener set becomes InterstitialAd.defaultListener; later calls replace
		// this instance's listener but leave the default unchanged.
		try {
			if (InterstitialAd.defaultListener == null) {
				InterstitialAd.defaultListener = listener;
			}
		} catch (Throwable e) {
			Log.e(getClass().getName(), "setInterstitialAdListener erro. ", e);
		}
	}

	public void setInterstitialAdStateListener(String tag, InterstitialAdStateListener listener) {
		this.interstitialStateTag = tag;
		this.interstitialStateListener = listener;
	}

	public void setAdNativeListener(AdNativeListener adNativeListener) {
		this.nativeListener = adNativeListener;
	}

	public void setAd(AdEntity ad) {
		this.ad = ad;
	}

	@JavascriptInterface
	public void setShowUrl(String showUrls) {
		SDKLog.e("JavaScriptInterface--------->", "setShowUrl " + showUrls);
		SDKLog.e("JavaScriptInterface--------->", "xxxxx-setShowUrl" + showUrls);

		try {
			ArrayList<String> showList = new ArrayList<String>();
			// StringTokenizer treats each character of "@@" as a delimiter, so a single '@' also
			// splits and empty tokens are dropped; for example "a@@b" gives [a, b].
			StringTokenizer tokenizer = new StringTokenizer(showUrls, "@@");
			while (tokenizer.hasMoreTokens()) {
				showList.add(tokenizer.nextToken());
			}
			SDKLog.e("info", "JavaScriptInterface--------->过滤前showList.size " + showList.size());
			// The list is filtered with Constants.imp_send before reporting, and its size is
			// logged before and after.
			ArrayList<String> showUrlList = Utils.filterImpData(showList, Constants.imp_send);
			SDKLog.e("info", "JavaScriptInterface--------->过滤后showList.size " + showUrlList.size());

			// The filtered URLs are reported with sendTypeId 523; any exception, including the
			// NullPointerException from a null showUrls, is caught and only printed.
			ReportRule reportRule = new ReportRule.Builder().arrayList(showUrlList).sendTypeId(523).build();
			reportRule.sendReportTrack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void adWebClick(String clickUrl) {
		// Stored before the listeners run so the deferred path in onResult can still use it.
		this.clickUrl = clickUrl;

		SDKLog.e("JavaScriptInterface--------->", "adWebClick " + clickUrl);

		// The banner and splash listeners are both notified if set; the interstitial branch below
		// calls exactly one of its two listeners, chosen by interstitialStateTag.
		if (null != bannerListener) {
			bannerListener.onAdClick();
		}

		if (null != splashListener) {
			splashListener.onSplashAdClick();
		}

		if (Utils.stringIsEmpty(interstitialStateTag)) {
			if (null != interstitialListener) {
				interstitialListener.onInterstitialAdClick();
			}
		} else {
			if (null != interstitialStateListener) {
				interstitialStateListener.onInterstitialAdClick(interstitialStateTag);
			}
		}

		handleAdClick(clickUrl);
	}

	private void handleAdClick(String clickUrl) {
		SDKLog.e("clktype", "ad.clktype ----:" + ad.clktype);
		// clktype 1 defers opening: ad.lpg is requested with a GdtParser under task id 263 at the
		// head of the queue, and onResult or onError finishes the click; any other value opens the
		// target at once.
		if (ad.clktype == 1) {
			GdtParser parser = new GdtParser();
			HttpUtil.AddTaskToQueueHead(ad.lpg, 263, parser, this);
		} else {
			openAdTarget(clickUrl);
		}
	}

	private void openAdTarget(String clickUrl) {
		try {
			// Touch coordinates are substituted into ad.lpg and written back, so every branch
			// below and insertDownloadRecord see the substituted URL.
			ad.lpg = Utils.replaceXY(ad.lpg, touchDownX, touchDownY, touchUpX, touchUpY, getClass().getName());
			// openIntent stays true only when act is none of 2, 3 or 4; it then gates the
			// deep-link attempt and the fallback below.
			boolean openIntent = true;

			// act 2: an APK landing URL goes to DownloadService through a new database record; any
			// other URL opens in AdActivity with the landing URL and the tracking lists as extras.
			if (ad.act == 2) {
				openIntent = false;
				// Only a ".apk" suffix or Utils.isAPK counts here, which is stricter than the
				// fallback check further down.
				if (ad.lpg.endsWith(".apk") || Utils.isAPK(ad.lpg)) {
					long id = insertDownloadRecord(ad);
					// The service receives action "b", the record id returned by
					// insertDownloadRecord, and ad.dtimes.
					Intent intent = new Intent(context.getApplicationContext(), DownloadService.class);
					intent.putExtra("action", "b");
					intent.putExtra("id", id);
					intent.putExtra("dtimes", ad.dtimes);

					context.getApplicationContext().startService(intent);

					try {
						// If the service is not found running after the first start, it is started
						// again with the same extras; failures here are only logged.
						if (!Utils.isServiceExisted(context, DownloadService.class.getName())) {
							Intent service = new Intent(context.getApplicationContext(), DownloadService.class);
							service.putExtra("action", "b");
							service.putExtra("id", id);
							service.putExtra("dtimes", ad.dtimes);

							context.getApplicationContext().startService(service);
						}

					} catch (Throwable t) {
						Log.d(getClass().getName(), "start download err.", t);
					}

					Utils.showToast(context, "正在下载中...请稍候!");
				} else {
					Intent adIntent = new Intent(context, AdActivity.class);
					adIntent.putExtra("url", ad.lpg);
					adIntent.putExtra("dtimes", ad.dtimes);
					if (!TextUtils.isEmpty(ad.dplink)) {
						adIntent.putExtra("dplink", ad.dplink);
					}
					if (!Utils.stringIsEmpty(ad.ad_type)) {
						adIntent.putExtra(ParserTags.ad_type, ad.ad_type);
					}
					if (!ad.downsucc.isEmpty()) {
						adIntent.putExtra("downsucc ", ad.downsucc);
					}
					if (!ad.installsucc.isEmpty()) {
						adIntent.putExtra("installsucc", ad.installsucc);
					}
					if (!ad.appactive.isEmpty()) {
						adIntent.putExtra("appactive", ad.appactive);
					}
					adIntent.putExtra("btnid", ad.btnid);
					adIntent.putExtra("btnsz", ad.btnsz);
					context.startActivity(adIntent);
				}
			} else if (ad.act == 3) {
				// act 3: launch the app named by ad.pkg when it is installed, otherwise download
				// it the same way as in act 2.
				openIntent = false;
				if (AppUtils.isPkgInstalled(context, ad.pkg)) {
					android.content.Intent intent = context.getPackageManager().getLaunchIntentForPackage(ad.pkg);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else {
					long id = insertDownloadRecord(ad);
					Intent intent = new Intent(context.getApplicationContext(), DownloadService.class);
					intent.putExtra("action", "b");
					intent.putExtra("id", id);
					intent.putExtra("dtimes", ad.dtimes);

					context.getApplicationContext().startService(intent);

					try {
						if (!Utils.isServiceExisted(context, DownloadService.class.getName())) {
							Intent service = new Intent(context.getApplicationContext(), DownloadService.class);
							service.putExtra("action", "b");
							service.putExtra("id", id);
							service.putExtra("dtimes", ad.dtimes);

							context.getApplicationContext().startService(service);
						}
					} catch (Throwable t) {
						Log.d(getClass().getName(), "start download err.", t);
					}

					Utils.showToast(context, "正在下载中...请稍候!");
				}
			} else if (ad.act == 4) {
				// act 4 opens ad.lpg with ACTION_VIEW in a new task, leaving the choice of handler
				// to the system.
				openIntent = false;
				Intent browserIntent = new Intent();
				browserIntent.setAction("android.intent.action.VIEW");
				browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				browserIntent.setData(Uri.parse(ad.lpg));
				context.startActivity(browserIntent);
			}

			if (openIntent) {
				// try open deep link
				if (!TextUtils.isEmpty(ad.dplink)) {
					Intent dplinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.dplink));
					if (Utils.deviceCanHandleIntent(context, dplinkIntent)) {
						// success
						openIntent = false;
						dplinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						context.startActivity(dplinkIntent);
					}
				}
			}

			if (openIntent) {
				if (ad.lpg.endsWith("apk") || ad.lpg.contains(".apk") || Utils.isAPK(ad.lpg)) {
					long id = insertDownloadRecord(ad);
					Intent intent = new Intent(context.getApplicationContext(), DownloadService.class);
					intent.putExtra("action", "b");
					intent.putExtra("id", id);
					intent.putExtra("dtimes", ad.dtimes);

					context.getApplicationContext().startService(intent);

					try {
						if (!Utils.isServiceExisted(context, DownloadService.class.getName())) {
							Intent service = new Intent(context.getApplicationContext(), DownloadService.class);
							service.putExtra("action", "b");
							service.putExtra("id", id);
							service.putExtra("dtimes", ad.dtimes);

							context.getApplicationContext().startService(service);
						}
					} catch (Throwable t) {
						Log.d(getClass().getName(), "start download err.", t);
					}

					Utils.showToast(context, "正在下载中...请稍候!");
				} else {
					// Unlike the act 2 branch, this intent also carries st and, when the kt list
					// is non-empty, kt.
					Intent adIntent = new Intent(context, AdActivity.class);
					if (!TextUtils.isEmpty(ad.dplink)) {
						adIntent.putExtra("dplink", ad.dplink);
					}
					adIntent.putExtra("dtimes", ad.dtimes);
					adIntent.putExtra("url", ad.lpg);
					adIntent.putExtra("st", ad.st);
					if (ad.kt.size() > 0) {
						adIntent.putExtra("kt", ad.kt);
					}
					if (!ad.downsucc.isEmpty()) {
						adIntent.putExtra("downsucc ", ad.downsucc);
					}
					if (!ad.installsucc.isEmpty()) {
						adIntent.putExtra("installsucc", ad.installsucc);
					}
					if (!ad.appactive.isEmpty()) {
						adIntent.putExtra("appactive", ad.appactive);
					}
					if (!Utils.stringIsEmpty(ad.ad_type)) {
						adIntent.putExtra(ParserTags.ad_type, ad.ad_type);
					}
					adIntent.putExtra("btnsz", ad.btnsz);
					adIntent.putExtra("btnid", ad.btnid);
					context.startActivity(adIntent);
				}
			}

			// After the target has been opened, the click string is split on "@@" as in setShowUrl
			// and passed to the web view click callback.
			if (null != webViewClickListener) {
				ArrayList<String> clickList = new ArrayList<String>();
				StringTokenizer tokenizer = new StringTokenizer(clickUrl, "@@");
				while (tokenizer.hasMoreTokens()) {
					clickList.add(tokenizer.nextToken());
				}
				webViewClickListener.onWebViewClick(clickList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a Record from the ad's download fields and returns the id DatabaseUtils.insertRecord
	 * gives it; DownloadService receives that id as "id".
	 */
	public long insertDownloadRecord(AdEntity ad) {
		Record record = new Record();
		record.setUrl(ad.lpg); // 下载地址
		record.setPkgName(ad.pkg); // 包名
		record.setCname(Utils.list2String(ad.cname)); // cname
		record.setIaction(ad.iaction);
		record.setDownsucc(Utils.list2String(ad.downsucc));
		try {
			// Non-empty installsucc and appactive lists are also stored in AdStateStore keyed by
			// the download URL; errors here are swallowed so the record is still inserted.
			if (!Utils.stringIsEmpty(Utils.list2String(ad.installsucc))) {
				AdStateStore.getInstance(context).saveInstallsucc(record.getUrl(), Utils.list2String(ad.installsucc));
				record.setInstallsucc(Utils.list2String(ad.installsucc));
			}
			if (!Utils.stringIsEmpty(Utils.list2String(ad.appactive))) {
				AdStateStore.getInstance(context).saveAppactive(record.getUrl(), Utils.list2String(ad.appactive));
				record.setAppactive(Utils.list2String(ad.appactive));
			}
		} catch (Throwable e) {
		}
		record.setApkmd5(ad.md5);
		record.setSin(ad.sin);
		record.setRpt(ad.rpt);
		record.setAppname(ad.appname);
		record.setAppicon(ad.appicon);
		return DatabaseUtils.insertRecord(context, record);
	}

	@JavascriptInterface
	public void splashDismiss() {
		// splashDismiss and splashFinish both end in onSplashAdDismiss; they differ only in the
		// logged message.
		if (null != splashListener) {
			splashListener.onSplashAdDismiss();
		}

		SDKLog.e("JavaScriptInterface--------->", "splashClose");
	}

	@JavascriptInterface
	public void splashFinish() {
		if (null != splashListener) {
			splashListener.onSplashAdDismiss();
		}

		SDKLog.e("JavaScriptInterface--------->", "splashFinish");
	}

	@Override
	public void onResult(Object object) {
		// Results for tasks other than 263 are ignored; whatever the response, the target is
		// opened at the end, with the original URL when no click id came back.
		TaskEntity task = (TaskEntity) object;
		if (263 == task.taskId) {
			GdtEntity result = (GdtEntity) task.outObject;
			SDKLog.e("clktype", "替换前 ----:" + clickUrl.toString());
			// Only a ret of exactly "0" with a non-empty click id triggers substitution.
			if (!TextUtils.isEmpty(result.getRet()) && result.getRet().equals("0")) {
				if (!TextUtils.isEmpty(result.getClickid())) {
					SDKLog.e("clktype", "-----  替换 ----:");
					// The pattern has no regex metacharacters, so every literal "__CLICK_ID__" is
					// replaced; the same id is then substituted into each tracking list.
					clickUrl = clickUrl.replaceAll("__CLICK_ID__", result.getClickid());
					ad.downsucc = Utils.replaceClickId(ad.downsucc, result.getClickid());
					ad.installsucc = Utils.replaceClickId(ad.installsucc, result.getClickid());
					ad.appactive = Utils.replaceClickId(ad.appactive, result.getClickid());
					ad.lpgclick = Utils.replaceClickId(ad.lpgclick, result.getClickid());
					ad.lpgclose = Utils.replaceClickId(ad.lpgclose, result.getClickid());
					// ad.noxy is passed to getDstlink, and openAdTarget then runs replaceXY on
					// this new URL.
					ad.lpg = result.getDstlink(ad.noxy);
				}
			}

			SDKLog.e("clktype", "替换后 ----:" + clickUrl.toString());

			openAdTarget(clickUrl);
		}
	}

	@Override
	public void onError(Object object) {
		// A failed request still opens the target with the original click URL and ad.
		TaskEntity task = (TaskEntity) object;
		if (263 == task.taskId) {
			SDKLog.e("clktype", "请求出错直接打开 ----:");
			openAdTarget(clickUrl);
		}
	}

	/**
	 * Must be called before adWebClick for the coordinates to reach openAdTarget; otherwise the
	 * -999 defaults are used.
	 */
	public void setTouchCoordinate(float touchDownX, float touchDownY, float touchUpX, float touchUpY) {
		this.touchDownX = touchDownX;
		this.touchDownY = touchDownY;
		this.touchUpX = touchUpX;
		this.touchUpY = touchUpY;
	}
}
