package com.lanreLio;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A fee file from the assets: {@code <value name="..">..</value>} settings and
 * {@code <item id=".." price=".." code=".." desc=".."/>} fee items, prices in fen.
 */
public class FeeInfo {
    private static final String TAG = "FeeInfo";
    private final Map<String, String> mValues = new HashMap<>();
    private final List<FeeItem> mItems = new ArrayList<>();

    public static class FeeItem {
        private final int id;
        private final int price;
        private final String code;
        private final String desc;

        FeeItem(int id, int price, String code, String desc) {
            this.id = id;
            this.price = price;
            this.code = code;
            this.desc = desc;
        }

        public String getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }
    }

    public boolean loadXmlFile(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("value".equals(parser.getName())) {
                    mValues.put(parser.getAttributeValue(null, "name"), parser.nextText().trim());
                } else if ("item".equals(parser.getName())) {
                    mItems.add(new FeeItem(Integer.parseInt(parser.getAttributeValue(null, "id")),
                            Integer.parseInt(parser.getAttributeValue(null, "price")),
                            parser.getAttributeValue(null, "code"), parser.getAttributeValue(null, "desc")));
                }
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + fileName, e);
            return false;
        }
    }

    public String getValue(String name) {
        return mValues.get(name);
    }

    /** The item with this id and price, or null. */
    public FeeItem getFeeItem(int id, int price) {
        for (FeeItem item : mItems) {
            if (item.id == id && item.price == price) {
                return item;
            }
        }
        return null;
    }
}
