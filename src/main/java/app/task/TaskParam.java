package app.task;

/**
 * A named value handed to a task.
 */
public class TaskParam {
    public final String name;
    public final Object value;

    public TaskParam(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
