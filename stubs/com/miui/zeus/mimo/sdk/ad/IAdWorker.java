/* Stand-in for the Mimo ad SDK's ad worker (not the real SDK): loads one ad for a position and shows it in its container. */
package com.miui.zeus.mimo.sdk.ad;

import android.view.View;

public interface IAdWorker {
    boolean isReady();

    void load(String positionId);

    void loadAndShow(String positionId);

    void show();

    View updateAdView(View convertView, int index);

    void recycle();
}
