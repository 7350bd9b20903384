package com.tortatix.dfga.sdk.bean;

/**
 * A data-collection event: which app and task it belongs to, and its type.
 */
public class Event {
    private String appId;
    private String taskId;
    private String taskVersion;
    private String type;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskVersion(String taskVersion) {
        this.taskVersion = taskVersion;
    }

    public void setType(String type) {
        this.type = type;
    }
}
