/*
 * Describes one task by type, name, priority and tag, along with a done flag and the id and name
 * of the thread that created it. Every field is public and also has a getter and a setter, so
 * callers can change any value after construction, the thread fields included.
 */
package app.model3;

public class TaskRecord {
    public boolean done = false;
    public byte type;
    public String name;
    public int priority;
    public long threadId;
    /**
     * Field initializers run before the constructor body, so threadName and threadId both come
     * from the thread that calls the constructor; the setters can overwrite them later.
     */
    public String threadName = Thread.currentThread().getName();
    public String tag;

    public String getTag() {
        return this.tag;
    }

    public byte getType() {
        return this.type;
    }

    public String getName() {
        return this.name;
    }

    public long getThreadId() {
        return this.threadId;
    }

    public String getThreadName() {
        return this.threadName;
    }

    public int getPriority() {
        return this.priority;
    }

    public boolean isDone() {
        return this.done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public TaskRecord() {
        this.threadId = Thread.currentThread().getId();
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
