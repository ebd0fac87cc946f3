/*
 * Stand-in for the outside runtime's hj.runtime.wsh.Activity, written for this project (see README).
 */
package hj.runtime.wsh;

import hj.lang.DataDrivenFuture;
import hj.lang.phaser;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A task of the runtime. It keeps a stack of finish scopes whose bottom one is the scope it was
 * spawned into, and ends by dropping its phaser registrations and counting itself done there.
 */
public abstract class Activity implements Runnable {

    private static final ThreadLocal<Activity> CURRENT = new ThreadLocal<>();

    private static final AtomicInteger activitiesRun = new AtomicInteger();
    private static final AtomicInteger finishScopesOpened = new AtomicInteger();

    private final String name;
    private final Deque<FinishScope> finishScopes = new ConcurrentLinkedDeque<>();
    private final List<phaser> phasers = new CopyOnWriteArrayList<>();
    private final Map<phaser, FinishScope> phaserScopes = new ConcurrentHashMap<>();
    final CompletableFuture<Object> completion = new CompletableFuture<>();

    private volatile Place place;
    private volatile FinishScope spawnScope;
    private volatile List<DataDrivenFuture> awaitedFutures;
    private volatile Object asyncReturn;

    protected Activity(String name) {
        this.name = name;
    }

    public abstract void runHjTask();

    public abstract boolean isReady();

    /**
     * For the runtime: the activity running on the calling thread, or null.
     */
    public static Activity current() {
        return CURRENT.get();
    }

    /**
     * For the runtime's start: runs the main activity at the place inside a new root finish and
     * returns the exceptions that reached it, once it and all it spawned have ended.
     */
    public static List<Throwable> runRoot(Activity main, Place place) {
        activitiesRun.set(0);
        finishScopesOpened.set(0);
        FinishScope root = new FinishScope();
        main.enter(root);
        main.setPlace(place);
        main.start();
        return root.awaitAll();
    }

    /**
     * For the runtime: the counters of the last run.
     */
    public static String statistics() {
        int threads = 0;
        for (int placeId = 0; placeId < hj.lang.place.MAX_PLACES; placeId++) {
            threads += ((Place) hj.lang.place.places(placeId)).threadsStarted.get();
        }
        return "Runtime statistics: places = " + hj.lang.place.MAX_PLACES + ", threads = " + threads
                + ", activities run = " + activitiesRun.get() + ", finish scopes = " + finishScopesOpened.get();
    }

    public void setPlace(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }

    /**
     * Counts the child in this activity's innermost finish scope without starting it.
     */
    public void finalizeActivitySpawn(Activity child) {
        child.enter(finishScopes.peek());
    }

    private void enter(FinishScope scope) {
        scope.enter();
        spawnScope = scope;
        finishScopes.push(scope);
    }

    /**
     * The activity is to run only once all these futures are put.
     */
    public void setDDF(List<DataDrivenFuture> futures) {
        awaitedFutures = futures;
    }

    public void setAsyncReturn(Object value) {
        asyncReturn = value;
    }

    /**
     * For the runtime: registers this activity's own phaser registration; a phaser it created is
     * dropped when the finish scope it was created in stops.
     */
    public void joinPhaser(phaser joined, boolean created) {
        phasers.add(joined);
        if (created) {
            phaserScopes.put(joined, finishScopes.peek());
        }
    }

    protected List<phaser> getPhasers() {
        return phasers;
    }

    /**
     * Starts the activity on its place's pool once its futures are put; an activity that is not
     * ready is held until finalizeTermination ends it.
     */
    void start() {
        List<DataDrivenFuture> futures = awaitedFutures;
        if (futures != null && !futures.isEmpty()) {
            AtomicInteger missing = new AtomicInteger(futures.size());
            for (DataDrivenFuture future : futures) {
                future.whenPut(() -> {
                    if (missing.decrementAndGet() == 0) {
                        place.getThreadPool().execute(this);
                    }
                });
            }
        } else if (isReady()) {
            place.getThreadPool().execute(this);
        }
    }

    @Override
    public void run() {
        Activity previous = CURRENT.get();
        CURRENT.set(this);
        activitiesRun.incrementAndGet();
        Throwable failure = null;
        try {
            runHjTask();
        } catch (Throwable th) {
            failure = th;
        } finally {
            CURRENT.set(previous);
        }
        end(failure);
    }

    /**
     * Ends the activity as run() does, without running it.
     */
    public void finalizeTermination() {
        end(null);
    }

    private void end(Throwable failure) {
        for (phaser registered : phasers) {
            registered.drop(this);
        }
        if (failure == null) {
            completion.complete(asyncReturn);
        } else {
            spawnScope.fail(failure);
            completion.completeExceptionally(failure);
        }
        spawnScope.leave();
    }

    public void startFinish() {
        finishScopes.push(new FinishScope());
        finishScopesOpened.incrementAndGet();
    }

    /**
     * Drops this activity's registrations on the phasers created in the innermost scope, waits
     * for every activity counted in it, then throws what reached it: one exception as it is,
     * several together.
     */
    public void stopFinish() {
        FinishScope scope = finishScopes.peek();
        phaserScopes.forEach((created, createdIn) -> {
            if (createdIn == scope) {
                created.drop(this);
            }
        });
        List<Throwable> failures = scope.awaitAll();
        finishScopes.pop();
        if (failures.size() == 1) {
            Activity.<RuntimeException>rethrow(failures.get(0));
        } else if (failures.size() > 1) {
            RuntimeException all = new RuntimeException(failures.size() + " activities failed in one finish");
            failures.forEach(all::addSuppressed);
            throw all;
        }
    }

    public void pushException(Throwable th) {
        finishScopes.peek().fail(th);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable th) throws T {
        throw (T) th;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Counts the activities spawned into it and keeps the exceptions that reach it.
     */
    private static final class FinishScope {

        private int running;
        private final List<Throwable> failures = new ArrayList<>();

        synchronized void enter() {
            running++;
        }

        synchronized void leave() {
            running--;
            notifyAll();
        }

        synchronized void fail(Throwable th) {
            failures.add(th);
        }

        synchronized List<Throwable> awaitAll() {
            while (running > 0) {
                try {
                    wait();
                } catch (InterruptedException ex) {
                    throw new IllegalStateException("Interrupted while waiting in a finish", ex);
                }
            }
            return new ArrayList<>(failures);
        }
    }
}
