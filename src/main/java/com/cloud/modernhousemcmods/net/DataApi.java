/*
 * Sends JSON POST requests through the shared ApiClient and turns each reply into an ApiResult.
 * postJson and postJsonObject build a client config with a JSON content type, and the latter also
 * sets a timeout of 60000. Both hand off to postRequest, which sets that config, posts and
 * classifies the reply. getInstance creates a single instance lazily.
 */
package com.cloud.modernhousemcmods.net;

import android.util.Log;

import app.http.ApiClient;
import app.http.ClientConfig;
import app.model.ContentRecord;
import app.util.ItemListParser;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class DataApi {
    private static DataApi instance;

    private DataApi() {
    }

    /**
     * A null reply marks no response. A reply counts as success when its status field is true or
     * its code field is 1, and then the raw text is kept as data. Otherwise the msg field, or a
     * fixed default message, becomes the error. An unparsable reply marks failure.
     */
    private final ApiResult postRequest(ClientConfig config, String url, String param) {
        ApiResult result = new ApiResult();
        ApiClient client = ApiClient.getInstance();
        // The client is a shared instance, so its config must be set right before each post, and
        // that config stays on it afterwards.
        client.setConfig(config);
        String re = client.post(url, param);
        Log.d("dataApi", "POST: "+url);
        Log.d("dataApi", "parram: "+param);
        Log.d("dataApi", "res: " + re);
        if (re == null) {
            result.markNoResponse();
            return result;
        }
        try {
            ContentRecord record = ItemListParser.parseRecord(re);
            if (record.getBoolean("status", false)
                    || record.getIntegerOrZero("code") == 1) {
                result.setData(re);
            } else {
                result.setError(record.getStringOrDefault("msg", "Có lỗi đẩy dữ liệu!"));
            }
        } catch (Exception e) {
            result.markFailed();
        }
        Log.d("dataApi", "Time: "+currentTimestamp());
        return result;
    }

    private String currentTimestamp() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
    }

    public final ApiResult postJson(String url, ContentRecord param) {
        ClientConfig.Builder builder = new ClientConfig.Builder();
        builder.setContentType("application/json");

        return postRequest(builder.build(), url, param.toJson().toString());
    }

    public static DataApi getInstance() {
        if (instance == null) {
            instance = new DataApi();
        }

        return instance;
    }

    public final ApiResult postJsonObject( String url, JSONObject param) {
        ClientConfig.Builder builder = new ClientConfig.Builder();
        builder.setContentType("application/json");
        builder.setTimeout(60000);
        return postRequest(builder.build(), url, param.toString());
    }
}
