/* Stand-in for the Mimo ad SDK's ad listener (not the real SDK): the workers call it on the main thread. */
package com.miui.zeus.mimo.sdk.listener;

public interface MimoAdListener {
    void onStimulateSuccess();

    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String error);

    void onAdLoaded(int size);
}
