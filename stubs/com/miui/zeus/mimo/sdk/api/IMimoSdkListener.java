/* Stand-in for the Mimo ad SDK's start listener (not the real SDK): MimoSdk.init answers it on the main thread. */
package com.miui.zeus.mimo.sdk.api;

public interface IMimoSdkListener {
    void onSdkInitSuccess();

    void onSdkInitFailed();
}
