package com.prilador.sdk;

/**
 * 插屏广告监听器。用于获取插屏广告各个状态的回调。
 */
public interface InterstitialAdListener {

	/**
	 * 插屏广告数据准备就绪时的回调。
	 */
	public void onInterstitialAdReady();

	/**
	 * 插屏广告展示时的回调。
	 */
	public void onInterstitialAdShow();

	/**
	 * 插屏广告用户点击时的回调。
	 */
	public void onInterstitialAdClick();

	/**
	 * 插屏广告关闭时的回调。
	 */
	public void onInterstitialAdClose();

	/**
	 * 插屏广告错误时的回调。
	 *
	 * @param message
	 *            错误信息，数据准备失败，数据完全为空。
	 */
	public void onInterstitialAdFailed(String message);

}
