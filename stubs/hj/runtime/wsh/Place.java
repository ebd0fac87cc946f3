/*
 * Stand-in for the outside runtime's hj.runtime.wsh.Place, written for this project (see README).
 */
package hj.runtime.wsh;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A place with its own pool, which grows as needed because activities block in finish, next and get.
 */
public class Place extends hj.lang.place {

    final AtomicInteger threadsStarted = new AtomicInteger();

    private final ExecutorService threadPool;

    public Place(int id) {
        super(id);
        threadPool = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "place-" + id + "-" + threadsStarted.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public void runAsync(Activity activity) {
        spawn(activity);
    }

    @Override
    public hj.lang.Future runAsyncWithReturn(Activity activity) {
        spawn(activity);
        return new hj.lang.Future(activity.completion);
    }

    private void spawn(Activity activity) {
        Activity.current().finalizeActivitySpawn(activity);
        activity.setPlace(this);
        activity.start();
    }
}
