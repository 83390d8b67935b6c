/*
 * Base screen that owns a TaskPresenter and passes its task callbacks, activity results and menu
 * selections on to the fragments attached through the support fragment manager. Task results go to
 * every FragmentBase that is neither hidden nor being removed. Activity results go to every such
 * fragment of any type. A menu item goes only to the first such FragmentBase. It also keeps at
 * most one loading dialog and can install StrictMode policies before creation. The presenter is
 * created in onCreate and bound to this activity again on every resume.
 */
package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.util.Logger;
import app.task.TaskCallback;
import app.task.TaskPresenter;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity implements TaskCallback {

    private final String tag = BaseActivity.class.getSimpleName();
    /**
     * Stays null until onCreate. A subclass that assigns a presenter first keeps it, but its
     * callback is then not set until onResume.
     */
    public TaskPresenter presenter = null;
    protected ProgressDialog progressDialog;
    /**
     * Read once, at the start of onCreate, so it has an effect only if it is already true by then,
     * for example when a subclass field initializer sets it.
     */
    protected boolean strictModeEnabled = false;

    /**
     * Fans the result out to every FragmentBase in fm.getFragments() that passes the isHidden() and isRemoving() checks.
     * Nothing happens when fm is null or the list is empty.
     */
    @Override
    public void onSuccess(int taskType, Object data, String msg) {
        Logger.debug(tag + "-onSuccess- taskType=" + taskType + " -data=" + data);

        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            return;
        }

        List<Fragment> fragmentList = fm.getFragments();
        if (fragmentList != null && fragmentList.size() != 0) {
            for (Fragment fragment : fragmentList) {
                if (fragment != null && !fragment.isHidden() && !fragment.isRemoving() && fragment instanceof FragmentBase) {
                    ((FragmentBase) fragment).onSuccess(taskType, data, msg);
                }
            }
        }
    }

    @Override
    public void onFail(int taskType, String msg) {
        // Uses the same filter as onSuccess: visible FragmentBase instances that are not being
        // removed get the message.
        Logger.debug(tag + "-onFail- taskType=" + taskType + " -msg=" + msg);

        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            return;
        }

        List<Fragment> fragmentList = fm.getFragments();
        if (fragmentList != null && fragmentList.size() != 0) {
            for (Fragment fragment : fragmentList) {
                if (fragment != null && !fragment.isHidden() && !fragment.isRemoving() && fragment instanceof FragmentBase) {
                    ((FragmentBase) fragment).onFail(taskType, msg);
                }
            }
        }
    }

    @Override
    public void onSuccess(int taskType, ArrayList<?> list, String msg) {
        // The list may be null; the log then prints "null" instead of a size, and the null list is
        // still passed to the fragments.
        Logger.debug(tag + "-onSuccess- taskType=" + taskType + " -list.size=" + (list == null ? "null" : list.size()) + " -msg=" + msg);

        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            return;
        }

        List<Fragment> fragmentList = fm.getFragments();
        if (fragmentList != null && fragmentList.size() != 0) {
            for (Fragment fragment : fragmentList) {
                if (fragment != null && !fragment.isHidden() && !fragment.isRemoving() && fragment instanceof FragmentBase) {
                    ((FragmentBase) fragment).onSuccess(taskType, list, msg);
                }
            }
        }
    }

    public void showProgress(Activity activity) {
        // Dismissing first means a second call replaces the dialog instead of stacking two of
        // them.
        dismissProgress();
        // An activity that is finishing gets no new dialog window.
        if (isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading");
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog == null) {
            return;
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, so the next showProgress builds a new
        // one.
        progressDialog = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            return;
        }

        List<Fragment> fragmentList = fm.getFragments();
        if (fragmentList != null && fragmentList.size() != 0) {
            for (Fragment fragment : fragmentList) {
                // Unlike the task callbacks, this sends the result to any fragment type, not only
                // FragmentBase.
                if (fragment != null && !fragment.isHidden() && !fragment.isRemoving()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The policies are installed before super.onCreate so that they also cover the rest of
        // creation.
        if(strictModeEnabled)
        {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyLog().build());
            // penaltyDeath makes a leaked SQLite object crash the process, while thread-policy
            // violations are only logged.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The builder starts from the current VM policy, so the closable-leak check is
                // added to the SQLite checks instead of replacing them.
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder(StrictMode.getVmPolicy())
                        .detectLeakedClosableObjects()
                        .build());
            }
        }

        super.onCreate(savedInstanceState);

        // The null check keeps any presenter a subclass has already set.
        if (presenter == null) {
            presenter = new TaskPresenter();
            presenter.setCallback(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            return super.onOptionsItemSelected(item);
        }

        List<Fragment> fragmentList = fm.getFragments();
        if (fragmentList == null || fragmentList.size() == 0) {
            return super.onOptionsItemSelected(item);
        }

        // Only the first visible FragmentBase gets to handle the item.
        for (Fragment fragment : fragmentList) {
            if (fragment != null && !fragment.isHidden() && !fragment.isRemoving() && fragment instanceof FragmentBase) {
                // The result of onOptionsItemSelected(item) is returned as is. Later fragments never see the item,
                // even when this one does not consume it.
                return fragment.onOptionsItemSelected(item);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Relies on onCreate having created presenter. Each resume sets this activity as the
        // callback again.
        presenter.setCallback(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public Context getContext() {
        return this;
    }
}
