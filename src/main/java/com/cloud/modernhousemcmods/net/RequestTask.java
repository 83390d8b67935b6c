/*
 * Runs one network operation chosen by taskType, numbered 0 to 7, and reports the outcome through
 * the base task. Each case puts the NetSupport result in the result field, and handleResult turns
 * it into onSuccess or an error message. A missing context fails at once, and no network fails
 * with an error message. Install registration happens once: after a code 1 reply an is_install
 * flag is stored, and later runs succeed without any request.
 */
package com.cloud.modernhousemcmods.net;

import android.content.Context;
import android.util.Log;

import app.http.ApiClient;
import app.task.TaskParam;
import app.task.TaskPresenter;
import app.util.PrefsHelper;

import org.json.JSONObject;

public class RequestTask extends BaseTask {
    /**
     * Shared by doInBackground and handleResult. It stays null for an unknown taskType, which then
     * fails without setting a message.
     */
    ApiResult result;
    public RequestTask(TaskPresenter presenter, int taskType, Context context) {
        super(presenter, taskType, context);
    }

    @Override
    protected Boolean doInBackground(TaskParam... arg) {
        if (context == null)
            return failure;
        if (context != null && !ApiClient.isNetworkAvailable(context)) {
            errorMessage = "Không có kết nối internet";
            return failure;
        }
        switch (taskType) {
            case 0:
                result = NetSupport.fetchDatasJson(context);
                Log.d("quanmp", "dataCome ok : ");
                return handleResult();

            case 1:
                result = NetSupport.fetchAndStore(context, getStringParam("link"), getStringParam("key"));
                Log.d("quanmp", "dataCome ok : ");
                return handleResult();

            case 2:
                result = NetSupport.fetchAdSettings(context);
                Log.d("quanmp", "dataCome ok : ");
                return handleResult();

            case 3:
                // Checks only that the flag key exists, not its value.
                if (PrefsHelper.contains("is_install",context)){
                    Log.d("SonLv", "đã intall: ");
                    result = new ApiResult();
                    result.setData("OK");
                    return handleResult();
                }else {
                    result = NetSupport.installApp(context, getStringParam("token"));
                    if (result.getCode() == 1) {
                        PrefsHelper.putValue("is_install",true,context);
                    }
                }
                return handleResult();

            case 4:
                result = NetSupport.updateToken(context, getStringParam("token"));
                return handleResult();

            case 5:
                // The data parameter must be a JSONObject, and updateStatus adds the device ID to
                // it in place.
                result = NetSupport.updateStatus(context, (JSONObject) getParam("data"));
                return handleResult();

            case 6:
                result = NetSupport.syncPendingRequests();
                return handleResult();

            case 7:
                result = NetSupport.fetchIp(context);
                return handleResult();
        }
        return handleResult();
    }


    /**
     * Code 1 passes the result data to onSuccess, and any other code copies the error message. A
     * null result fails silently.
     */
    public boolean handleResult() {
        if (result != null) {
            if (result.getCode() == 1) {
                onSuccess(result.getData());
                return success;
            } else {
                errorMessage = result.getErrorMessage();
            }
        }
        return failure;
    }
}
