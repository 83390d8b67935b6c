/*
 * Common base for the package's tasks, passing presenter, task type and context straight to
 * BaseAsyncTask and adding ApiTag.
 */
package com.cloud.modernhousemcmods.net;

import android.content.Context;

import app.task.BaseAsyncTask;
import app.task.TaskPresenter;

public abstract class BaseTask extends BaseAsyncTask implements ApiTag{
    public BaseTask(TaskPresenter presenter, int taskType, Context context) {
        super(presenter, taskType, context);
    }
}
