/*
 * Stand-in for the desktop framework's AfterVDDesktopLoading: tasks run once a visual document's
 * page has been loaded onto the desktop.
 */
package so.kernel.core.persistence;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AfterVDDesktopLoading implements Runnable {

    private final List<Runnable> tasks = new CopyOnWriteArrayList<Runnable>();

    public void addTask(Runnable task) {
        tasks.add(task);
    }

    @Override
    public void run() {
        for (Runnable task : tasks) {
            task.run();
        }
        tasks.clear();
    }
}
