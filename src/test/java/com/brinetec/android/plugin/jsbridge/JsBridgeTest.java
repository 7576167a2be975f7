package com.brinetec.android.plugin.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;

import com.brinetec.android.plugin.loading.ui.PayActivity;
import com.brinetec.android.plugin.pub.BrinetecPlugin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** A pay page's calls on mybridge, played the way the WebView hands them to the client PayActivity registers. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can move the first activity through pause and resume.
     */
    private ActivityController<PayActivity> controller;
    private PayActivity activity;
    private WebView page;

    /**
     * Runs before each test, so every test starts on a freshly set-up PayActivity.
     */
    @Before
    public void openPayPage() {
        controller = open();
        activity = controller.get();
        page = pageOf(activity);
    }

    private ActivityController<PayActivity> open() {
        // setup() runs the activity through create, start and resume, so the WebView and its
        // chrome client exist when this returns.
        return Robolectric.buildActivity(PayActivity.class,
                new Intent(app, PayActivity.class).setData(Uri.parse("file:///pay.html"))).setup();
    }

    private static WebView pageOf(Activity activity) {
        // Relies on the WebView being the first child of the content frame; the cast fails if
        // PayActivity puts anything else there first.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** What the page's {@code mybridge.method(args)} returns when it runs in {@code view}; null if refused. */
    private String call(WebView view, String method, Object... args) throws Exception {
        // The receiver is not needed: the result's string is read straight off the object after
        // onJsPrompt returns.
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
            }
        });
        // A call encodes as {"method":name,"args":[...]}; for example, call(page, "getKey") sends
        // {"method":"getKey","args":[]}. A JSONObject argument nests as an object, and a String
        // argument stays a string.
        String call = new JSONObject().put("method", method).put("args", new JSONArray(Arrays.asList(args))).toString();
        // The client always comes from the current page, while view names the WebView the call
        // claims to come from, which lets the last test aim PayActivity's client at WebViews
        // outside a PayActivity. The prompt message "mybridge" marks a bridge call, and true means
        // the client took it.
        assertTrue(shadowOf(page).getWebChromeClient().onJsPrompt(view, "file:///pay.html", "mybridge", call, result));
        // For calls that answer later this is an empty string, and the real result arrives through
        // the page callback.
        return result.getStringResult();
    }

    /**
     * Only for calls that answer with JSON; a null answer would make the JSONObject constructor
     * throw.
     */
    private JSONObject answer(String method, Object... args) throws Exception {
        return new JSONObject(call(page, method, args));
    }

    /**
     * errMsg must follow errCode: 0 reads "Success", any other code "Failed". The answer text
     * doubles as the failure message.
     */
    private static void assertErrCode(int errCode, JSONObject answer) throws Exception {
        assertEquals(answer.toString(), errCode, answer.getInt("errCode"));
        assertEquals(errCode == 0 ? "Success" : "Failed", answer.getString("errMsg"));
    }

    @Test
    public void pageGetsTheBridgeAndItsInformationCalls() throws Exception {
        // The bridge script is injected once loading reaches 100 percent, so the script is read
        // right after.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        String script = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("window.mybridge={}") && script.contains("'data3DesEnc'"));

        JSONObject session = answer("getSessionId");
        assertErrCode(0, session);
        assertEquals(BrinetecPlugin.getSessionId(), session.getString("sessionId"));
        JSONObject dev = answer("getDevInfo");
        assertEquals("android", dev.getString("MobileOS"));
        assertEquals(Build.MODEL, dev.getString("Model"));
        assertEquals("2.2.3", answer("getPluginAppVerInfo").getString("pluginAppVer"));

        // A prompt whose message is not "mybridge" returns false, leaving the WebView to show an
        // ordinary prompt.
        assertFalse(shadowOf(page).getWebChromeClient().onJsPrompt(page, "file:///pay.html", "your name?", "", null));
        // A method the bridge does not know is answered with null rather than with an errCode.
        assertNull(call(page, "noSuchCall"));
    }

    @Test
    public void positionIsTakenOnReturnFromTheSettingsAndSentEncrypted() throws Exception {
        assertErrCode(0, answer("gotoLbsSetting"));
        // gotoLbsSetting answers success at once and opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location old = new Location(LocationManager.NETWORK_PROVIDER);
        old.setLatitude(1);
        old.setLongitude(2);
        old.setTime(1000);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        fix.setTime(2000);
        // Both providers are on, and the GPS fix is also the newer one (time 2000 against 1000);
        // the answer below shows it is the fix used.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, old);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Pausing and resuming stands for the user coming back from the settings, which is when
        // the position is taken.
        controller.pause().resume();

        JSONObject lbs = answer("getLbsInfo");
        assertErrCode(0, lbs);
        assertEquals(31.25, lbs.getDouble("LbsLat"), 0);
        assertEquals(121.5, lbs.getDouble("LbsLon"), 0);
        // LbsEnc decrypts with encFlag 2 to "longitude,latitude", here "121.5,31.25", so the
        // encrypted form carries the same fix with longitude first.
        String plain = answer("data3DesEnc", new JSONObject().put("pw", lbs.getString("LbsEnc")).put("encFlag", 2).toString())
                .getString("data");
        assertEquals("121.5,31.25", plain);
    }

    @Test
    public void passwordIsEncryptedToHexAndBack() throws Exception {
        JSONObject enc = answer("data3DesEnc", "{\"pw\":\"pay-123456\",\"encFlag\":1}");
        assertErrCode(0, enc);
        String hex = enc.getString("data");
        // The ciphertext is uppercase hex in whole blocks of 16 hex digits, that is, 8 bytes each.
        assertTrue(hex, hex.matches("([0-9A-F]{16})+"));
        JSONObject dec = answer("data3DesEnc", "{\"pw\":\"" + hex + "\",\"encFlag\":2}");
        assertErrCode(0, dec);
        assertEquals("pay-123456", dec.getString("data"));

        // Each of these fails with errCode 1. encFlag 3 is neither 1 nor 2, and "zz" is not hex.
        // Dropping one digit leaves an odd count, and dropping two leaves bytes that are not whole
        // blocks. A missing pw is refused.
        assertErrCode(1, answer("data3DesEnc", "{\"pw\":\"pay-123456\",\"encFlag\":3}"));
        assertErrCode(1, answer("data3DesEnc", "{\"pw\":\"zz\",\"encFlag\":2}"));
        assertErrCode(1, answer("data3DesEnc", "{\"pw\":\"" + hex.substring(1) + "\",\"encFlag\":2}"));
        assertErrCode(1, answer("data3DesEnc", "{\"pw\":\"" + hex.substring(2) + "\",\"encFlag\":2}"));
        assertErrCode(1, answer("data3DesEnc", "{\"encFlag\":1}"));
    }

    @Test
    public void configAndKeysAreKeptApartAcrossPages() throws Exception {
        // setConfig accepts its argument either as a JSON string or as a JSONObject.
        assertErrCode(0, answer("setConfig", "{\"key\":\"channel\",\"value\":\"web\"}"));
        assertErrCode(0, answer("setConfig", new JSONObject("{\"key\":\"lang\",\"value\":\"en\"}")));
        assertErrCode(0, answer("setKey", "{\"key\":\"card\",\"value\":\"6222\"}"));
        assertErrCode(1, answer("setKey", "{\"value\":\"6222\"}"));

        // A second PayActivity sees what the first stored, so config and keys live outside any one
        // activity.
        page = pageOf(open().get());
        JSONObject config = answer("getConfig");
        assertEquals("web", config.getString("channel"));
        assertEquals("en", config.getString("lang"));
        // Exactly two entries shows the setKey pair did not land in the config.
        assertEquals(2, config.length());
        // getKey answers with the stored pairs themselves, with no errCode wrapper.
        assertEquals("{\"card\":\"6222\"}", call(page, "getKey"));
    }

    @Test
    public void progressIsShownWithThePagesTextAndClosed() throws Exception {
        // isCancel false makes the dialog non-cancelable; without isCancel the call is refused, as
        // checked at the end.
        assertErrCode(0, answer("showProgress", "{\"text\":\"Paying...\",\"isCancel\":false}"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
        assertEquals("Paying...", shadowOf((ProgressDialog) dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());

        assertErrCode(0, answer("closeProgress"));
        assertFalse(dialog.isShowing());
        assertErrCode(1, answer("showProgress", "{\"text\":\"Paying...\"}"));
    }

    @Test
    public void keyboardsHandTheInputToThePagesCallback() throws Exception {
        for (String keyboard : new String[] {"startPasswordKeyBoard", "startCreditKeyboard", "startNumberKeyboard"}) {
            // The call returns an empty string at once; its second argument names the page
            // function that later gets the typed text.
            assertEquals("", call(page, keyboard, new JSONObject(), "on" + keyboard));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText("6222 0001");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The click's result reaches the page through the main looper, so the looper is
            // drained before reading it.
            shadowOf(Looper.getMainLooper()).idle();
            // The text arrives as a quoted string argument, for example
            // onstartPasswordKeyBoard("6222 0001").
            assertEquals("on" + keyboard + "(\"6222 0001\")", shadowOf(page).getLastEvaluatedJavascript());
        }
    }

    @Test
    public void fileAndPhotoGoToThePagesCallback() throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        call(page, "upFile", "{}", "onFile");
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The shadow delivers the result to the activity as the answer to the request PayActivity
        // started.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/7")));
        // The URI is passed as a JSON-quoted string in which every slash is written as \/.
        assertEquals("onFile(\"content:\\/\\/docs\\/7\")", shadowOf(page).getLastEvaluatedJavascript());

        call(page, "startCamera", new JSONObject(), "onPhoto");
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadow.receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().startsWith("onPhoto(\"data:image\\/jpeg;base64,"));
        // A cancelled capture still calls back, with an empty string.
        shadow.receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertEquals("onPhoto(\"\")", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void pageResultRepayBackAndExitReachThePayActivity() throws Exception {
        assertErrCode(0, answer("repay"));
        assertEquals(1, shadowOf(page).getReloadInvocations());
        // With history to go back to, goBack steps the WebView back and leaves the activity open.
        shadowOf(page).setCanGoBack(true);
        assertErrCode(0, answer("goBack"));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // notifyPayResult ends the activity with RESULT_OK and hands the page's JSON back verbatim
        // under EXTRA_RESULT.
        assertErrCode(0, answer("notifyPayResult", "{\"payStatus\":\"0\",\"orderId\":\"A1\"}"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("{\"payStatus\":\"0\",\"orderId\":\"A1\"}",
                shadowOf(activity).getResultIntent().getStringExtra(PayActivity.EXTRA_RESULT));

        // A fresh activity's page has no history, so goBack closes the activity instead.
        PayActivity second = open().get();
        page = pageOf(second);
        assertErrCode(0, answer("goBack"));
        assertTrue(second.isFinishing());

        page = pageOf(open().get());
        String session = BrinetecPlugin.getSessionId();
        assertErrCode(0, answer("exitPlugin"));
        // exitPlugin finishes the activity owning the calling page and replaces the session id.
        assertTrue(((Activity) page.getContext()).isFinishing());
        assertFalse(session.equals(BrinetecPlugin.getSessionId()));
    }

    @Test
    public void pageActionsOutsideAPayActivityAnswerErrCode1() throws Exception {
        // This is a WebView in a plain Activity, reached by PayActivity's client through call's
        // view argument.
        WebView elsewhere = new WebView(Robolectric.buildActivity(Activity.class).setup().get());
        for (String action : new String[] {"notifyPayResult", "repay", "goBack"}) {
            assertErrCode(1, new JSONObject(call(elsewhere, action, "{}")));
        }
        // The keyboard call still answers with an empty string but shows no dialog.
        assertEquals("", call(elsewhere, "startPasswordKeyBoard", "{}", "onPw"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A WebView on the application context has no activity at all, and exitPlugin is refused
        // there.
        assertErrCode(1, new JSONObject(call(new WebView(app), "exitPlugin")));
    }
}
