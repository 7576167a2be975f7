package com.prilador.sdk;

//广告视频播放监听回调
public interface VideoAdListener {

    // 视频就绪
    public void onVideoAdReady();

    // 广告失败
    public void onVideoAdFailed(String message);

    // 广告开始
    public void onVideoAdStart();

    // 广告进度
    public void onVideoAdProgress(int currentTime, int totalTime);

    // 广告结束
    public void onVideoAdComplete();

    // 广告关闭
    public void onVideoAdClose();

}
