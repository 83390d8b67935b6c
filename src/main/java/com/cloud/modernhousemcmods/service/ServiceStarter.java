/*
 * Stores pending requests as one JSON array string in the preferences under KEY_REQUESTS. start
 * saves the application context and queues RequestTask 6. getRequests, removeRequest and
 * clearRequests all read or write the preferences through that context, so start must run first.
 * The methods are synchronized, so removeRequest's read and rewrite cannot interleave with another
 * change.
 */
package com.cloud.modernhousemcmods.service;

import android.content.Context;

import app.model.ContentRecord;
import app.util.ItemListParser;
import app.util.PrefsHelper;

import com.cloud.modernhousemcmods.net.RequestTask;

import core.common.app.net.RequestCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The store of requests that did not get through (each record: id, link, data), kept in the
 * preferences as a JSON array; start resends them with RequestTask 6.
 */
public class ServiceStarter {
    public static final String KEY_REQUESTS = "pending_requests";
    /**
     * Null until start runs.
     */
    private static Context context;

    public static void start(Context c) {
        context = c.getApplicationContext();
        new RequestTask(new RequestCallback(), 6, context).execute();
    }

    public static synchronized ArrayList<ContentRecord> getRequests() {
        try {
            // The "[]" default makes a missing key read as an empty list, and unparsable text also
            // gives an empty list.
            return ItemListParser.parse(PrefsHelper.getString(KEY_REQUESTS, context, "[]"));
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    public static synchronized void removeRequest(String id) {
        JSONArray kept = new JSONArray();
        for (ContentRecord record : getRequests()) {
            // Keeps every record whose id differs, including records with no id; for example,
            // removing "r1" from [r1, r2] stores [r2].
            if (!id.equals(record.getString("id"))) {
                kept.put(record.toJson());
            }
        }
        PrefsHelper.putValue(KEY_REQUESTS, kept.toString(), context);
    }

    public static synchronized void clearRequests() {
        // Writing "[]" leaves a list that getRequests parses as empty.
        PrefsHelper.putValue(KEY_REQUESTS, "[]", context);
    }
}
