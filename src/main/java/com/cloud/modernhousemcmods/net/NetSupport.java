/*
 * Carries out each network operation the tasks run. It uses GET requests for ad configuration,
 * content feeds and the public IP. It uses JSON POSTs to register the install, update the push
 * token and status, and replay queued requests. GETs go through getRequest, which only checks that
 * a reply arrived, and each caller then parses the body and writes what it needs into AppPrefs.
 * Most POSTs go through DataApi with up to three attempts 10000 ms apart, so these calls block for
 * tens of seconds and return the last ApiResult. Callers treat code 1 as success.
 */
package com.cloud.modernhousemcmods.net;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import app.http.ApiClient;
import app.http.ClientConfig;
import app.model.ContentRecord;
import app.util.ItemListParser;

import com.cloud.modernhousemcmods.MyApplication;
import com.cloud.modernhousemcmods.R;
import com.cloud.modernhousemcmods.constants.AdKeys;
import com.cloud.modernhousemcmods.config.KeyConstants;
import com.cloud.modernhousemcmods.service.ServiceStarter;
import com.cloud.modernhousemcmods.ads.NetworkStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetSupport implements ApiTag {

    /**
     * Posts each queued request's data to its link, and removes that request by id when the reply
     * has code 1; failed ones stay queued. After each post it sleeps 60000 ms, so five queued
     * requests block for about five minutes. Data that is not valid JSON is skipped with no pause.
     * The returned ApiResult is new and carries nothing from the posts.
     */
    public static ApiResult syncPendingRequests() {
        ArrayList<ContentRecord> list = ServiceStarter.getRequests();
        Log.d("SonLv", "list_rePushRequetsFalse: " + list.size());
        for (int i = 0; i < list.size(); i++) {
            try {
                String link = list.get(i).getStringOrDefault("link", "");
                String data = list.get(i).getStringOrDefault("data", "");
                Log.d("SonLv", "link_rePushRequetsFalse: " + link);
                Log.d("SonLv", "data_rePushRequetsFalse: " + data);
                // an empty link ends the whole resend pass
                if (link.isEmpty()) {
                    break;
                }
                int code = DataApi.getInstance().postJsonObject(link, new JSONObject(data)).getCode();
                if (code == 1) {
                    ServiceStarter.removeRequest(list.get(i).getStringOrDefault("id", ""));
                }
                try {
                    Thread.sleep(60000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new ApiResult();
    }

    /**
     * Passes the whole settings body to NetworkStatus first, then fills in the ad IDs. With no
     * list_ads value, or the literal text null, the flat top-level fields become the admob
     * settings. Otherwise each array entry of type admob overwrites the admob settings, and every
     * other entry overwrites the *Fan settings, so the last entry of each kind wins. Any parse
     * error marks failure and is reported, possibly after some settings were already written.
     */
    public static ApiResult fetchAdSettings(Context context) {
        ApiResult result = getRequest("http://config-host.example/setting/admob/get_adsid.php?app_id=com.cloud.modernhousemcmods");
        if (result.getCode() != 1) {
            return result;
        }
        try {
            NetworkStatus.storeInfo(new JSONObject(result.getBody()), context);
            JSONObject object = new JSONObject(result.getBody());
            String listAd = object.optString("list_ads", "");
            if (listAd.isEmpty() || listAd.equals("null")) {
                AppPrefs.setAppIdAdmob(context, object.optString(AdKeys.APP_ID, ""));
                AppPrefs.setBannerAdmobList(context, object.optString(AdKeys.BANNER_LIST, ""));
                AppPrefs.setFullAdmob(context, object.optString(AdKeys.FULL, ""));
                AppPrefs.setVideoAdmob(context, object.optString(AdKeys.VIDEO, ""));
            } else {
                JSONArray jsonArray = new JSONArray(listAd);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject objAd = jsonArray.getJSONObject(i);
                    if (objAd.optString(AdKeys.TYPE, "").equals("admob")) {
                        AppPrefs.setAppIdAdmob(context, objAd.optString(AdKeys.APP_ID, ""));
                        AppPrefs.setBannerAdmobList(context, objAd.optString(AdKeys.BANNER_LIST, ""));
                        AppPrefs.setFullAdmob(context, objAd.optString(AdKeys.FULL, ""));
                        AppPrefs.setVideoAdmob(context, objAd.optString(AdKeys.VIDEO, ""));
                    } else {
                        AppPrefs.setAppIdFan(context, objAd.optString(AdKeys.APP_ID, ""));
                        // Entries of the other type read the single BANNER field, while admob
                        // entries read BANNER_LIST.
                        AppPrefs.setBannerFan(context, objAd.optString(AdKeys.BANNER, ""));
                        AppPrefs.setFullFan(context, objAd.optString(AdKeys.FULL, ""));
                        AppPrefs.setVideoFan(context, objAd.optString(AdKeys.VIDEO, ""));
                    }
                }
            }

            // Country fields are read from the top level in both layouts.
            AppPrefs.setCountrySub(context, object.optString(AdKeys.COUNTRY_SUB, ""));
            AppPrefs.setCountryContent(context, object.optString(AdKeys.COUNTRY_CONTENT, ""));
            result.setData("OK");
        } catch (Exception ex) {
            ex.printStackTrace();
            result.markFailed();
            MyApplication.getInstance().trackException(ex);
        }
        return result;
    }

    /**
     * Sends device, app and locale details with the token. The country is the upper-cased country
     * of the configured locale, so a locale without one sends empty text. The post is tried up to
     * three times, with a 10000 ms sleep after each failure including the last. A server that
     * never returns code 1 therefore costs three posts and 30 s of waiting.
     */
    public static ApiResult installApp(Context context, String token) {
        ContentRecord param = new ContentRecord();
        param.putString("device_id", AppPrefs.getDeviceId(context));
        param.putString("device_version", Build.VERSION.RELEASE);
        param.putString("device_name", Build.MANUFACTURER);
        param.putString("device_model", Build.MODEL);
        param.putString("app_name", context.getResources().getString(R.string.app_name));
        param.putInt("app_version", 105);
        param.putString("app_id", "com.cloud.modernhousemcmods");
        param.putString("ip", AppPrefs.getIpAddress(context));
        param.putString("country", context.getResources().getConfiguration().locale.getCountry().toUpperCase());
        param.putString("token", token);

        ApiResult out;

        int loop = 0;
        do {
            loop++;
            out = DataApi.getInstance().postJson("https://backend.example/api/app_install", param);
            if (out.getCode() == 1) {
                break;
            }

            try {
                Thread.sleep(10000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (loop < 3);

        return out;
    }

    /**
     * Caches the raw body under the maps key when key is the same reference as
     * KeyConstants.DATA_MAPS, and under the mods key otherwise. It then replaces the result data
     * with the parsed item list. The cache is written before parsing, so an unparsable body is
     * still stored while the result is marked failed.
     */
    public static ApiResult fetchAndStore(Context context, String url, String key) {
        ApiResult result = getRequest(url);
        if (result.getCode() != 1) {
            return result;
        }
        if (key == KeyConstants.DATA_MAPS) {
            AppPrefs.setDataMaps(result.getData().toString(), context);
        } else {
            AppPrefs.setDataMods(result.getData().toString(), context);
        }
        Log.d("quanmp", "Co data : " + result.getData());
        try {
            result.setData(ItemListParser.parse(result.getBody()));
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("quanmp", "getHotFilm in NetSupport fail: ");
            result.markFailed();
        }
        return result;
    }

    /**
     * Adds the device ID to the caller's JSONObject in place, so the caller sees that field
     * afterwards; if put fails, the request goes out without it. It uses the same three-attempt,
     * 10000 ms retry as installApp, with postJsonObject's 60000 timeout on each attempt.
     */
    public static ApiResult updateStatus(Context context, JSONObject param) {
        try {
            param.put("device_id", AppPrefs.getDeviceId(context));
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("dataApi", ex.getMessage());
        }
        Log.d("dataApi", "updateStatus: " + param.toString());
        ApiResult out;
        int loop = 0;
        do {
            loop++;
            out = DataApi.getInstance().postJsonObject("https://backend.example/api/update_status", param);
            if (out.getCode() == 1) {
                break;
            }

            try {
                Thread.sleep(10000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (loop < 3);

        return out;
    }

    /**
     * Shared retry for postJson: at most three attempts, stopping at the first code 1 and sleeping
     * 10000 ms after every other attempt, including the third.
     */
    private static ApiResult postWithRetry(String url, ContentRecord param) {
        ApiResult result;
        int loop = 0;
        do {
            loop++;
            result = DataApi.getInstance().postJson(url, param);
            if (result.getCode() == 1) {
                break;
            }

            try {
                Thread.sleep(10000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (loop < 3);

        return result;
    }

    /**
     * Sets a default config on the shared client before the GET, replacing whatever a POST left
     * there. Any non-null reply becomes the data as-is, with no status check, and null marks no
     * response.
     */
    private static final ApiResult getRequest(String url) {
        ApiClient client = ApiClient.getInstance();
        client.setConfig(new ClientConfig.Builder().build());
        String re = client.get(url);
        Log.d("dataApi", "url: "+url);
        Log.d("dataApi", "Respone: "+re);
        ApiResult result = new ApiResult();
        if (re == null) {
            Log.d("quanmp", "res = null: ");
            result.markNoResponse();
            return result;
        }
        result.setData(re);
        return result;
    }

    /**
     * Follows the same cache-then-parse order as fetchAndStore, using the categories key, so the
     * raw body is stored even if parsing then fails.
     */
    public static ApiResult fetchDatasJson(Context context) {
        ApiResult result = getRequest("http://config-host.example/modern/datas.json");
        if (result.getCode() != 1) {
            return result;
        }
        AppPrefs.setDataCategories(result.getData().toString(), context);
        Log.d("quanmp", "Co data : " + result.getData());
        try {
            result.setData(ItemListParser.parse(result.getBody()));
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("quanmp", "getHotFilm in NetSupport fail: ");
            result.markFailed();
        }
        return result;
    }

    /**
     * Empties the pending request queue before sending the new token, so earlier queued requests
     * are dropped whether or not this post succeeds.
     */
    public static ApiResult updateToken(Context context, String token) {
        ServiceStarter.clearRequests();
        ContentRecord param = new ContentRecord();
        param.putString("device_id", AppPrefs.getDeviceId(context));
        param.putString("app_id", "com.cloud.modernhousemcmods");
        param.putString("token", token);
        return postWithRetry("https://backend.example/api/update_token", param);
    }

    /**
     * Reads the ip field from the public IP reply and stores it for later request bodies. A reply
     * without that field makes getString throw, which marks failure with nothing stored.
     */
    public static ApiResult fetchIp(Context context) {
        ApiResult result = getRequest("https://api.ipify.org/?format=json");
        if (result.getCode() != 1) {
            return result;
        }
        try {
            JSONObject obj = new JSONObject(result.getBody());
            AppPrefs.setIpAddress(context, obj.getString("ip"));
            Log.d("DucQv", "ip: " + obj.getString("ip"));
            result.setData("OK");
        } catch (Exception ex) {
            ex.printStackTrace();
            result.markFailed();
        }
        return result;
    }
}
