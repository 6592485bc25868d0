/**
 * 后台同步时间
 */
public class SyncTimeTask implements Runnable, IntConstants {

    public void run() {
        // With false the check runs here rather than being posted again.
        SgpManager.syncServerTime(false);
    }
}
