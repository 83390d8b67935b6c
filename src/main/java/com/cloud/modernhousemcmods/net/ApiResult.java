package com.cloud.modernhousemcmods.net;

/**
 * The outcome of one request: code 1 with its data, or another code with an error message. The
 * data starts as an empty text, so it can be read even when the request failed.
 */
public class ApiResult {
    private int code = 0;
    private Object data = "";
    private String errorMessage;

    public void setData(Object data) {
        this.data = data;
        code = 1;
    }

    public void setError(String message) {
        errorMessage = message;
        code = 0;
    }

    public void markFailed() {
        setError("Data error");
    }

    public void markNoResponse() {
        code = -1;
        errorMessage = "No response";
    }

    public Object getData() {
        return data;
    }

    public String getBody() {
        return String.valueOf(data);
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
