/*
 * Holds a task's id, name and description from the server; desc has no getter, so only id and name
 * can be read back.
 */
package oblelin.intranetandroid;

/**
 * A task as the server lists it.
 */
public class TaskModel
{
    private String id;
    private String taskName;
    private String desc;

    public TaskModel(String id, String taskName, String desc)
    {
        this.id = id;
        this.taskName = taskName;
        this.desc = desc;
    }

    public String getId() {
        return id;
    }

    public String getTaskName() {
        return taskName;
    }
}
