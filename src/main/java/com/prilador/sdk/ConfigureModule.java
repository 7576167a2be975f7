/*
 * Keeps the SDK settings as one static JSON object. It is loaded from config.cfg under
 * packageDataDir/Uniplay, or filled with defaults when the file is missing, unparseable or lacks
 * "res". getConfigureData reads typed values by slot type and key. initConfigModule also queues a
 * download of fresh settings when the stored config time is not today, handing the result to
 * ConfigSaveCallback. The file path uses AppInfo.packageDataDir, so AppInfo.initAppInfo has to run
 * first.
 */
package com.prilador.sdk;

import android.content.Context;

import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.utils.AdStateStore;
import com.prilador.sdk.utils.BuildUrl;
import com.prilador.sdk.utils.SDKLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigureModule {
    static JSONObject configJson;

    static String configFileName = "config.cfg";

    public static void initConfigModule(Context context, String appId){
        try{
            File file = new File(AppInfo.packageDataDir+ "/Uniplay/" + configFileName);
            if(file.exists()){
                // Invalid JSON in the file throws JSONException, and the settings fall back to an
                // empty object.
                configJson = new JSONObject(DeviceInfo.readStringFromFile(file));
            }
            else{
                configJson = new JSONObject();
            }
        }
        catch(JSONException e){
            e.printStackTrace();
            configJson = new JSONObject();
        }
        try{
            // Defaults are written only when "res" is missing, so a stored config keeps its own
            // values; these match the fallbacks returned by getConfigureData.
            if(!configJson.has("res")){
                JSONObject slots = new JSONObject();
                slots.put("enablelbs", 1);
                slots.put("ext", "none");
                slots.put("c", "wzhl");

                JSONObject banner = new JSONObject();
                banner.put("intervaltime", 20);
                banner.put("adswitch", 1);
                slots.put("banner", banner);
                JSONObject interst = new JSONObject();
                interst.put("adswitch", 1);
                slots.put("interst", interst);
                JSONObject splash = new JSONObject();
                splash.put("adswitch", 1);
                slots.put("splash", splash);
                configJson.put("slots", slots);
                configJson.put("res", 0);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        AdStateStore state = AdStateStore.getInstance(context);
        // At most one refresh is started per day; it goes to the tail of the HttpUtil queue with
        // task id 0.
        if (state.getConfigTime() != DeviceInfo.getToday()) {
            String packageName = context.getPackageName();
            // Uses the current channel "c" and "ext" values, which may still be the defaults.
            String url = BuildUrl.buildConfig(getConfigureData("", "c").toString(), appId, packageName, getConfigureData("", "ext").toString());
            SDKLog.e("ConfigUrl", url);
            HttpUtil.AddTaskToQueueTail(url, 0, new ClickParser(), new ConfigSaveCallback(context));
        }
    }

    /**
     * Returns an Integer for intervaltime, a Boolean for the adswitch and enablelbs keys, and a
     * String for ext and c; any other type than the three slot names reads the general keys. An
     * unknown key or a missing field returns "", which makes the casts in callers throw.
     */
    public static Object getConfigureData(String type,String key){
        try{
            // Loads lazily when initConfigModule has not run; if the file is missing, configJson
            // stays null and the built-in defaults below are used.
            if(configJson == null){
                File file = new File(AppInfo.packageDataDir + "/Uniplay/" + configFileName);
                if (file.exists()) {
                    configJson = new JSONObject(DeviceInfo.readStringFromFile(file));
                }
            }
            if(configJson != null){
                // A config without "slots" throws here and the method returns "".
                JSONObject slots = configJson.getJSONObject("slots");
                if(type.equals("banner")){
                    if(key.equals("intervaltime")){
                        JSONObject banner = slots.getJSONObject("banner");
                        return banner.getInt("intervaltime");
                    }
                    else if(key.equals("adswitch")){
                        JSONObject banner = slots.getJSONObject("banner");
                        // Only the exact value 1 enables a slot; 0 or 2 both yield false.
                        return banner.getInt("adswitch") == 1;
                    }
                }
                else if(type.equals("interst")){
                    if(key.equals("adswitch")){
                        JSONObject interst = slots.getJSONObject("interst");
                        return interst.getInt("adswitch") == 1;
                    }
                }
                else if(type.equals("splash")){
                    if(key.equals("adswitch")){
                        JSONObject splash = slots.getJSONObject("splash");
                        return splash.getInt("adswitch") == 1;
                    }
                }
                else{
                    if(key.equals("enablelbs")){
                        return slots.getInt("enablelbs") == 1;
                    }
                    else if(key.equals("ext")){
                        return slots.getString("ext");
                    }
                    else if(key.equals("c")){
                        return slots.getString("c");
                    }
                }
            }
            else{
                // These built-in defaults match the ones initConfigModule writes: a 20-second
                // interval, every switch on, ext "none" and channel "wzhl".
                if(type.equals("banner")){
                    if(key.equals("intervaltime")){
                        return 20;
                    }
                    else if(key.equals("adswitch")){
                        return true;
                    }
                }
                else if(type.equals("interst")){
                    if(key.equals("adswitch")){
                        return true;
                    }
                }
                else if(type.equals("splash")){
                    if(key.equals("adswitch")){
                        return true;
                    }
                }
                else{
                    if(key.equals("enablelbs")){
                        return true;
                    }
                    else if(key.equals("ext")){
                        return "none";
                    }
                    else if(key.equals("c")){
                        return "wzhl";
                    }
                }
            }
        }
        catch(Exception e){
            return "";
        }
        return "";
    }
}
