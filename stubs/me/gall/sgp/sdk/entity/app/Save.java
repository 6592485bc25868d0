package me.gall.sgp.sdk.entity.app;

/**
 * Stand-in for an SGP cloud save: its content and when it was uploaded (ms).
 */
public class Save {

    private final String content;
    private final Long lastUploadTime;

    public Save(String content, Long lastUploadTime) {
        this.content = content;
        this.lastUploadTime = lastUploadTime;
    }

    public String getContent() {
        return content;
    }

    public Long getLastUploadTime() {
        return lastUploadTime;
    }
}
