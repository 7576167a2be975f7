/*
 * Callback that receives the list of report URLs gathered for a click in a web view.
 */
package com.prilador.sdk;

import java.util.ArrayList;

public interface WebViewClickCallback {

    void onWebViewClick(ArrayList<String> reportUrlList);
}
