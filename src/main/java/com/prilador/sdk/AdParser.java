package com.prilador.sdk;

import com.prilador.sdk.entity.WordsEntity;
import com.prilador.sdk.net.TaskEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads an ad server answer into an AdEntity. The answer is one JSON object whose keys are
 * AdEntity's field names; flags may come as 0/1, lists as arrays of URLs, pt as an object of
 * arrays keyed by the second of play, words as an array of {"w", "c"} objects. Fields the
 * answer lacks keep AdEntity's defaults.
 */
public class AdParser implements TaskEntity.TaskParser {
    @Override
    public Object parse(String body) throws Exception {
        JSONObject json = new JSONObject(body);
        AdEntity ad = new AdEntity();
        for (Field field : AdEntity.class.getFields()) {
            String name = field.getName();
            // getFields lists only public fields. A missing key or JSON null keeps the field's
            // default. Any other bad value throws, and the whole parse fails.
            if (Modifier.isStatic(field.getModifiers()) || !json.has(name) || json.isNull(name)) {
                continue;
            }
            Class<?> type = field.getType();
            if (type == int.class) {
                field.setInt(ad, json.getInt(name));
            } else if (type == long.class) {
                field.setLong(ad, json.getLong(name));
            } else if (type == boolean.class) {
                Object value = json.get(name);
                // A JSON boolean is used as it is. Otherwise the value must be a number, and 1 is
                // true while 2 is false.
                field.setBoolean(ad, value instanceof Boolean ? (Boolean) value : json.getInt(name) == 1);
            } else if (type == String.class) {
                field.set(ad, json.getString(name));
            } else if (name.equals(ParserTags.words)) {
                JSONArray words = json.getJSONArray(name);
                for (int i = 0; i < words.length(); i++) {
                    ad.words.add(new WordsEntity(words.getJSONObject(i).optString("w"), words.getJSONObject(i).optString("c")));
                }
            } else if (type == ArrayList.class) {
                field.set(ad, strings(json.getJSONArray(name)));
            } else if (type == HashMap.class) {
                JSONObject byTime = json.getJSONObject(name);
                for (Iterator<String> keys = byTime.keys(); keys.hasNext(); ) {
                    String second = keys.next();
                    // Keys must be integer text, e.g. {"5":["u1"]} puts ["u1"] at pt[5]. A key
                    // like "5s" throws.
                    ad.pt.put(Integer.valueOf(second), strings(byTime.getJSONArray(second)));
                }
            }
        }
        return ad;
    }

    private static ArrayList<String> strings(JSONArray array) throws Exception {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
