package app.task;

import java.util.ArrayList;

/**
 * What a task tells about its end.
 */
public interface TaskCallback {
    void onSuccess(int taskType, Object data, String msg);

    void onSuccess(int taskType, ArrayList<?> list, String msg);

    void onFail(int taskType, String msg);
}
