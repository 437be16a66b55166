// Stand-in for the platform: a dispatched task as the scheduler knows it: its id, and the progress,
// text and custom data the task fed back (kept with it; nothing here shows them).
package kd.bos.schedule.api;

import java.io.Serializable;
import java.util.Map;

public class TaskInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private volatile int progress;
    private volatile String desc;
    private volatile Map<String, Object> customData;

    public TaskInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setCustomData(Map<String, Object> customData) {
        this.customData = customData;
    }
}
