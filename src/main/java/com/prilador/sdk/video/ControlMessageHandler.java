/*
 * Handler callback that forwards each control message to the owning progress thread, which reports
 * whether it was handled.
 */
package com.prilador.sdk.video;

import android.os.Handler;
import android.os.Message;

class ControlMessageHandler implements Handler.Callback {
    final VideoProgressThread thread;
    
    ControlMessageHandler(VideoProgressThread thread) { this.thread = thread; }
    
    public boolean handleMessage(Message msg) { return this.thread.handleControlMessage(msg); }
}
