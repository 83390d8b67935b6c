/*
 * Maps the three task callbacks onto two hooks, onApiSuccess and onApiError, which only log by
 * default. Subclasses override the hooks to act on results.
 */
package app.ui;

import androidx.fragment.app.Fragment;

import app.util.Logger;

import java.util.ArrayList;

/**
 * A fragment that hears the task answers its BaseActivity fans out, through onApiSuccess and
 * onApiError.
 */
public class FragmentBase extends Fragment {

    public void onSuccess(int taskType, Object data, String msg) {
        onApiSuccess(taskType, data, msg);
    }

    public void onSuccess(int taskType, ArrayList<?> list, String msg) {
        // The list overload goes to the same hook, so a subclass receives the list as a plain
        // Object.
        onApiSuccess(taskType, list, msg);
    }

    public void onFail(int taskType, String msg) {
        onApiError(taskType, msg);
    }

    public void onApiSuccess(int apiNo, Object obj, String tag) {
        Logger.debug(getClass().getSimpleName() + "-onApiSuccess- apiNo=" + apiNo);
    }

    public void onApiError(int apiNo, String message) {
        Logger.debug(getClass().getSimpleName() + "-onApiError- apiNo=" + apiNo + " -message=" + message);
    }
}
