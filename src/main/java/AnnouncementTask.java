/**
 * 后台加载公告
 */
public class AnnouncementTask implements Runnable, IntConstants {

    private final int type;

    public AnnouncementTask(int type) {
        this.type = type;
    }

    public void run() {
        // With false the load runs at once on this thread instead of being posted.
        SgpManager.loadAnnouncement(type, false);
    }
}
