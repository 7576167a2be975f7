/* Stand-in for the HyDJ pay SDK's pay callback type (not the real SDK). */
package com.xiaomi.hy.dj;

public interface PayResultCallback {
    void onSuccess(String cpOrderId);

    void onError(int code, String msg);
}
