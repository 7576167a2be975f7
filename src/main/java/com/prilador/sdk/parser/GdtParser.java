package com.prilador.sdk.parser;

import com.prilador.sdk.entity.GdtEntity;
import com.prilador.sdk.net.TaskEntity;

import org.json.JSONObject;

/**
 * Reads the click-resolve answer of a clktype 1 ad's landing URL:
 * {"ret":0,"data":{"clickid":"...","dstlink":"..."}}; data is absent when ret is not 0.
 */
public class GdtParser implements TaskEntity.TaskParser {
    @Override
    public Object parse(String body) throws Exception {
        JSONObject json = new JSONObject(body);
        // A missing data object gives empty clickid and dstlink rather than null.
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            data = new JSONObject();
        }
        // optString turns a numeric ret of 0 into the text "0".
        return new GdtEntity(json.optString("ret"), data.optString("clickid"), data.optString("dstlink"));
    }
}
