/*
 * VideoView that tracks playback for an ad host. It moves between stopped, paused and playing
 * states, sends pause, resume, completion and error events to registered callbacks, and starts a
 * progress thread on the first start after a stop. When audio control is enabled, it also manages
 * the music stream volume. It restores the level read at creation on pause, stop and completion,
 * and reapplies the tracked level on resume. The completion listener is fixed to the view itself,
 * so outside code cannot replace it.
 */
package com.prilador.sdk.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

public class TrackingVideoView extends VideoView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
  VideoAdHost adHost;
  private AudioManager audioManager;
  /**
   * This same list is handed to each progress thread and read by the prepared listener, so
   * callbacks added after a start still receive progress and play events.
   */
  final List<VideoCallback> callbacks;
  private int originalVolume = 0;
  private int currentVolume = 0;
  private VideoProgressThread progressThread;
  /**
   * Off by default: until setOpenAudioManager is called, setAudio does nothing, so mute and
   * restore calls only update the tracked level.
   */
  private boolean audioControlEnabled = false;
  
  private PlaybackState playbackState = PlaybackState.STOPPED;

  public TrackingVideoView(Context context)
  {
    super(context);
    this.callbacks = new ArrayList(1);
    initialize(null);
  }
  
  public TrackingVideoView(Context context, VideoAdHost adHost)
  {
    super(context);
    this.callbacks = new ArrayList(1);
    initialize(adHost);
  }

	/**
	 * Sets the tracked level back to the creation-time level and applies it, undoing an earlier
	 * setMute.
	 */
	public void setSysMute()
	{
		this.currentVolume = originalVolume;
		setAudio(originalVolume);
	}
  
	public void setOpenAudioManager()
	  {
		  audioControlEnabled = true;
	  }
	
  private void initialize(VideoAdHost adHost)
  {
    super.setOnCompletionListener(this);
    super.setOnErrorListener(this);
    this.adHost = adHost;
    this.audioManager = ((AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE));
    // The music stream's level at creation is what pause, stop and completion restore.
    this.originalVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    this.currentVolume = this.originalVolume;

    setOnPreparedListener(new VideoPreparedListener(this));
  }
  
  private void setAudio(int volume)
  {
    if (this.audioControlEnabled) {
      // FLAG_PLAY_SOUND makes the system play a sound as the volume changes.
      this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
    }
  }
  
  public void setMute()
  {
    // Recording zero means a later resume, or a start after pause, keeps the stream silent instead
    // of restoring the original level.
    this.currentVolume = 0;
    setAudio(this.currentVolume);
  }
  
  public void start()
  {
    super.start();
    // The previous state picks the action: from STOPPED a fresh progress thread starts, from
    // PAUSED the volume that pause restored is set back and callbacks get onVideoResume, from
    // PLAYING nothing extra happens.
    PlaybackState previousState = this.playbackState;
    
    this.playbackState = PlaybackState.PLAYING;
    switch (previousState)
    {
    case STOPPED: 
      this.progressThread = new VideoProgressThread(this.adHost, this.callbacks);
      this.progressThread.start();
      break;
    case PAUSED: 
      setAudio(this.currentVolume);
      for (VideoCallback callback : this.callbacks) {
        callback.onVideoResume(this.adHost);
      }
    }
  }
  
  public void pause()
  {
    super.pause();
    this.playbackState = PlaybackState.PAUSED;
    setAudio(this.originalVolume);
    for (VideoCallback callback : this.callbacks) {
      callback.onVideoPause(this.adHost);
    }
    // The player and the progress thread are kept, so the next start plays on from here and
    // fires onVideoResume.
  }
  
  public void resume()
  {
    // Unlike start from PAUSED, this leaves playbackState unchanged; it only reapplies the tracked
    // level and notifies resume.
    super.resume();
    
    setAudio(this.currentVolume);
    for (VideoCallback callback : this.callbacks) {
      callback.onVideoResume(this.adHost);
    }
  }
  
  public void stopPlayback()
  {
    super.stopPlayback();
    // releasePlayer ignores its player argument, so null is enough here.
    releasePlayer(null);
  }
  
  private void releasePlayer(MediaPlayer player)
  {
    // Volume is restored even when already stopped; the rest runs only when leaving PAUSED or
    // PLAYING.
    setAudio(this.originalVolume);
    if (this.playbackState == PlaybackState.STOPPED) {
      return;
    }
    this.playbackState = PlaybackState.STOPPED;
    if (this.progressThread != null)
    {
      this.progressThread.quit();
      try
      {
        // Waiting for the thread to end means no progress tick runs after stop; an interrupt while
        // waiting is rethrown unchecked.
        this.progressThread.join();
      }
      catch (InterruptedException e)
      {
        throw new RuntimeException(e);
      }
      this.progressThread = null;
    }
  }
  
  public void onCompletion(MediaPlayer player)
  {
    releasePlayer(player);
    setAudio(this.originalVolume);
    for (VideoCallback callback : this.callbacks) {
      callback.onVideoComplete(this.adHost);
    }
  }
  
  public boolean onError(MediaPlayer player, int what, int extra)
  {
    for (VideoCallback callback : this.callbacks) {
      callback.onVideoError(this.adHost);
    }
    releasePlayer(player);
    // Returning true tells MediaPlayer the error was handled, so onCompletion is not also called.
    return true;
  }
  
  public void addCallback(VideoCallback callback)
  {
    // Registering the same callback twice has no effect.
    if (this.callbacks.contains(callback)) {
      return;
    }
    synchronized (this.callbacks)
    {
      this.callbacks.add(callback);
    }
  }
  
  public void removeCallback(VideoCallback callback)
  {
    synchronized (this.callbacks)
    {
      this.callbacks.remove(callback);
    }
  }
  
  public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
  {
    // initialize installs this view as the completion listener; replacing it would skip releasing
    // the progress thread and the onVideoComplete callbacks.
    throw new UnsupportedOperationException();
  }
  
  static enum PlaybackState
  {
    STOPPED, 
    PAUSED, 
    PLAYING;
    
    private PlaybackState() {}
  }
}
