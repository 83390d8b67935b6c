/*
 * Forwards each of the three task callbacks to the callback that is currently set, and silently
 * drops them when none is set.
 */
package app.task;

import java.util.ArrayList;

/**
 * Hands a task's answers on to the callback that is set, if any.
 */
public class TaskPresenter implements TaskCallback {
    /**
     * Replaced by setCallback; null means that answers are ignored.
     */
    private TaskCallback callback;

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(int taskType, Object data, String msg) {
        if (callback != null) {
            callback.onSuccess(taskType, data, msg);
        }
    }

    @Override
    public void onSuccess(int taskType, ArrayList<?> list, String msg) {
        if (callback != null) {
            callback.onSuccess(taskType, list, msg);
        }
    }

    @Override
    public void onFail(int taskType, String msg) {
        if (callback != null) {
            callback.onFail(taskType, msg);
        }
    }
}
