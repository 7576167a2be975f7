package com.brinetec.android.plugin.jsbridge;

/** Marks a class whose static calls a page may make through {@link JsBridgeChromeClient}. */
public interface JsBridgeApi {
}
