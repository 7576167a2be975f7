package com.prilador.sdk;

/** 原生广告监听器：广告数据到达或请求失败时回调。 */
public interface AdNativeListener {

	/** 原生广告数据到达：msg 是广告服务器的消息，info 是要展示的图片、文字和目标。 */
	public void onAdRecieved(String msg, NativeAdInfo info);

	/** 原生广告请求失败，reason 是原因。 */
	public void onAdFailed(String reason);

}
