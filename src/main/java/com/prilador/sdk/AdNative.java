/*
 * Loads native feed ads from a server and turns a click on one into a deep link, an APK download
 * or an in-app landing page, reporting impressions and clicks along the way. One shared instance
 * must be initialised with a context and app id before loading. loadAdNativeData builds a JSON
 * request and queues it on HttpUtil with this object as the callback, so results come back through
 * onResult or onError as task 259. Each accepted ad is appended to adList and given to the
 * listener as a NativeAdInfo whose index is its list position, which onDisplay(position) and
 * setOnClickListener(position, ...) later use. loadState blocks overlapping requests, currentAd is
 * shared by every click path including the task 263 round trip for clktype 1 ads, and failure
 * counts and times are persisted through AdStateStore.
 */
package com.prilador.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.prilador.sdk.api.ErrorCode;
import com.prilador.sdk.api.UniplayAdAPI;
import com.prilador.sdk.basic.RuleManage;
import com.prilador.sdk.entity.GdtEntity;
import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.net.TaskEntity;
import com.prilador.sdk.parser.GdtParser;
import com.prilador.sdk.report.ReportRule;
import com.prilador.sdk.utils.AdStateStore;
import com.prilador.sdk.utils.NetworkStatus;
import com.prilador.sdk.utils.SDKLog;
import com.prilador.sdk.utils.Utils;

import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AdNative implements TaskEntity.TaskCallback {
	static final int STATE_IDLE = 0;
	static final int STATE_LOADING = 1;
	private String appId;
	private Context context;
	private static volatile AdNative instance;
	private AdNativeListener listener;
	/**
	 * Static, so it is shared across instances; it is set by onResult and by the position-based
	 * click methods, and read by onDisplay() and both click handlers.
	 */
	private static AdEntity currentAd;
	private String slotId = "feed";
	/**
	 * -1 means unset; either init fills it only on the first call.
	 */
	private int adSize = -1;
	/**
	 * Starts at -1, which is neither STATE_IDLE nor STATE_LOADING, so the first load is never
	 * blocked.
	 */
	int loadState = -1;
	private int imageHeight = 0; // 广告图片高
	private int imageWidth = 0; // 广告图片首选宽
	private AdStateStore prefs; // 广告请求状态存储
	/**
	 * A list position here is the index handed to the listener in NativeAdInfo; after clear()
	 * earlier positions no longer map to their ads.
	 */
	private ArrayList<AdEntity> adList = new ArrayList<AdEntity>();
	/**
	 * -999 marks "no touch recorded"; these values stay until the five-argument setOnClickListener
	 * replaces them, and they are sent with every click report.
	 */
	private float upY = -999.0F, upX = -999.0F;
	private float downY = -999.0F, downX = -999.0F;
	/**
	 * Lazily creates the single shared instance; init still has to be called before any load or
	 * click.
	 */
	public static synchronized AdNative getInstance() {
		if (instance == null) {
			synchronized (VideoAdManager.class) {
				if (instance == null) {
					instance = new AdNative();
				}
			}
		}
		return instance;
	}

	/**
	 * Context and the raw appid are stored before the network check, so they are set even when the
	 * method returns early offline; prefs is only assigned on the connected path, and the later
	 * failure counters are skipped while it is null.
	 */
	public void init(Context context, String appid) {
		this.context = context;
		this.appId = appid;

		if (adSize == -1) {
			adSize = AdSize.getFixInterstitial();
		}
		if (!NetworkStatus.getInstance(context).isConnected()) {
			if (this.listener != null) {
				listener.onAdFailed("Network Error");
			}
			return;
		}
		// Strips spaces and lowercases, e.g. " AbC 1" becomes "abc1".
		this.appId = appid.replace(" ", "").toLowerCase();// 去除空格
		Utils.DeleteDownLoadContentFileByTimeInterval(context);// 删除过期下载文件
		// A stored time of 0 means no request was ever made, so later inits keep the first
		// recorded time.
		if (AdStateStore.getInstance(context).getNativeTime() == 0) {
			AdStateStore.getInstance(context).saveNativeTime();// 首次请求广告，保存当前时间
		}
		AdManager.getInstance().initAdManager(context, appid);
		UniplayAdAPI.getInstance().signIn(context, appid, slotId);
		prefs = AdStateStore.getInstance(context);

	}

	public void setAdNativeListener(AdNativeListener listener) {
		this.listener = listener;

	}

	/**
	 * Same steps as the two-argument init, but the listener is registered first, so an offline
	 * failure is reported to it.
	 */
	public void init(Context context, String appid, AdNativeListener listener) {
		this.context = context;
		this.appId = appid;
		this.listener = listener;
		if (adSize == -1) {
			adSize = AdSize.getFixInterstitial();
		}
		if (!NetworkStatus.getInstance(context).isConnected()) {
			if (this.listener != null) {
				listener.onAdFailed("Network Error");
			}
			return;
		}
		this.appId = appid.replace(" ", "").toLowerCase();// 去除空格
		Utils.DeleteDownLoadContentFileByTimeInterval(context);// 删除过期下载文件
		if (AdStateStore.getInstance(context).getNativeTime() == 0) {
			AdStateStore.getInstance(context).saveNativeTime();// 首次请求广告，保存当前时间
		}
		AdManager.getInstance().initAdManager(context, appid);
		UniplayAdAPI.getInstance().signIn(context, appid, slotId);
		prefs = AdStateStore.getInstance(context);

	}

	// 请求超时处理机制
	private boolean isTimeoutElapsed(long lastTime, long currTime) {
		boolean elapsed = false;
		// Integer division of the millisecond gap: 29999 ms gives 29 (false), 30000 ms gives 30
		// (true).
		if ((currTime - lastTime) / 1000 >= 30L) {
			elapsed = true;
		}
		return elapsed;
	}

	/**
	 * A value of 0 is treated as unset and becomes 300 at load time.
	 */
	public void setLoadImageSize(int adw, int adh) {
		this.imageWidth = adw;
		this.imageHeight = adh;
	}

	public void loadAdNativeData(AdNativeListener listener) {
		// The listener is replaced even when the call then returns because a load is in progress.
		this.listener = listener;
		// A load already in flight makes this call return silently, with no callback.
		if (loadState == STATE_LOADING)
			return;
		try {
			// RuleManage decides whether a request may be sent for this slot; if not, the listener
			// gets NOT_SEND_REQUEST_ONEHOUS_LIMIT and loadState is left as it was.
			if (RuleManage.getInstance().isSend(context, slotId)) {
				// Set before building the request so re-entrant calls return early; every failing
				// exit below resets it to STATE_IDLE so a retry is possible.
				loadState = STATE_LOADING;
				SDKLog.e("mHandler", "请求广告");
				

				JSONObject jobjContent = new JSONObject();
				jobjContent.put("appid", appId);
				jobjContent.put("slotid", slotId);
				jobjContent.put("vsdk", 60002);
				jobjContent.put("adt", 1);
				// The 300 default is written into the fields, so later requests also send 300
				// unless setLoadImageSize changes it.
				if (imageWidth == 0) {
					imageWidth = 300;
				}
				if (imageHeight == 0) {
					imageHeight = 300;
				}
				jobjContent.put("adw", imageWidth); // 广告图期望宽 px
				jobjContent.put("adh", imageHeight); // 广告图期望高 px
				jobjContent.put("chn", ConfigureModule.getConfigureData("", "c")
						.toString());
				int screenOri = context.getResources().getConfiguration().orientation;
				// Only landscape gives dso 1; portrait and every other orientation value give 2.
				if (screenOri == Configuration.ORIENTATION_LANDSCAPE) {
					jobjContent.put("dso", 1); // 横屏
				} else {
					jobjContent.put("dso", 2);// 竖屏
				}
				// Without device info the request is abandoned before queueing and reported as a
				// parameter error.
				if (DeviceInfo.device == null) {
					if (listener != null) {
						listener.onAdFailed(ErrorCode.PARAMETER_ERR_LIMIT
								.getCode());
					}
					loadState = STATE_IDLE;
					return;
				}
				jobjContent.put("device", DeviceInfo.device);
				jobjContent.put("app", AppInfo.app);
				jobjContent.put("geo", GeoInfo.loc);

				SDKLog.e("Request", jobjContent.toString());

				StringEntity entity = new StringEntity(jobjContent.toString(),
						"utf-8");

				// Queued at the head of the HttpUtil queue; AdParser builds the AdEntity that
				// onResult reads as task 259.
				HttpUtil.AddTaskToQueueHead("https://api.ads.example/phone/get.php", entity,
						259, new AdParser(), this);

				AdManager.trackRequestAd();
			} else {
				if (listener != null) {
					listener.onAdFailed(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT
							.getCode());
				}
				SDKLog.e(this.getClass().getName(), "----7isSend:");
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.onAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
			}
			e.printStackTrace();
			loadState = STATE_IDLE;
		}
	}

	/**
	 * Same flow as the listener overload, but it reports to whatever listener is already set.
	 */
	public void loadAdNativeData() {
		if (loadState == STATE_LOADING)
			return;
		try {
			if (RuleManage.getInstance().isSend(context, slotId)) {
				loadState = STATE_LOADING;
				SDKLog.e("mHandler", "请求广告");
				

				JSONObject jobjContent = new JSONObject();
				jobjContent.put("appid", appId);
				jobjContent.put("slotid", slotId);
				jobjContent.put("vsdk", 60002);
				jobjContent.put("adt", 1);
				
				if (imageWidth == 0) {
					imageWidth = 300;
				}
				if (imageHeight == 0) {
					imageHeight = 300;
				}
				jobjContent.put("adw", imageWidth); // 广告图期望宽 px
				jobjContent.put("adh", imageHeight); // 广告图期望高 px
				jobjContent.put("chn", ConfigureModule.getConfigureData("", "c")
						.toString());
				int screenOri = context.getResources().getConfiguration().orientation;
				if (screenOri == Configuration.ORIENTATION_LANDSCAPE) {
					jobjContent.put("dso", 1); // 横屏
				} else {
					jobjContent.put("dso", 2);// 竖屏
				}
				if (DeviceInfo.device == null) {
					if (listener != null) {
						listener.onAdFailed(ErrorCode.PARAMETER_ERR_LIMIT
								.getCode());
					}
					loadState = STATE_IDLE;
					return;
				}
				jobjContent.put("device", DeviceInfo.device);
				jobjContent.put("app", AppInfo.app);
				jobjContent.put("geo", GeoInfo.loc);

				SDKLog.e("Request", jobjContent.toString());

				StringEntity entity = new StringEntity(jobjContent.toString(),
						"utf-8");

				HttpUtil.AddTaskToQueueHead("https://api.ads.example/phone/get.php", entity,
						259, new AdParser(), this);

				AdManager.trackRequestAd();
			} else {
				if (listener != null) {
					listener.onAdFailed(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT
							.getCode());
				}
				SDKLog.e(this.getClass().getName(), "----7isSend:");
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.onAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
			}
			e.printStackTrace();
			loadState = STATE_IDLE;
		}
	}

	@Override
	public void onResult(Object outObject) {
		// The task id tells the two request kinds apart: 259 is an ad load and 263 is the click-id
		// request made for clktype 1 ads.
		TaskEntity task = (TaskEntity) outObject;

		// 广告
		if ((259 == task.taskId)) {
			AdEntity ad = (AdEntity) task.outObject;
			// res 0 means an ad was returned; it is still rejected when RuleManage.isValid fails
			// on its package rules.
			if (ad.res == 0) {
				if (!RuleManage.getInstance().isValid(context, ad.denypkg,
						ad.havepkg, ad.ruleurl)) {
					if (listener != null) {
						listener.onAdFailed(ErrorCode.PKG_RULE_LIMIT.getCode());
					}
					loadState = STATE_IDLE;
					if (prefs != null) {
						// Each failure increments the stored count and stamps the time; a success
						// resets them to 0 and "".
						prefs.saveNcont(prefs.getNcont() + 1);
						prefs.saveNtime(Utils
								.getDate("yyyy-M-d HH:mm:ss"));
					}
					return;
				}
				// Assigned before the listener callback, so a click made inside onAdRecieved
				// already sees this ad.
				currentAd = ad;
				// 广告数据封装
				NativeAdInfo item = new NativeAdInfo(ad.img, ad.title,
						ad.adlogo, ad.txt);
				item.setIcon(ad.icon);
				item.setLpg(ad.lpg);
				item.setAct(ad.act);
				if (!Utils.stringIsEmpty(ad.img2))
					item.setImage_url2(ad.img2);
				if (!Utils.stringIsEmpty(ad.img3))
					item.setImage_url3(ad.img3);
				// The index is the list size before the add, so it equals the ad's position: the
				// third ad received gets index 2.
				item.setIndex(adList.size());

				adList.add(currentAd);
				if (listener != null)
					listener.onAdRecieved(ad.msg, item);

				loadState = STATE_IDLE;
				AdStateStore.getInstance(context).saveNativeTime();// 请求广告成功后保存请求时间
				AdManager.onAdReceived();
				// 重置请求失败次数
				if (prefs != null) {
					prefs.saveNcont(0);
					prefs.saveNtime("");

					// 保存配置数据
					prefs.saveNoadnum(slotId, ad.noadnum);
					prefs.saveNoadwait(slotId, ad.noadwait);
				}
			} else {
				//接收返回码是非0
				if (listener != null) {
					// A non-empty server message is preferred over the generic FOUND_AD_ERR code.
					if (ad.msg != null && !ad.msg.isEmpty()) {
						listener.onAdFailed(ad.msg);
					} else {
						listener.onAdFailed(ErrorCode.FOUND_AD_ERR.getCode());
					}
				}
				loadState = STATE_IDLE;
				if (prefs != null) {
					prefs.saveNcont(prefs.getNcont() + 1);
					prefs.saveNtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
				}
			}

		}
		
		// When ret is "0" and a clickid is present, that id is substituted into the click,
		// download, install and activation URL lists, and lpg may be replaced by the dstlink
		// chosen by noxy; in every case the click then goes on to handleAdClick.
		if (263 == task.taskId) {
			final GdtEntity gdtcurrentAd = (GdtEntity) task.outObject;
			SDKLog.e("clktype", "替换前 ----:" + currentAd.click.toString());
			if (!TextUtils.isEmpty(gdtcurrentAd.getRet())
					&& gdtcurrentAd.getRet().equals("0")
					&& !TextUtils.isEmpty(gdtcurrentAd.getClickid())) {

				SDKLog.e("clktype", "-----  替换 ----:");
				currentAd.click = Utils.replaceClickId(currentAd.click,
						gdtcurrentAd.getClickid());
				currentAd.downsucc = Utils.replaceClickId(currentAd.downsucc,
						gdtcurrentAd.getClickid());
				currentAd.installsucc = Utils.replaceClickId(
						currentAd.installsucc, gdtcurrentAd.getClickid());
				currentAd.appactive = Utils.replaceClickId(currentAd.appactive,
						gdtcurrentAd.getClickid());

				if (!TextUtils.isEmpty(gdtcurrentAd
						.getDstlink(currentAd.noxy))) {
					currentAd.lpg = gdtcurrentAd.getDstlink(currentAd.noxy);
				}

			}

			SDKLog.e("clktype", "替换后 ----:" + currentAd.click.toString());
			handleAdClick(currentAd);
		}
	}

	@Override
	public void onError(Object outObject) {

		try {
			// 可以通过 taskId判定是哪个任务上来的
			// 进行错误处理

			TaskEntity task = (TaskEntity) outObject;

			// A failed ad load counts as a failure like a rejected ad, and an empty message is
			// replaced with a default "no ad data" text before reaching the listener.
			if (259 == task.taskId) {

				// 保存请求失败次数
				if (prefs != null) {
					prefs.saveNcont(prefs.getNcont() + 1);
					prefs.saveNtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
				}

				if (listener != null) {
					if (TextUtils.isEmpty(task.errorMsg.errorMessage)) {
						task.errorMsg.errorMessage = "暂无广告数据";
					}
					listener.onAdFailed(task.errorMsg.errorMessage);
				}
				loadState = STATE_IDLE;
			}

			// If the click-id request fails, the click still proceeds with the unchanged
			// currentAd.
			if (263 == task.taskId) {
				SDKLog.e("clktype", "----- onError----:");
				handleAdClick(currentAd);
			}
		} catch (Throwable t) {
			t.printStackTrace();

		}
	}
	
	 /**
	  * Position is the NativeAdInfo index; an out-of-range position throws inside the try and is
	  * only printed, so no impression is sent.
	  */
	 public void onDisplay(int position) {
			try {
				AdEntity addis = adList.get(position);
				if (null != addis) {
					SDKLog.e("info", "------显示上报----");
					ArrayList<String> arraySend = addis.imp;
					ReportRule report = new ReportRule.Builder()
							// 广告下发的展示上报地址
							.arrayList(arraySend)
							.sendTypeId(523) // 显示上报
							.build();
					report.sendReportTrack();
					// The impression list is also stored in Constants.imp_send.
					Constants.imp_send = addis.imp;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	 @Deprecated
	public void setOnClickListener(int position) {
		if (adList.size() > position) {
			currentAd = adList.get(position);
		}

		SDKLog.e("clktype", "ad.clktype ----:" + currentAd.clktype);
		if (currentAd.clktype == 1) {// 先请求广点通获取clickid
			HttpUtil.AddTaskToQueueHead(currentAd.lpg, 263,
					new GdtParser(), this);
		} else {
			handleAdClick(currentAd);
		}

	}
	@Deprecated
	public void setOnClickListener(View view, int position) {
		if (adList.size() > position) {
			currentAd = adList.get(position);
		}

		SDKLog.e("clktype", "ad.clktype ----:" + currentAd.clktype);
		if (currentAd.clktype == 1) {// 先请求广点通获取clickid
			HttpUtil.AddTaskToQueueHead(currentAd.lpg, 263,
					new GdtParser(), this);
		} else {
			handleAdClick(currentAd);
		}

	}
	/**
	 * 增大关闭按钮
	 */
	public void setCLoseBtnBig() {
		Constants.CLOSE_BUTTON = 38;
	}
	/**
	 * The touch coordinates are stored in fields before lpg is rewritten, because handleAdClick
	 * and every click report reuse them.
	 */
	public void setOnClickListener(int position, float x_down, float y_down,
			float x_up, float y_up) {
		SDKLog.e(this.getClass().getName(), ".x-y ----dx:" + x_down + "--dy:"
				+ y_down + "--ux:" + x_up + "--uy:" + y_up);
		downX = x_down;
		downY = y_down;
		upX = x_up;
		upY = y_up;
		if (adList.size() > position) {
			currentAd = adList.get(position);
		}
		currentAd.lpg = Utils.replaceXY(currentAd.lpg, x_down, y_down, x_up,
				y_up, this.getClass().getName());
		SDKLog.e(this.getClass().getName(), "替换后lpg:" + currentAd.lpg);
		SDKLog.e("clktype", "ad.clktype ----:" + currentAd.clktype);
		if (currentAd.clktype == 1) {// 先请求广点通获取clickid
			HttpUtil.AddTaskToQueueHead(currentAd.lpg, 263,
					new GdtParser(), this);
		} else {
			handleAdClick(currentAd);
		}

	}

	/**
	 * Only the list is emptied; currentAd keeps pointing at the last ad.
	 */
	public void clear() {
		if (adList != null) {
			adList.clear();
		}

	}

	/**
	 * Order matters: a deep link the device can open wins, reports the click and returns;
	 * otherwise lpg decides between an APK download and the landing page.
	 */
	private void handleAdClick(AdEntity ad) {

		// lpg gets the stored touch coordinates through Utils.replaceXY before any branch uses it.
		if (ad != null && !TextUtils.isEmpty(ad.lpg)) {
			ad.lpg = Utils.replaceXY(ad.lpg, downX, downY, upX, upY,
					this.getClass().getName());
			
			if(!TextUtils.isEmpty(ad.dplink)){
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(ad.dplink));
				if (Utils.deviceCanHandleIntent(context, intent)) {
					intent.setAction(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					context.startActivity(intent);
					//点击上报
					ReportRule report_down = new ReportRule.Builder()
							// 广告下发的点击地址
							.arrayList(ad.click)
							.sendTypeId(524) // 点击上报
							.ClickXY(downX, downY, upX, upY).build();
					report_down.sendReportTrack();

					AdManager.onAdClicked();

					return;
				} 
			}
			// An APK is recognised by a trailing "apk", ".apk" anywhere in the URL, or
			// Utils.isAPK.
			if (ad.lpg.endsWith("apk") || ad.lpg.contains(".apk")
					|| Utils.isAPK(ad.lpg)) {
				// 保存此任务在数据库中
				long downloadEntryId = Utils.insertDownloadRecord(context, ad);

				// 下载
				Intent i = new Intent(context.getApplicationContext(),
						DownloadService.class);
				i.putExtra("action", "b");
				i.putExtra("id", downloadEntryId);
				i.putExtra("dtimes", ad.dtimes);
				// The service is started, and if Utils.isServiceExisted then reports it absent, it
				// is started again with the same extras; errors there are only logged.
				context.getApplicationContext().startService(i);

				try {
					// 后台服务不存在，启动
					if (!Utils.isServiceExisted(context,
							DownloadService.class.getName())) {
						// 创建意图
						Intent intent1 = new Intent(
								context.getApplicationContext(),
								DownloadService.class);
						intent1.putExtra("action", "b");
						intent1.putExtra("id", downloadEntryId);
						intent1.putExtra("dtimes", ad.dtimes);
						// 开启服务
						context.getApplicationContext().startService(intent1);
					}
				} catch (Throwable t) {
					Log.d(getClass().getName(), "start download err.", t);
				}
				Utils.showToast(context, "正在下载中...请稍候!");

			} else {
				// 启动广告落地页
				Intent intent = new Intent(context, AdActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("url", ad.lpg);
				intent.putExtra("st", ad.st);
				intent.putExtra("dtimes", ad.dtimes);
				if(!TextUtils.isEmpty(ad.dplink)){
					intent.putExtra("dplink", ad.dplink);
				}
				if (ad.kt.size() > 0) {
					intent.putExtra("kt", ad.kt);
				}
				if (!ad.downsucc.isEmpty()) {
					intent.putExtra("downsucc ", ad.downsucc);
				}
				if (!ad.installsucc.isEmpty()) {
					intent.putExtra("installsucc", ad.installsucc);
				}
				if (!ad.appactive.isEmpty()) {
					intent.putExtra("appactive", ad.appactive);
				}
				context.getApplicationContext().startActivity(intent);
			} 
			// 点击上报
			ReportRule report = new ReportRule.Builder()
					// 广告下发的点击地址
					.arrayList(ad.click)
					.sendTypeId(524) // 点击上报
					.ClickXY(downX, downY, upX, upY).build();
			report.sendReportTrack();

			AdManager.onAdClicked();

		} else {
			// A null ad or an empty landing page only reports a failure; no click is reported.
			if (listener != null) {
				listener.onAdFailed("暂无落地页数据.");
			}
		}

	}

	@Deprecated
	public void onDisplay() {
		try {

			if (null != currentAd) {
				ArrayList<String> arraySend = currentAd.imp;
				Constants.imp_send = currentAd.imp;
				ReportRule report = new ReportRule.Builder()
						// 广告下发的展示上报地址
						.arrayList(arraySend)
						.sendTypeId(523) // 显示上报
						.build();
				report.sendReportTrack();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Deprecated
	public void setOnClickListener(Activity activity) {

		SDKLog.e("clktype", "ad.clktype ----:" + currentAd.clktype);
		if (currentAd.clktype == 1) {// 先请求广点通获取clickid
			HttpUtil.AddTaskToQueueHead(currentAd.lpg, 263,
					new GdtParser(), this);
		} else {
			handleClickUrl(currentAd.lpg);
		}

	}

	/**
	 * The url argument is used only as the landing-page url; APK detection and every other field
	 * come from currentAd, and only ".apk" with the dot counts as a suffix here.
	 */
	private void handleClickUrl(String url) {

		if (currentAd != null && !TextUtils.isEmpty(currentAd.lpg)) {

			if (currentAd.lpg.endsWith(".apk") || currentAd.lpg.contains(".apk")
					|| Utils.isAPK(currentAd.lpg)) {
				// 保存此任务在数据库中
				long downloadEntryId = Utils.insertDownloadRecord(context,
						currentAd);

				// 下载
				Intent i = new Intent(context.getApplicationContext(),
						DownloadService.class);
				i.putExtra("action", "b");
				i.putExtra("id", downloadEntryId);
				i.putExtra("dtimes", currentAd.dtimes);
				context.getApplicationContext().startService(i);

				try {
					// 后台服务不存在，启动
					if (!Utils.isServiceExisted(context,
							DownloadService.class.getName())) {
						// 创建意图
						Intent intent1 = new Intent(
								context.getApplicationContext(),
								DownloadService.class);
						intent1.putExtra("action", "b");
						intent1.putExtra("id", downloadEntryId);
						intent1.putExtra("dtimes", currentAd.dtimes);
						// 开启服务
						context.getApplicationContext().startService(intent1);
					}
				} catch (Throwable t) {
					Log.d(getClass().getName(), "start download err.", t);
				}
				Utils.showToast(context, "正在下载中...请稍候!");

			} else {
				// 启动广告落地页
				Intent intent = new Intent(context, AdActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("url", url);
				intent.putExtra("dtimes", currentAd.dtimes);
				if(!TextUtils.isEmpty(currentAd.dplink)){
					intent.putExtra("dplink", currentAd.dplink);
				}
				if (!currentAd.downsucc.isEmpty()) {
					intent.putExtra("downsucc ", currentAd.downsucc);
				}
				if (!currentAd.installsucc.isEmpty()) {
					intent.putExtra("installsucc", currentAd.installsucc);
				}
				if (!currentAd.appactive.isEmpty()) {
					intent.putExtra("appactive", currentAd.appactive);
				}
				context.startActivity(intent);
			} 

			ReportRule report = new ReportRule.Builder()
					// 广告下发的点击地址
					.arrayList(currentAd.click)
					.sendTypeId(524) // 点击上报
					.ClickXY(downX, downY, upX, upY).build();
			report.sendReportTrack();

			AdManager.onAdClicked();

		} else {
			if (listener != null) {
				listener.onAdFailed("暂无落地页数据.");
			}
		}
	}
}
