/*
 * Stand-in for the outside runtime's hj.runtime.wsh.blocking.WshBlockingRuntime, written for this
 * project (see README).
 */
package hj.runtime.wsh.blocking;

import hj.lang.place;
import hj.runtime.wsh.Activity;

import java.util.concurrent.locks.ReentrantLock;

public final class WshBlockingRuntime {

    public static final WshBlockingRuntime runtime = new WshBlockingRuntime();

    private static final ReentrantLock isolation = new ReentrantLock();

    private WshBlockingRuntime() {
    }

    /**
     * @return the place of the current activity
     */
    public place currentPlace() {
        return here();
    }

    public static place here() {
        return getCurrentWshActivity().getPlace();
    }

    /**
     * @return the activity of the calling thread, or null outside the runtime
     */
    public static BlockingActivity getCurrentWshActivity() {
        return (BlockingActivity) Activity.current();
    }

    public static void startIsolation() {
        isolation.lock();
    }

    public static void stopIsolation() {
        isolation.unlock();
    }

    /**
     * Prints the counters of the last run.
     */
    public static void dumpRuntimeStatistics() {
        System.out.println(Activity.statistics());
    }
}
