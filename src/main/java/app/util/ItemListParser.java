package app.util;

import app.model.ContentRecord;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns JSON into ContentRecords. Every value is kept in its string form, so a nested array is
 * kept as its JSON text and can be parsed again later.
 */
public class ItemListParser {

    public static ArrayList<ContentRecord> parse(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        ArrayList<ContentRecord> records = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            records.add(toRecord(array.getJSONObject(i)));
        }
        return records;
    }

    public static ContentRecord parseRecord(String json) throws JSONException {
        return toRecord(new JSONObject(json));
    }

    private static ContentRecord toRecord(JSONObject object) {
        ContentRecord record = new ContentRecord();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            record.putString(key, object.isNull(key) ? null : String.valueOf(object.opt(key)));
        }
        return record;
    }
}
