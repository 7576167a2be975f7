/* Stand-in for the HyDJ pay SDK's init callback type (not the real SDK). */
package com.xiaomi.hy.dj;

public interface InitCallback {
    void onInitSuccess();

    void onInitFail(int code, String msg);
}
