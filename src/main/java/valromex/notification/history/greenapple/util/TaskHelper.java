package valromex.notification.history.greenapple.util;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks on a named executor.
 */
public class TaskHelper {

    /**
     * "SERIAL_EXECUTOR" runs the task after those before it; any other name runs it on the thread
     * pool.
     */
    public static void execute(AsyncTask<Long, ?, ?> task, String executor) {
        task.executeOnExecutor("SERIAL_EXECUTOR".equals(executor) ? AsyncTask.SERIAL_EXECUTOR : AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
