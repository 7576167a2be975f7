package com.prilador.sdk;

/**
 * 广告状态监听接口
 *
 */
public interface AdListener {
    /**
     * 显示广告
     *
     */
    public void onAdShow(Object info);

    /**
     * 广告点击
     */
    public void onAdClick();

    /**
     * 广告加载错误
     *
     * @param reason 错误描述
     */
    public void onAdError(String reason);
}
