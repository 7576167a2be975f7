/*
 * Handles the result of a config download task. The response text is parsed into
 * ConfigureModule.configJson and written to ConfigureModule.configFileName under
 * AppInfo.packageDataDir/Uniplay. The save time is then recorded in AdStateStore.
 */
package com.prilador.sdk;

import android.content.Context;

import com.prilador.sdk.net.TaskEntity;
import com.prilador.sdk.utils.AdStateStore;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

final class ConfigSaveCallback implements TaskEntity.TaskCallback {

    final Context context;

    ConfigSaveCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onError(Object out) {

    }

    @Override
    public void onResult(Object out) {

        TaskEntity<Object> outputInfo = (TaskEntity<Object>) out;

        try {
            String jsonText = (String) outputInfo.outObject;
            // Parsing comes first, so text that is not valid JSON throws here and nothing is
            // written to disk or timestamped.
            ConfigureModule.configJson = new JSONObject(jsonText);
            String filepath = AppInfo.packageDataDir + "/Uniplay/" + ConfigureModule.configFileName;
            File file = new File(filepath);
            // The Uniplay directory is made first, so that config.cfg is written as a file in it.
            file.getParentFile().mkdirs();
            DeviceInfo.writeStringToFile(file, jsonText);
            AdStateStore.getInstance(context).saveConfigTime();
        } catch (JSONException e) {
        }
    }

}
