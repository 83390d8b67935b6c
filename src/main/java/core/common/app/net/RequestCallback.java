package core.common.app.net;

import app.task.TaskPresenter;

/**
 * A presenter that callers override to hear a request's answer.
 */
public class RequestCallback extends TaskPresenter {
}
