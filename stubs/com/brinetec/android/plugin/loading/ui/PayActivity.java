/*
 * Stand-in for the brinetec pay plugin's pay page Activity (billing, not rebuilt): it shows the page named by
 * its Intent's data in a WebView with the JS bridge on it, and does what the bridge asks in the plainest way.
 * The keyboards are a dialog with one text field, the file and camera calls go to the system's pickers, and
 * the page's pay result goes back to whoever opened the page, unread.
 */
package com.brinetec.android.plugin.loading.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.brinetec.android.plugin.jsbridge.JsBridge;
import com.brinetec.android.plugin.jsbridge.JsBridgeChromeClient;
import com.brinetec.android.plugin.pub.location.LocationHolder;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

public class PayActivity extends Activity {
    /** The page's pay result, in the Intent handed back to the opener. */
    public static final String EXTRA_RESULT = "result";
    private static final int REQUEST_FILE = 1;
    private static final int REQUEST_CAMERA = 2;
    private WebView webView;
    private String pendingCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new JsBridgeChromeClient(JsBridge.JSBRIDGENAME, JsBridge.class));
        setContentView(webView);
        webView.loadUrl(getIntent().getDataString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocationHolder.getInstance().update(this);
    }

    public void startPasswordKeyBoard(JSONObject params, String callbackName) {
        askInput(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, callbackName);
    }

    public void startCreditKeyboard(JSONObject params, String callbackName) {
        askInput(InputType.TYPE_CLASS_NUMBER, callbackName);
    }

    public void startNumberKeyboard(JSONObject params, String callbackName) {
        askInput(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, callbackName);
    }

    public void notifyPayResult(String result) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, result));
        finish();
    }

    public void repay() {
        webView.reload();
    }

    public void upFile(JSONObject params, String callbackName) {
        pendingCallback = callbackName;
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), REQUEST_FILE);
    }

    public void startCamera(JSONObject params, String callbackName) {
        pendingCallback = callbackName;
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    public String goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
        return JsBridge.getJSONObject(0, JsBridge.getStr(webView, "brinetec_tip_jsbridge_success")).toString();
    }

    /** Hands the picked file's uri, or the photo as a JPEG data url, to the page's callback; "" if none came. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String answer = "";
        if (resultCode == RESULT_OK && data != null) {
            Bitmap photo = requestCode == REQUEST_CAMERA ? (Bitmap) data.getParcelableExtra("data") : null;
            if (photo != null) {
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                answer = "data:image/jpeg;base64," + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
            } else if (data.getData() != null) {
                answer = data.getDataString();
            }
        }
        callPage(pendingCallback, answer);
    }

    private void askInput(int inputType, final String callbackName) {
        final EditText input = new EditText(this);
        input.setInputType(inputType);
        new AlertDialog.Builder(this).setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callPage(callbackName, input.getText().toString());
                    }
                }).show();
    }

    private void callPage(String callbackName, String value) {
        webView.evaluateJavascript(callbackName + "(" + JSONObject.quote(value) + ")", null);
    }
}
