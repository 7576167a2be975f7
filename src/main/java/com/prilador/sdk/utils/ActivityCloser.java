/*
 * Click listener that finishes the given activity, skipping the call when the activity is already
 * finishing.
 */
package com.prilador.sdk.utils;

import android.app.Activity;
import android.view.View;

final class ActivityCloser implements View.OnClickListener {
  final Activity activity;
  
  ActivityCloser(Activity activity) { this.activity = activity; }
  
  public void onClick(View v)
  {
    if (!activity.isFinishing()) {
      activity.finish();
    }
  }
}
