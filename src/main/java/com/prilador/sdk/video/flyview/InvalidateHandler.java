/*
 * Handles each message it receives, whatever its content, by invalidating the given NewsFlyView,
 * so the view redraws on the thread that owns this handler.
 */
package com.prilador.sdk.video.flyview;

import android.os.Handler;
import android.os.Message;

/**
 * 
 * 收到消息时重绘弹幕视图
 * 
 */
class InvalidateHandler extends Handler {
	final NewsFlyView view;

	InvalidateHandler(NewsFlyView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		view.invalidate();
	}
}
