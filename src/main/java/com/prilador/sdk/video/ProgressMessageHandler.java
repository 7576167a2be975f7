/*
 * Handler callback that forwards each progress message to the owning progress thread, which
 * reports whether it was handled.
 */
package com.prilador.sdk.video;

import android.os.Handler;
import android.os.Message;

class ProgressMessageHandler implements Handler.Callback {
    final VideoProgressThread thread;
    
    ProgressMessageHandler(VideoProgressThread thread) { this.thread = thread; }
    
    public boolean handleMessage(Message msg) { return this.thread.handleProgressMessage(msg); }
}
