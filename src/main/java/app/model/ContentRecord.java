/*
 * Wraps a ContentValues map as a string-keyed record that can pass through a Parcel, be copied and
 * be turned into JSON. Values are written as strings and read back as strings, integers or
 * booleans with defaults supplied by the caller. The map is created on the first put, so every
 * reader treats a null map like an empty one.
 */
package app.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import app.util.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentRecord implements Parcelable {
    /**
     * Stays null until putString or setValues runs; setValues keeps the caller's instance rather
     * than copying it.
     */
    protected ContentValues values = null;

    public static final Creator CREATOR = new Creator() {
        @Override
        public ContentRecord createFromParcel(Parcel in) {
            return new ContentRecord(in);
        }

        @Override
        public ContentRecord[] newArray(int size) {
            return new ContentRecord[size];
        }
    };

    public ContentRecord() {
    }

    public ContentRecord(Parcel in) {
        values = in.readParcelable(ContentRecord.class.getClassLoader());
    }

    public Integer getInteger(String key, Integer i) {
        if (values != null && values.containsKey(key)) {
            try {
                // The stored string is parsed, so "42" gives 42, while "4x" or a null value goes
                // to the catch and returns i.
                return Integer.valueOf(getString(key));
            } catch (Exception e) {
                return i;
            }
        }

        return i;
    }

    public String getString(String key) {
        if (values != null && values.containsKey(key)) {
            return values.getAsString(key);
        }

        return null;
    }

    public String getStringOrDefault(String key, String val) {
        if (values != null && values.containsKey(key)) {
            String asString = values.getAsString(key);
            // A key that is present with a null value still yields val, whereas getString would
            // return null.
            return asString == null ? val : asString;
        }

        return val;
    }

    public void setValues(ContentValues values) {
        this.values = values;
    }

    public void putInt(String key, int val) {
        putString(key, String.valueOf(val));
    }

    public boolean getBoolean(String key, boolean defVal) {
        if (values != null && values.containsKey(key)) {
            try {
                // Boolean.valueOf accepts "true" in any letter case; any other string, null
                // included, gives false rather than defVal.
                defVal = Boolean.valueOf(getString(key));
            } catch (Exception e) {
                return defVal;
            }
        }

        return defVal;
    }

    public Integer getIntegerOrZero(String key) {
        return getInteger(key, 0);
    }

    public void putString(String key, String value) {
        if (values == null) {
            values = new ContentValues();
        }

        values.put(key, value);
    }

    @Override
    public ContentRecord clone() {
        ContentRecord contentRecord = new ContentRecord();
        if (values != null) {
            // The copy gets its own ContentValues built from this one, so later puts on the clone
            // do not reach this record.
            contentRecord.setValues(new ContentValues(values));
        }
        return contentRecord;
    }

    public ArrayList<String> getKeys() {
        ArrayList<String> keys = new ArrayList<>();
        if (values == null) {
            return keys;
        }

        Set<Map.Entry<String, Object>> s = values.valueSet();
        for (Map.Entry<String, Object> entry : s) {
            keys.add(entry.getKey());
        }

        return keys;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ContentValues getValues() {
        return values;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject(); 

        try {
            for (String key : getKeys()) {
                // A key whose value is null is dropped from the object, because org.json's put
                // with a null value removes the mapping.
                jsonObject.put(key, getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("toJson " + e);
        }
        return jsonObject;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(values, i);

    }
}
