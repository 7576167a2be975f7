package com.prilador.sdk;

/**
 * 插屏广告监听器。用于获取插屏广告各个状态的回调。
 */
interface InterstitialAdStateListener{

	/**
	 * 插屏广告数据准备就绪时的回调。
	 */
	public void onInterstitialAdReady(String pid);

	/**
	 * 插屏广告展示时的回调。
	 */
	public void onInterstitialAdShow(String pid);

	/**
	 * 插屏广告用户点击时的回调。
	 */
	public void onInterstitialAdClick(String pid);

	/**
	 * 插屏广告关闭时的回调。
	 */
	public void onInterstitialAdClose(String pid);

	/**
	 * 插屏广告错误时的回调。
	 *
	 * @param series
	 *          series:错误广告对应的队列；
	 * @param message
	 *            错误信息，数据准备失败，数据完全为空。
	 */
	public void onInterstitialAdFailed(String message,String series);

}
