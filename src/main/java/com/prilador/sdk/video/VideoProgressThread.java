/*
 * Background thread that polls the ad host's video view about once a second and reports progress
 * to callbacks. run sets up a looper and a control handler that reschedules a tick every 1000 ms.
 * Each tick posts position and duration, in seconds, to a progress handler, which notifies
 * callbacks and fires onVideoPlay once, when played seconds first exceed zero. quit and run
 * synchronize on the thread, so a quit that comes before the handler exists still ends it.
 */
package com.prilador.sdk.video;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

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
  
  public VideoProgressThread(VideoAdHost adHost, List<VideoCallback> callbacks)
  {
    this.adHost = adHost;
    this.callbacks = callbacks;
    setName("TVASTVideoProgressThread");
    // Built in the constructor, so it binds to the constructing thread's looper, which must exist.
    // Progress callbacks therefore run on that thread, not on this one.
    this.progressHandler = new Handler(new ProgressMessageHandler(this));
  }
  
  public synchronized void quit()
  {
    // Before run has created the control handler, the request is kept and run ends at once.
    this.quitRequested = true;
    if (this.controlHandler != null)
    {
      Message quitMessage = Message.obtain(this.controlHandler, MSG_QUIT);
      this.controlHandler.sendMessageAtFrontOfQueue(quitMessage);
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
  
  protected boolean handleControlMessage(Message msg)
  {
    switch (msg.what)
    {
    case MSG_TICK: 
      reportProgress();
      this.controlHandler.sendEmptyMessageDelayed(MSG_TICK, 1000L);
      return true;
    case MSG_QUIT: 
      // Pending ticks are dropped before the looper quits, so none fire afterwards.
      this.controlHandler.removeCallbacksAndMessages(null);
      Looper.myLooper().quit();
      return true;
    }
    return false;
  }
  
  private void reportProgress()
  {
    // An IllegalStateException from the view, for example while the player is not ready, is
    // swallowed and that tick is skipped.
    try
    {
      if (!this.adHost.getVideoView().isPlaying()) {
        return;
      }
      int position = this.adHost.getVideoView().getCurrentPosition();
      int duration = this.adHost.getVideoView().getDuration();
      // Values are milliseconds, so at 12,500 ms of a 30,000 ms video the message carries 12 and
      // 30.
      this.progressHandler.sendMessage(Message.obtain(this.progressHandler, 1, position / 1000, duration / 1000));
    }
    catch (IllegalStateException e) {}
  }
  
  protected boolean handleProgressMessage(Message msg)
  {
    if (msg.what != 1) {
      return false;
    }
    int secondsPlayed = msg.arg1;
    int videoDuration = msg.arg2;
    for (VideoCallback callback : this.callbacks) {
      callback.onVideoProgress(this.adHost, secondsPlayed, videoDuration);
    }
    if (!this.playStarted)
    {
      if (secondsPlayed > 0)
      {
        this.playStarted = true;
        for (VideoCallback callback : this.callbacks) {
          callback.onVideoPlay(this.adHost);
        }
      }
    }
    return true;
  }
}
