package com.brinetec.android.plugin.jsbridge;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.brinetec.android.plugin.util.Logger;
import com.brinetec.android.plugin.util.SystemUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Puts a bridge object on the page: each public static method of the exposed class whose first parameter is the
 * WebView becomes {@code name.method(...)}. The page's call reaches Java as {@code prompt(name, '{"method":…,
 * "args":[…]}')}; the method runs with the WebView and the page's arguments, and its answer ("" for none) is what
 * the page's call returns.
 */
public class JsBridgeChromeClient extends WebChromeClient {
    private final String name;
    private final Map<String, Method> methods = new HashMap<>();
    private final String script;

    public JsBridgeChromeClient(String name, Class<? extends JsBridgeApi> api) {
        this.name = name;
        StringBuilder names = new StringBuilder();
        for (Method method : api.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (Modifier.isStatic(method.getModifiers()) && types.length > 0 && types[0] == WebView.class) {
                methods.put(method.getName(), method);
                names.append(names.length() == 0 ? "'" : ",'").append(method.getName()).append('\'');
            }
        }
        script = "(function(){if(window." + name + ")return;var b=window." + name + "={};[" + names
                + "].forEach(function(m){b[m]=function(){return prompt('" + name
                + "',JSON.stringify({method:m,args:Array.prototype.slice.call(arguments)}));};});})()";
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        view.evaluateJavascript(script, null);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (!name.equals(message)) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        try {
            result.confirm(call(view, new JSONObject(defaultValue)));
        } catch (Exception e) {
            Logger.e(SystemUtil.getStackTraceString(e));
            result.cancel();
        }
        return true;
    }

    private String call(WebView view, JSONObject call) throws Exception {
        Method method = methods.get(call.getString("method"));
        JSONArray args = call.getJSONArray("args");
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        values[0] = view;
        for (int i = 1; i < types.length; i++) {
            Object arg = args.isNull(i - 1) ? null : args.get(i - 1);
            if (arg != null && types[i] == String.class) {
                arg = arg.toString();
            } else if (arg != null && types[i] == JSONObject.class && !(arg instanceof JSONObject)) {
                arg = new JSONObject(arg.toString());
            }
            values[i] = arg;
        }
        Object answer = method.invoke(null, values);
        return answer == null ? "" : answer.toString();
    }
}
