package com.prilador.sdk.video;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

/**
 * Polls the host's video once a second on its own looper and delivers position and duration in
 * seconds to callbacks.
 */
public class VideoProgressThread extends Thread
{
  private static final int MSG_TICK = 1;
  private static final int MSG_QUIT = 2;
  private boolean playStarted;
  private boolean quitRequested;
  private Handler controlHandler;
  private VideoAdHost adHost;
  private List<VideoCallback> callbacks;
  private Handler progressHandler;
  
  public VideoProgressThread(VideoAdHost paramVideoAdHost, List<VideoCallback> paramList)
  {
    this.adHost = paramVideoAdHost;
    this.callbacks = paramList;
    setName("TVASTVideoProgressThread");
    // Built on the constructing thread's looper, so progress callbacks run there rather than on
    // this thread.
    this.progressHandler = new Handler(new ProgressMessageHandler(this));
  }
  
  public synchronized void quit()
  {
    // Before run has created the control handler, the request is kept and run ends at once.
    this.quitRequested = true;
    if (this.controlHandler != null)
    {
      Message localMessage = Message.obtain(this.controlHandler, MSG_QUIT);
      // Sent to the front so a pending tick cannot run before the stop.
      this.controlHandler.sendMessageAtFrontOfQueue(localMessage);
    }
  }
  
  public void run()
  {
    Looper.prepare();
    synchronized (this)
    {
      if (this.quitRequested) {
        return;
      }
      this.controlHandler = new Handler(new ControlMessageHandler(this));
    }
    
    this.controlHandler.sendEmptyMessage(MSG_TICK);
    Looper.loop();
  }
  
  protected boolean handleControlMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    case MSG_TICK: 
      reportProgress();
      // Re-posts itself, giving one tick per second until quit removes it.
      this.controlHandler.sendEmptyMessageDelayed(MSG_TICK, 1000L);
      return true;
    case MSG_QUIT: 
      this.controlHandler.removeCallbacksAndMessages(null);
      Looper.myLooper().quit();
      return true;
    }
    return false;
  }
  
  private void reportProgress()
  {
    try
    {
      if (!this.adHost.getVideoView().isPlaying()) {
        return;
      }
      int i = this.adHost.getVideoView().getCurrentPosition();
      int j = this.adHost.getVideoView().getDuration();
      // Milliseconds become whole seconds; for example 4500 ms of 30000 ms is sent as 4 and 30.
      this.progressHandler.sendMessage(Message.obtain(this.progressHandler, 1, i / 1000, j / 1000));
    }
    catch (IllegalStateException localIllegalStateException) {}
  }
  
  protected boolean handleProgressMessage(Message paramMessage)
  {
    if (paramMessage.what != 1) {
      return false;
    }
    int i = paramMessage.arg1;
    int j = paramMessage.arg2;
    for (VideoCallback localVideoCallback : this.callbacks) {
      localVideoCallback.onVideoProgress(this.adHost, i, j);
    }
    if (!this.playStarted)
    {
      // onVideoPlay fires once, on the first tick past zero seconds.
      if (i > 0)
      {
        this.playStarted = true;
        for (VideoCallback localVideoCallback : this.callbacks) {
          localVideoCallback.onVideoPlay(this.adHost);
        }
      }
    }
    return true;
  }
}
