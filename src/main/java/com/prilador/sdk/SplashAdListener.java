package com.prilador.sdk;

/**开屏广告监听器。用于获取开屏广告各个状态的回调。 */
public interface SplashAdListener {

	/** 开屏广告展示时的回调。 */
	public void onSplashAdShow();

	/** 开屏广告用户点击时的回调。 */
	public void onSplashAdClick();

	/** 开屏广告关闭时的回调。 */
	public void onSplashAdDismiss();

	/**
	 * 开屏广告错误时的回调。
	 *
	 * @param message
	 *            错误信息，数据准备失败，数据完全为空。
	 */
	public void onSplashAdFailed(String message);

}
