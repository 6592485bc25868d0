package me.gall.sgp.sdk.entity.app;

/**
 * Stand-in for an SGP notice: its text.
 */
public class Announcement {

    private final String content;

    public Announcement(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
