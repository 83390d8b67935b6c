/*
 * A subclass implements doInBackground and returns success or failure. Before a successful return
 * it calls onSuccess(data) to store its result; before a failing return it sets errorMessage.
 * onPostExecute then runs on the main thread and passes the stored result or message to the
 * presenter. Params are added by name before execute and read back in the background.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Runs doInBackground with the params added by name and tells the presenter the outcome on the
 * main thread: onSuccess with the data that the task set, or onFail with its errorMessage.
 */
public abstract class BaseAsyncTask extends AsyncTask<TaskParam, Void, Boolean> {
    /**
     * Named values for doInBackground's return.
     */
    protected final boolean success = true;
    protected final boolean failure = false;
    protected final TaskPresenter presenter;
    protected final int taskType;
    protected Context context;
    protected String errorMessage;
    private Object data;
    /**
     * Searched in insertion order, so with a duplicate name getParam returns the first value
     * added.
     */
    private final ArrayList<TaskParam> params = new ArrayList<>();

    public BaseAsyncTask(TaskPresenter presenter, int taskType, Context context) {
        this.presenter = presenter;
        this.taskType = taskType;
        this.context = context;
    }

    public void addParam(String name, Object value) {
        params.add(new TaskParam(name, value));
    }

    public Object getParam(String name) {
        for (TaskParam param : params) {
            if (param.name.equals(name)) {
                return param.value;
            }
        }
        return null;
    }

    public String getStringParam(String name) {
        Object value = getParam(name);
        // A missing param gives null; any other value gives its toString form.
        return value == null ? null : value.toString();
    }

    /**
     * Only stores the data; the presenter hears of it later in onPostExecute, on the main thread.
     */
    protected void onSuccess(Object data) {
        this.data = data;
    }

    @Override
    protected void onPostExecute(Boolean passed) {
        // With no presenter the outcome is dropped.
        if (presenter == null) {
            return;
        }
        if (passed) {
            // The message argument is always null on success.
            presenter.onSuccess(taskType, data, null);
        } else {
            presenter.onFail(taskType, errorMessage);
        }
    }
}
