/*
 * A first-in-first-out task queue guarded by this object's monitor: post appends and wakes
 * waiters, and next waits up to a second when the queue is empty.
 */
import java.util.LinkedList;

/**
 * 后台任务分发: 投递的任务由后台任务依次执行
 */
public class TaskDispatcher implements IntConstants {

    private final LinkedList tasks = new LinkedList();

    public synchronized void post(Runnable task) {
        tasks.addLast(task);
        notifyAll();
    }

    /**
     * 取下一个任务, 最多等待一秒
     *
     * @return 任务, 无任务则返回null
     */
    public synchronized Runnable next() {
        try {
            if (tasks.isEmpty()) {
                wait(1000);
            }
        } catch (InterruptedException e) {
            // ignore
        }
        // Checked again, because the wait may time out or wake without a task.
        return tasks.isEmpty() ? null : (Runnable) tasks.removeFirst();
    }
}
