/**
 * 后台任务: 不停执行当前分发器的任务
 */
public class BackgroundTask implements Runnable, IntConstants {

    public void run() {
        while (true) {
            // The field is read each time: a dispatcher replaced by initSgpUtil keeps its old tasks.
            Runnable task = SgpManager.dispatcher.next();
            if (task != null) {
                task.run();
            }
        }
    }
}
