/*
 * Implements the HabaneroSupport operations on top of the hj runtime's blocking wsh activities and
 * places. Each public call looks up the runtime state for the calling thread, such as the current
 * activity or place, and turns the caller's Runnable, Callable or loop body into a runtime
 * activity that is submitted to a place. Phasers, futures and data-driven futures come in as this
 * package's wrapper types and are unwrapped by casting to their Impl classes, so only objects made
 * by this package can be passed in. Phased spawns build a list of phaser registrations and have
 * the spawning activity check it before submitting. runFinish and the runForAll family bracket
 * their work with startFinish and stopFinish on the current activity; the runForEach family and
 * runAsync do not.
 */
package edu.belsara.habanero.impl;

import edu.belsara.habanero.ActivityWrapper;
import edu.belsara.habanero.Awaitable;
import edu.belsara.habanero.DataDrivenFuture;
import edu.belsara.habanero.DoubleAccumulator;
import edu.belsara.habanero.Future;
import edu.belsara.habanero.HabaneroSupport;
import edu.belsara.habanero.IntAccumulator;
import edu.belsara.habanero.IterationBody1D;
import edu.belsara.habanero.IterationBody2D;
import edu.belsara.habanero.MultiSourceEventDrivenFuture;
import edu.belsara.habanero.Operator;
import edu.belsara.habanero.Phaser;
import edu.belsara.habanero.PhaserMode;
import edu.belsara.habanero.PlaceFactory;

import hj.lang.place;
import hj.runtime.common.Version;
import hj.runtime.wsh.Activity;
import hj.runtime.wsh.Place;
import hj.runtime.wsh.blocking.BlockingActivity;
import hj.runtime.wsh.blocking.WshBlockingRuntime;
import hj.runtime.wsh.phaser.PhaserRegModeImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Holds no runtime state of its own apart from the place factory, so every operation depends on
 * the runtime context of the calling thread.
 */
public class HabaneroSupportImpl implements HabaneroSupport {

    /**
     * Created once per instance. currentPlace, getPlace, prevPlace and nextPlace all turn place
     * ids into wrappers through it, passing this instance along.
     */
    private final PlaceFactory hjPlaceFactory;

    public HabaneroSupportImpl() {
        hjPlaceFactory = new PlaceFactoryImpl();
    }

    /**
     * Returns the thread pool of the current place. It works only when that place is a wsh Place;
     * any other place type raises a RuntimeException instead of returning null.
     */
    public ExecutorService getExecutorService() {
        hj.lang.place hjPlace = WshBlockingRuntime.runtime.currentPlace();
        if (hjPlace instanceof hj.runtime.wsh.Place) {
            hj.runtime.wsh.Place wshPlace = (hj.runtime.wsh.Place) hjPlace;
            return wshPlace.getThreadPool();
        } else {
            throw new RuntimeException("Only work sharing runtime supported!");
        }
    }

    /**
     * Builds a new wrapper around the calling thread's wsh activity on every call, so two calls
     * give two distinct wrapper objects.
     */
    public ActivityWrapper currentActivity() {
        BlockingActivity activity = WshBlockingRuntime.getCurrentWshActivity();
        return new ActivityWrapperImpl(activity);
    }

    /**
     * Builds an activity for r under the given parent and place and registers it with the parent
     * through finalizeActivitySpawn. Nothing here submits it; the caller gets it back as a
     * Runnable and decides when to run it. The parent wrapper must hold a runtime Activity, or the
     * cast fails.
     */
    public Runnable createRunnableActivity(ActivityWrapper hjParentActivity, String name, edu.belsara.habanero.Place hjPlace, Runnable r) {
        Activity parentActivity = (Activity) hjParentActivity.getActivity();
        Activity activity = new RunnableActivity(name, r);

        Place newPlace;
        // A null place means the place the caller is running in. Otherwise the id is looked up in
        // the runtime's place table.
        if (hjPlace == null) {
            newPlace = (Place) WshBlockingRuntime.here();
        } else {
            newPlace = (Place) place.places(hjPlace.getId());
        }

        activity.setPlace(newPlace);

        // The place is set before the parent is told about the spawn, so the parent records an
        // activity that already has its final place.
        parentActivity.finalizeActivitySpawn(activity);

        return activity;
    }

    /**
     * Submits a LingeringActivity to the current place at once and returns a wrapper for it. The
     * activity stays outstanding until resumeWaitingActivity is called with that wrapper.
     */
    public ActivityWrapper createWaitingActivity(String name) {
        Place place = (Place) WshBlockingRuntime.here();

        LingeringActivity activity = new LingeringActivity(name);
        place.runAsync(activity);

        return new ActivityWrapperImpl(activity);
    }

    /**
     * Synchronized on this instance, so two threads resuming through the same object cannot both
     * pass the isReady check. A second resume of an activity that is already ready does nothing.
     * The wrapper must hold a LingeringActivity, as made by createWaitingActivity.
     */
    public synchronized void resumeWaitingActivity(ActivityWrapper hjActivity) {
        LingeringActivity activity = (LingeringActivity) hjActivity.getActivity();
        if (!activity.isReady()) {
            // Forcing ready comes before finalizeTermination, and both are skipped once the
            // activity reports ready.
            activity.forceReady();
            activity.finalizeTermination();
        }
    }

    /**
     * Prints one version line that includes the runtime's own version string, then has the runtime
     * dump its statistics.
     */
    public void printRuntimeInfo() {
        System.out.println("Habanero-Scala Version = 0.1.4 [runtime=" + Version.getVersion() + "]");
        WshBlockingRuntime.dumpRuntimeStatistics();
    }

    /**
     * Runs the body inside a finish scope opened on the current activity.
     */
    public void runFinish(final java.lang.Runnable runnable) {
        BlockingActivity activity = WshBlockingRuntime.getCurrentWshActivity();
        activity.startFinish();
        try {
            runnable.run();
        } catch (Throwable th) {
            activity.pushException(th);
        } finally {
            // The scope is closed in finally, so it is closed even when the body throws.
            activity.stopFinish();
        }
    }

    /**
     * Submits the runnable to the current place without opening any finish scope or registering
     * with any phaser.
     */
    public void runAsync(final java.lang.Runnable runnable) {
        hj.lang.place hjPlace = WshBlockingRuntime.runtime.currentPlace();
        RunnableActivity runnableActivity = new RunnableActivity("runAsync-1", runnable);
        hjPlace.runAsync(runnableActivity);
    }

    /**
     * Same as the Runnable form, but it submits with runAsyncWithReturn and wraps the runtime
     * future so the Callable's result can be read later.
     */
    public <R> Future<R> runAsync(final java.util.concurrent.Callable<R> callable) throws Exception {
        hj.lang.place hjPlace = WshBlockingRuntime.runtime.currentPlace();
        CallableActivity callableActivity = new CallableActivity("runAsync-2", callable);
        hj.lang.Future future = hjPlace.runAsyncWithReturn(callableActivity);
        return new FutureImpl<R>(future);
    }

    /**
     * Runs the body between startIsolation and stopIsolation. The finally block ends isolation
     * even when the body throws, and the exception still propagates, since nothing catches it.
     */
    public void runIsolated(final java.lang.Runnable runnable) {
        WshBlockingRuntime.startIsolation();
        try {
            runnable.run();
        } finally {
            WshBlockingRuntime.stopIsolation();
        }
    }

    /**
     * Asks the factory for a wrapper of the place the caller is running in, found by its id.
     */
    public edu.belsara.habanero.Place currentPlace() {
        return hjPlaceFactory.getPlace(WshBlockingRuntime.here().id, this);
    }

    /**
     * Reports the runtime's fixed maximum place count rather than counting places.
     */
    public int numPlaces() {
        return place.MAX_PLACES;
    }

    public edu.belsara.habanero.Place prevPlace(edu.belsara.habanero.Place p) {
        int placeId = p.getId();
        int numPlaces = numPlaces();
        // Adding numPlaces first keeps the dividend non-negative, because Java's % keeps the sign
        // of the dividend. With 4 places, id 0 gives (4+0-1)%4 = 3 and id 2 gives 5%4 = 1.
        int prevPlaceId = (numPlaces + placeId - 1) % numPlaces;

        return getPlace(prevPlaceId);
    }

    public edu.belsara.habanero.Place nextPlace(edu.belsara.habanero.Place p) {
        int placeId = p.getId();
        int numPlaces = numPlaces();
        // Wraps around at the end: with 4 places, id 3 gives 4%4 = 0.
        int nextPlaceId = (placeId + 1) % numPlaces;

        return getPlace(nextPlaceId);
    }

    public edu.belsara.habanero.Place getPlace(int placeId) {
        return hjPlaceFactory.getPlace(placeId, this);
    }

    /**
     * Same as runAsync(Runnable), but the target place comes from the wrapper's id and not from
     * the caller's place.
     */
    public void runAsync(final edu.belsara.habanero.Place p, final java.lang.Runnable runnable) {
        hj.lang.place hjPlace = place.places(p.getId());
        RunnableActivity runnableActivity = new RunnableActivity("runAsync-1", runnable);
        hjPlace.runAsync(runnableActivity);
    }

    /**
     * Callable form of the place-targeted runAsync. The result is reachable through the returned
     * wrapped future.
     */
    public <R> Future<R> runAsync(final edu.belsara.habanero.Place p, final java.util.concurrent.Callable<R> callable) throws Exception {
        hj.lang.place hjPlace = place.places(p.getId());
        CallableActivity callableActivity = new CallableActivity("runAsync-2", callable);
        hj.lang.Future future = hjPlace.runAsyncWithReturn(callableActivity);
        return new FutureImpl<R>(future);
    }

    /**
     * Uses a chunk size of 1, so each item gets its own activity.
     */
    public <T> void runForAll(final java.util.Collection<T> items, final IterationBody1D<T> ib) {
        runForAll(1, items, ib);
    }

    /**
     * Spawns one iteration activity per chunk of up to chunkSize items, all inside a finish scope
     * opened on the current activity, so unlike runForEach it brackets its spawns. For example, 7
     * items with chunkSize 3 give chunks of 3, 3 and 1 items, so three activities.
     */
    public <T> void runForAll(final int chunkSize, final java.util.Collection<T> items, final IterationBody1D<T> ib) {
        BlockingActivity activity = WshBlockingRuntime.getCurrentWshActivity();
        hj.lang.place hjPlace = activity.getPlace();

        activity.startFinish();
        try {
            // phaser shared by all iterations
            hj.lang.phaserMode hjPhaserMode = hj.lang.phaserMode.SIG_WAIT_SINGLE;
            // A single phaser is created per call, so iterations of one runForAll call synchronize
            // with each other but not with another call's iterations.
            hj.lang.phaser hjPhaser = new hj.lang.phaser(hjPhaserMode);

            java.util.Iterator<T> iterator = items.iterator();

            // Items are taken in the collection's own iteration order. Each chunk is a fresh list
            // handed to just one activity.
            while (iterator.hasNext()) {
                List<T> currentChunk = new ArrayList<T>(chunkSize);
                for ( int i = 0 ; i < chunkSize && iterator.hasNext() ; i++ ) {
                    T loopPoint = iterator.next();
                    currentChunk.add(loopPoint);
                }
                if (!currentChunk.isEmpty()) {
                    // Each activity gets its own one-element registration list, but every list
                    // points at the same hjPhaser in SIG_WAIT_SINGLE mode.
                    List<PhaserRegModeImpl> phaserRegModes = new ArrayList<PhaserRegModeImpl>(1);
                    phaserRegModes.add(new PhaserRegModeImpl(hjPhaser, hjPhaserMode));

                    // The spawning activity checks each registration list before the child is
                    // submitted.
                    activity.checkPhaserUse(phaserRegModes);

                    Iteration1dActivity<T> iterationActivity = new Iteration1dActivity<T>(phaserRegModes, "runForAll", ib, currentChunk);
                    hjPlace.runAsync(iterationActivity);
                }
            }
        } catch (Throwable th) {
            // Failures while chunking or spawning, such as a failing iterator, are pushed to the
            // current activity instead of being thrown.
            activity.pushException(th);
        } finally {
            activity.stopFinish();
        }
    }

    /**
     * Both bounds are inclusive: start1 2 and end1 4 spawn three activities, for 2, 3 and 4. If
     * start1 is greater than end1, nothing is spawned and the finish scope is just opened and
     * closed.
     */
    public void runForAll1D(final int start1, final int end1, final IterationBody1D<Integer> ib) {
        BlockingActivity activity = WshBlockingRuntime.getCurrentWshActivity();
        hj.lang.place hjPlace = activity.getPlace();

        activity.startFinish();
        try {
            // phaser shared by all iterations
            hj.lang.phaserMode hjPhaserMode = hj.lang.phaserMode.SIG_WAIT_SINGLE;
            hj.lang.phaser hjPhaser = new hj.lang.phaser(hjPhaserMode);

            // Unlike runForAll on a collection, each loop index gets its own activity here, with
            // no chunking.
            for (int loopPoint = start1; loopPoint <= end1; loopPoint++) {
                List<PhaserRegModeImpl> phaserRegModes = new ArrayList<PhaserRegModeImpl>(1);
                PhaserRegModeImpl phaserRegMode = new PhaserRegModeImpl(hjPhaser, hjPhaserMode);
                phaserRegModes.add(phaserRegMode);

                activity.checkPhaserUse(phaserRegModes);

                Iteration1dActivity<Integer> iterationActivity = new Iteration1dActivity<Integer>(phaserRegModes, "runForAll1D", ib, loopPoint);
                hjPlace.runAsync(iterationActivity);
            }
        } catch (Throwable th) {
            activity.pushException(th);
        } finally {
            activity.stopFinish();
        }
    }

    /**
     * Spawns one activity per (loopPoint1, loopPoint2) pair with inclusive bounds, all in one
     * finish scope and sharing one phaser. For example, 0..1 by 0..2 gives 2 × 3 = 6 activities.
     */
    public void runForAll2D(final int start1, final int end1, final int start2, final int end2, final IterationBody2D<Integer, Integer> ib) {
        BlockingActivity activity = WshBlockingRuntime.getCurrentWshActivity();
        hj.lang.place hjPlace = activity.getPlace();

        activity.startFinish();
        try {
            // phaser shared by all iterations
            hj.lang.phaserMode hjPhaserMode = hj.lang.phaserMode.SIG_WAIT_SINGLE;
            hj.lang.phaser hjPhaser = new hj.lang.phaser(hjPhaserMode);

            for (int loopPoint1 = start1; loopPoint1 <= end1; loopPoint1++) {
                for (int loopPoint2 = start2; loopPoint2 <= end2; loopPoint2++) {
                    List<PhaserRegModeImpl> phaserRegModes = new ArrayList<PhaserRegModeImpl>(1);
                    PhaserRegModeImpl phaserRegMode = new PhaserRegModeImpl(hjPhaser, hjPhaserMode);
                    phaserRegModes.add(phaserRegMode);

                    activity.checkPhaserUse(phaserRegModes);

                    Iteration2dActivity<Integer, Integer> iterationActivity = new Iteration2dActivity<Integer, Integer>(phaserRegModes, "runForAll2D", ib, loopPoint1, loopPoint2);
                    hjPlace.runAsync(iterationActivity);
                }
            }
        } catch (Throwable th) {
            activity.pushException(th);
        } finally {
            activity.stopFinish();
        }
    }

    /**
     * No phasers and a chunk size of 1.
     */
    public <T> void runForEach(final java.util.Collection<T> items, final IterationBody1D<T> ib) {
        runForEach(Collections.<Phaser>emptyList(), 1, items, ib);
    }

    public <T> void runForEach(final java.util.List<Phaser> phasers, final java.util.Collection<T> items, final IterationBody1D<T> ib) {
        runForEach(phasers, 1, items, ib);
    }

    public <T> void runForEach(final int chunkSize, final java.util.Collection<T> items, final IterationBody1D<T> ib) {
        runForEach(Collections.<Phaser>emptyList(), chunkSize, items, ib);
    }

    /**
     * Spawns one activity per chunk, as runForAll does, but opens no finish scope and creates no
     * phaser of its own. With an empty phaser list the activities are built with the constructor
     * that takes no registrations.
     */
    public <T> void runForEach(final java.util.List<Phaser> phasers, final int chunkSize, final java.util.Collection<T> items, final IterationBody1D<T> ib) {
        hj.lang.place hjPlace = WshBlockingRuntime.runtime.currentPlace();
        java.util.Iterator<T> iterator = items.iterator();

        while (iterator.hasNext()) {
            List<T> currentChunk = new ArrayList<T>(chunkSize);
            for ( int i = 0 ; i < chunkSize && iterator.hasNext() ; i++ ) {
                T loopPoint = iterator.next();
                currentChunk.add(loopPoint);
            }
            if (!currentChunk.isEmpty()) {
                Iteration1dActivity<T> iterationActivity;
                // With no phasers, checkPhaserUse is not called and the current activity is never
                // looked up.
                if (phasers.isEmpty()) {
                    iterationActivity = new Iteration1dActivity<T>("runForEach", ib, currentChunk);
                } else {
                    // A fresh registration list is built for each chunk, so no two activities
                    // share a list object, although they do share the same phasers.
                    List<PhaserRegModeImpl> phaserRegModes = new LinkedList<PhaserRegModeImpl>();
                    for (final Phaser loopPhaser : phasers) {
                        addPhaserRegMode(phaserRegModes, loopPhaser);
                    }

                    // The registrations are checked against the spawning activity before each
                    // chunk's activity is submitted.
                    BlockingActivity activity = WshBlockingRuntime.getCurrentWshActivity();
                    activity.checkPhaserUse(phaserRegModes);

                    iterationActivity = new Iteration1dActivity<T>(phaserRegModes, "runForEach", ib, currentChunk);
                }
                // Submits to the place found at the start of the call, not to a place held on the
                // activity.
                hjPlace.runAsync(iterationActivity);
            }
        }
    }

    /**
     * Inclusive bounds and one activity per index, with no finish scope and no phaser, so the call
     * returns once everything is submitted.
     */
    public void runForEach1D(final int start1, final int end1, final IterationBody1D<Integer> ib) {
        hj.lang.place hjPlace = WshBlockingRuntime.runtime.currentPlace();

        for (int loopPoint = start1; loopPoint <= end1; loopPoint++) {
            Iteration1dActivity<Integer> iterationActivity = new Iteration1dActivity<Integer>("runForEach1D", ib, loopPoint);
            hjPlace.runAsync(iterationActivity);
        }
    }

    /**
     * Spawns one activity for every pair in the inclusive ranges, row by row. Like runForEach1D,
     * it opens no finish scope and registers no phaser.
     */
    public void runForEach2D(final int start1, final int end1, final int start2, final int end2, final IterationBody2D<Integer, Integer> ib) {
        hj.lang.place hjPlace = WshBlockingRuntime.runtime.currentPlace();

        for (int loopPoint1 = start1; loopPoint1 <= end1; loopPoint1++) {
            for (int loopPoint2 = start2; loopPoint2 <= end2; loopPoint2++) {
                Iteration2dActivity<Integer, Integer> iterationActivity = new Iteration2dActivity<Integer, Integer>("runForEach2D", ib, loopPoint1, loopPoint2);
                hjPlace.runAsync(iterationActivity);
            }
        }
    }

    /**
     * Passes a next on to the current activity, which acts on whatever phasers that activity is
     * registered with.
     */
    public void runNext() {
        BlockingActivity activity = WshBlockingRuntime.getCurrentWshActivity();
        activity.doNext();
    }

    /**
     * Passes a signal on to the current activity for its phaser registrations.
     */
    public void runSignal() {
        BlockingActivity activity = WshBlockingRuntime.getCurrentWshActivity();
        activity.doSignal();
    }

    /**
     * Splits the next into doNext1 and doNext2, running the body between them as many times as
     * doNext1 reports. A report of 0 or less skips the body, but doNext2 is still called.
     */
    public void runNextSingle(final java.lang.Runnable runnable) {
        BlockingActivity activity = WshBlockingRuntime.getCurrentWshActivity();
        int remainingRuns = activity.doNext1("1");
        while (remainingRuns > 0) {
            try {
                runnable.run();
                // The count goes down only after a run that completed.
                remainingRuns = remainingRuns - 1;
            } catch (Exception ex) {
                // Any Exception from the body ends the loop with an Error, and doNext2 is then
                // skipped. Errors thrown by the body are not caught here and pass through
                // unchanged.
                throw new Error("ERROR: Runtime exception encountered in NEXT-WITH-SINGLE statement");
            }
        }
        activity.doNext2();
    }

    /**
     * Maps this package's four phaser modes one to one onto the runtime's modes. Any other value,
     * null included, ends in the exception, because each equals test on null is false.
     */
    private hj.lang.phaserMode getPhaserMode(PhaserMode hjPhaserMode) {
        hj.lang.phaserMode mode;
        if (PhaserMode.WAIT.equals(hjPhaserMode)) {
            mode = hj.lang.phaserMode.WAIT;
        } else if (PhaserMode.SIG.equals(hjPhaserMode)) {
            mode = hj.lang.phaserMode.SIG;
        } else if (PhaserMode.SIG_WAIT.equals(hjPhaserMode)) {
            mode = hj.lang.phaserMode.SIG_WAIT;
        } else if (PhaserMode.SIG_WAIT_SINGLE.equals(hjPhaserMode)) {
            mode = hj.lang.phaserMode.SIG_WAIT_SINGLE;
        } else {
            throw new RuntimeException("Unsupported phaser mode: " + hjPhaserMode);
        }
        return mode;
    }

    /**
     * Uses the mode that PhaserMode reports as its default.
     */
    public Phaser newPhaser() {
        return newPhaser(PhaserMode.getDefaultMode());
    }

    public Phaser newPhaser(PhaserMode hjPhaserMode) {
        hj.lang.phaserMode newPhaserMode = getPhaserMode(hjPhaserMode);
        hj.lang.phaser newPhaser = new hj.lang.phaser(newPhaserMode);
        // The wrapper keeps both the runtime phaser and the mode it was made with;
        // addPhaserRegMode later reads that mode back.
        return new PhaserImpl(newPhaser, hjPhaserMode);
    }

    /**
     * Default mode with a bound. The bound is passed to the runtime phaser constructor unchanged.
     */
    public Phaser newPhaser(int phaserBound) {
        PhaserMode hjPhaserMode = PhaserMode.getDefaultMode();
        hj.lang.phaserMode newPhaserMode = getPhaserMode(hjPhaserMode);
        hj.lang.phaser newPhaser = new hj.lang.phaser(newPhaserMode, phaserBound);
        return new PhaserImpl(newPhaser, hjPhaserMode);
    }

    public Phaser newPhaser(PhaserMode hjPhaserMode, int phaserBound) {
        hj.lang.phaserMode newPhaserMode = getPhaserMode(hjPhaserMode);
        hj.lang.phaser newPhaser = new hj.lang.phaser(newPhaserMode, phaserBound);
        return new PhaserImpl(newPhaser, hjPhaserMode);
    }

    /**
     * The phaser must be a PhaserImpl, or the cast throws ClassCastException. The same holds for
     * newDoubleAccumulator.
     */
    public IntAccumulator newIntAccumulator(Operator hjOperator, Phaser hjPhaser) {
        return new IntAccumulatorImpl(hjOperator, (PhaserImpl) hjPhaser);
    }

    public DoubleAccumulator newDoubleAccumulator(Operator hjOperator, Phaser hjPhaser) {
        return new DoubleAccumulatorImpl(hjOperator, (PhaserImpl) hjPhaser);
    }

    /**
     * Appends one registration for the wrapped runtime phaser, in the mode that phaser was created
     * with, so a child always registers in its phaser's own mode.
     */
    private void addPhaserRegMode(List<PhaserRegModeImpl> phaserRegModes, Phaser phaserWrapper) {
        hj.lang.phaserMode hjPhaserMode = getPhaserMode(phaserWrapper.getMode());
        hj.lang.phaser hjPhaser = ((PhaserImpl) phaserWrapper).getPhaser();
        phaserRegModes.add(new PhaserRegModeImpl(hjPhaser, hjPhaserMode));
    }

    /**
     * Spawns on the current activity's place with an empty registration list, which still goes
     * through checkPhaserUse before submission.
     */
    public void runAsyncPhased(final java.lang.Runnable runnable) {
        BlockingActivity activity = WshBlockingRuntime.getCurrentWshActivity();
        hj.lang.place hjPlace = activity.getPlace();

        List<PhaserRegModeImpl> phaserRegModes = new LinkedList<PhaserRegModeImpl>();
        activity.checkPhaserUse(phaserRegModes);

        RunnableActivity runnableActivity = new RunnableActivity(phaserRegModes, "runAsyncPhased0", runnable);
        hjPlace.runAsync(runnableActivity);
    }

    /**
     * Same flow as addPhaserRegMode, written inline: one registration in p1's own mode, checked
     * and then attached to the spawned activity.
     */
    public void runAsyncPhased(final Phaser p1, final java.lang.Runnable runnable) {
        BlockingActivity activity = WshBlockingRuntime.getCurrentWshActivity();
        hj.lang.place hjPlace = activity.getPlace();

        List<PhaserRegModeImpl> phaserRegModes = new LinkedList<PhaserRegModeImpl>();

        hj.lang.phaserMode hjPhaserMode = getPhaserMode(p1.getMode());
        hj.lang.phaser hjPhaser = ((PhaserImpl) p1).getPhaser();

        PhaserRegModeImpl phaserRegMode = new PhaserRegModeImpl(hjPhaser, hjPhaserMode);

        phaserRegModes.add(phaserRegMode);

        activity.checkPhaserUse(phaserRegModes);

        RunnableActivity runnableActivity = new RunnableActivity(phaserRegModes, "runAsyncPhased1", runnable);
        hjPlace.runAsync(runnableActivity);
    }

    /**
     * The registrations keep argument order, p1 then p2. A phaser passed twice gets two entries.
     */
    public void runAsyncPhased(final Phaser p1, final Phaser p2, final java.lang.Runnable runnable) {
        BlockingActivity activity = WshBlockingRuntime.getCurrentWshActivity();
        hj.lang.place hjPlace = activity.getPlace();

        List<PhaserRegModeImpl> phaserRegModes = new LinkedList<PhaserRegModeImpl>();

        addPhaserRegMode(phaserRegModes, p1);
        addPhaserRegMode(phaserRegModes, p2);

        activity.checkPhaserUse(phaserRegModes);

        RunnableActivity runnableActivity = new RunnableActivity(phaserRegModes, "runAsyncPhased2", runnable);
        hjPlace.runAsync(runnableActivity);
    }

    public void runAsyncPhased(final Phaser p1, final Phaser p2, final Phaser p3, final java.lang.Runnable runnable) {
        BlockingActivity activity = WshBlockingRuntime.getCurrentWshActivity();
        hj.lang.place hjPlace = activity.getPlace();

        List<PhaserRegModeImpl> phaserRegModes = new LinkedList<PhaserRegModeImpl>();

        addPhaserRegMode(phaserRegModes, p1);
        addPhaserRegMode(phaserRegModes, p2);
        addPhaserRegMode(phaserRegModes, p3);

        activity.checkPhaserUse(phaserRegModes);

        RunnableActivity runnableActivity = new RunnableActivity(phaserRegModes, "runAsyncPhased3", runnable);
        hjPlace.runAsync(runnableActivity);
    }

    /**
     * Builds one registration per list element in list order. An empty list behaves like the
     * no-phaser form, apart from the activity name.
     */
    public void runAsyncPhased(final java.util.List<Phaser> phasers, final java.lang.Runnable runnable) {
        BlockingActivity activity = WshBlockingRuntime.getCurrentWshActivity();
        hj.lang.place hjPlace = activity.getPlace();

        List<PhaserRegModeImpl> phaserRegModes = new LinkedList<PhaserRegModeImpl>();

        for (final Phaser loopPhaser : phasers) {
            addPhaserRegMode(phaserRegModes, loopPhaser);
        }

        activity.checkPhaserUse(phaserRegModes);

        RunnableActivity runnableActivity = new RunnableActivity(phaserRegModes, "runAsyncPhasedList", runnable);
        hjPlace.runAsync(runnableActivity);
    }

    /**
     * Phased Callable spawns follow the Runnable forms but submit with runAsyncWithReturn and
     * return the wrapped runtime future.
     */
    public <R> Future<R> runAsyncPhased(final java.util.concurrent.Callable<R> callable) throws Exception {
        BlockingActivity activity = WshBlockingRuntime.getCurrentWshActivity();
        hj.lang.place hjPlace = activity.getPlace();

        List<PhaserRegModeImpl> phaserRegModes = new LinkedList<PhaserRegModeImpl>();
        activity.checkPhaserUse(phaserRegModes);

        CallableActivity callableActivity = new CallableActivity(phaserRegModes, "runAsyncPhasedFuture0", callable);
        hj.lang.Future hjFuture = hjPlace.runAsyncWithReturn(callableActivity);
        return new FutureImpl<R>(hjFuture);
    }

    /**
     * One registration for p1, checked on the current activity before the Callable is submitted.
     */
    public <R> Future<R> runAsyncPhased(final Phaser p1, final java.util.concurrent.Callable<R> callable) throws Exception {
        BlockingActivity activity = WshBlockingRuntime.getCurrentWshActivity();
        hj.lang.place hjPlace = activity.getPlace();

        List<PhaserRegModeImpl> phaserRegModes = new LinkedList<PhaserRegModeImpl>();

        addPhaserRegMode(phaserRegModes, p1);

        activity.checkPhaserUse(phaserRegModes);

        CallableActivity callableActivity = new CallableActivity(phaserRegModes, "runAsyncPhasedFuture1", callable);
        hj.lang.Future hjFuture = hjPlace.runAsyncWithReturn(callableActivity);
        return new FutureImpl<R>(hjFuture);
    }

    /**
     * Two registrations in argument order, checked before the Callable is submitted.
     */
    public <R> Future<R> runAsyncPhased(final Phaser p1, final Phaser p2, final java.util.concurrent.Callable<R> callable) throws Exception {
        BlockingActivity activity = WshBlockingRuntime.getCurrentWshActivity();
        hj.lang.place hjPlace = activity.getPlace();

        List<PhaserRegModeImpl> phaserRegModes = new LinkedList<PhaserRegModeImpl>();

        addPhaserRegMode(phaserRegModes, p1);
        addPhaserRegMode(phaserRegModes, p2);

        activity.checkPhaserUse(phaserRegModes);

        CallableActivity callableActivity = new CallableActivity(phaserRegModes, "runAsyncPhasedFuture2", callable);
        hj.lang.Future hjFuture = hjPlace.runAsyncWithReturn(callableActivity);
        return new FutureImpl<R>(hjFuture);
    }

    /**
     * Three registrations in argument order, checked before the Callable is submitted.
     */
    public <R> Future<R> runAsyncPhased(final Phaser p1, final Phaser p2, final Phaser p3, final java.util.concurrent.Callable<R> callable) throws Exception {
        BlockingActivity activity = WshBlockingRuntime.getCurrentWshActivity();
        hj.lang.place hjPlace = activity.getPlace();

        List<PhaserRegModeImpl> phaserRegModes = new LinkedList<PhaserRegModeImpl>();

        addPhaserRegMode(phaserRegModes, p1);
        addPhaserRegMode(phaserRegModes, p2);
        addPhaserRegMode(phaserRegModes, p3);

        activity.checkPhaserUse(phaserRegModes);

        CallableActivity callableActivity = new CallableActivity(phaserRegModes, "runAsyncPhasedFuture3", callable);
        hj.lang.Future hjFuture = hjPlace.runAsyncWithReturn(callableActivity);
        return new FutureImpl<R>(hjFuture);
    }

    /**
     * One registration per list element, checked on the spawning activity before submission.
     */
    public <R> Future<R> runAsyncPhased(final java.util.List<Phaser> phasers, final java.util.concurrent.Callable<R> callable) throws Exception {
        BlockingActivity activity = WshBlockingRuntime.getCurrentWshActivity();
        hj.lang.place hjPlace = activity.getPlace();

        List<PhaserRegModeImpl> phaserRegModes = new LinkedList<PhaserRegModeImpl>();

        for (final Phaser loopPhaser : phasers) {
            addPhaserRegMode(phaserRegModes, loopPhaser);
        }

        activity.checkPhaserUse(phaserRegModes);

        CallableActivity callableActivity = new CallableActivity(phaserRegModes, "runAsyncPhasedFutureList", callable);
        hj.lang.Future hjFuture = hjPlace.runAsyncWithReturn(callableActivity);
        return new FutureImpl<R>(hjFuture);
    }

    /**
     * Wraps a fresh runtime data-driven future with no value set.
     */
    public <V> DataDrivenFuture<V> newDataDrivenFuture() {
        hj.lang.DataDrivenFuture<V> hjDdf = new hj.lang.DataDrivenFuture<V>();
        return new DataDrivenFutureImpl<V>(hjDdf);
    }

    public <V> MultiSourceEventDrivenFuture<V> newMultiSourceEventDrivenFuture(int numSources, V impedeValue, V triggerValue) {
        hj.lang.DataDrivenFuture<V> hjDdf = new hj.lang.DataDrivenFuture<V>();
        // The runtime future is shared with the wrapper. The wrapper's constructor takes the
        // trigger value before the impede value, the reverse of this method's parameter order.
        return new MultiSourceEventDrivenFutureImpl<V>(hjDdf, numSources, triggerValue, impedeValue);
    }

    /**
     * The data-driven futures are attached with setDDF before the activity is submitted to the
     * current place, so they are on the activity from the moment it is submitted.
     */
    public <V1> void runAsyncAwait(final edu.belsara.habanero.Awaitable<V1> ddf1, final java.lang.Runnable runnable) {
        List<hj.lang.DataDrivenFuture> ddfList = new LinkedList<hj.lang.DataDrivenFuture>();
        // Each Awaitable must be an AwaitableImpl, or the cast throws ClassCastException.
        ddfList.add(((AwaitableImpl) ddf1).getDdf());

        RunnableActivity runnableActivity = new RunnableActivity("runAsyncAwait1", runnable);
        runnableActivity.setDDF(ddfList);

        hj.lang.place hjPlace = WshBlockingRuntime.runtime.currentPlace();
        hjPlace.runAsync(runnableActivity);
    }

    public <V1, V2> void runAsyncAwait(final edu.belsara.habanero.Awaitable<V1> ddf1, final edu.belsara.habanero.Awaitable<V2> ddf2, final java.lang.Runnable runnable) {
        List<hj.lang.DataDrivenFuture> ddfList = new LinkedList<hj.lang.DataDrivenFuture>();
        ddfList.add(((AwaitableImpl) ddf1).getDdf());
        ddfList.add(((AwaitableImpl) ddf2).getDdf());

        RunnableActivity runnableActivity = new RunnableActivity("runAsyncAwait2", runnable);
        runnableActivity.setDDF(ddfList);

        hj.lang.place hjPlace = WshBlockingRuntime.runtime.currentPlace();
        hjPlace.runAsync(runnableActivity);
    }

    public <V1, V2, V3> void runAsyncAwait(final edu.belsara.habanero.Awaitable<V1> ddf1, final edu.belsara.habanero.Awaitable<V2> ddf2, final edu.belsara.habanero.Awaitable<V3> ddf3, final java.lang.Runnable runnable) {
        List<hj.lang.DataDrivenFuture> ddfList = new LinkedList<hj.lang.DataDrivenFuture>();
        ddfList.add(((AwaitableImpl) ddf1).getDdf());
        ddfList.add(((AwaitableImpl) ddf2).getDdf());
        ddfList.add(((AwaitableImpl) ddf3).getDdf());

        RunnableActivity runnableActivity = new RunnableActivity("runAsyncAwait3", runnable);
        runnableActivity.setDDF(ddfList);

        hj.lang.place hjPlace = WshBlockingRuntime.runtime.currentPlace();
        hjPlace.runAsync(runnableActivity);
    }

    /**
     * Gathers the runtime futures in list order. An empty list attaches an empty dependency list.
     */
    public <V1> void runAsyncAwait(final java.util.List<Awaitable<V1>> ddfs, final java.lang.Runnable runnable) {
        List<hj.lang.DataDrivenFuture> ddfList = new LinkedList<hj.lang.DataDrivenFuture>();

        for (final Awaitable<V1> loopDdf : ddfs) {
            ddfList.add(((AwaitableImpl) loopDdf).getDdf());
        }
        RunnableActivity runnableActivity = new RunnableActivity("runAsyncAwaitList", runnable);
        runnableActivity.setDDF(ddfList);

        hj.lang.place hjPlace = WshBlockingRuntime.runtime.currentPlace();
        hjPlace.runAsync(runnableActivity);
    }

    /**
     * Callable form: the futures are attached before runAsyncWithReturn, and the returned wrapper
     * gives access to the Callable's result.
     */
    public <R, V1> Future<R> runAsyncAwait(final edu.belsara.habanero.Awaitable<V1> ddf1, final java.util.concurrent.Callable<R> callable) throws Exception {
        List<hj.lang.DataDrivenFuture> ddfList = new LinkedList<hj.lang.DataDrivenFuture>();
        ddfList.add(((AwaitableImpl) ddf1).getDdf());

        CallableActivity callableActivity = new CallableActivity("runAsyncAwaitFuture1", callable);
        callableActivity.setDDF(ddfList);

        hj.lang.place hjPlace = WshBlockingRuntime.runtime.currentPlace();
        hj.lang.Future hjFuture = hjPlace.runAsyncWithReturn(callableActivity);
        return new FutureImpl<R>(hjFuture);
    }

    /**
     * Two futures, attached in argument order before the Callable is submitted.
     */
    public <R, V1, V2> Future<R> runAsyncAwait(final edu.belsara.habanero.Awaitable<V1> ddf1, final edu.belsara.habanero.Awaitable<V2> ddf2, final java.util.concurrent.Callable<R> callable) throws Exception {
        List<hj.lang.DataDrivenFuture> ddfList = new LinkedList<hj.lang.DataDrivenFuture>();
        ddfList.add(((AwaitableImpl) ddf1).getDdf());
        ddfList.add(((AwaitableImpl) ddf2).getDdf());

        CallableActivity callableActivity = new CallableActivity("runAsyncAwaitFuture2", callable);
        callableActivity.setDDF(ddfList);

        hj.lang.place hjPlace = WshBlockingRuntime.runtime.currentPlace();
        hj.lang.Future hjFuture = hjPlace.runAsyncWithReturn(callableActivity);
        return new FutureImpl<R>(hjFuture);
    }

    /**
     * Three futures, attached in argument order before the Callable is submitted.
     */
    public <R, V1, V2, V3> Future<R> runAsyncAwait(final edu.belsara.habanero.Awaitable<V1> ddf1, final edu.belsara.habanero.Awaitable<V2> ddf2, final edu.belsara.habanero.Awaitable<V3> ddf3, final java.util.concurrent.Callable<R> callable) throws Exception {
        List<hj.lang.DataDrivenFuture> ddfList = new LinkedList<hj.lang.DataDrivenFuture>();
        ddfList.add(((AwaitableImpl) ddf1).getDdf());
        ddfList.add(((AwaitableImpl) ddf2).getDdf());
        ddfList.add(((AwaitableImpl) ddf3).getDdf());

        CallableActivity callableActivity = new CallableActivity("runAsyncAwaitFuture3", callable);
        callableActivity.setDDF(ddfList);

        hj.lang.place hjPlace = WshBlockingRuntime.runtime.currentPlace();
        hj.lang.Future hjFuture = hjPlace.runAsyncWithReturn(callableActivity);
        return new FutureImpl<R>(hjFuture);
    }

    /**
     * Same as the Runnable list form, but submitted with runAsyncWithReturn, and the result is
     * wrapped as a Future.
     */
    public <R, V1> Future<R> runAsyncAwait(final java.util.List<Awaitable<V1>> ddfs, final java.util.concurrent.Callable<R> callable) throws Exception {
        List<hj.lang.DataDrivenFuture> ddfList = new LinkedList<hj.lang.DataDrivenFuture>();

        for (final Awaitable<V1> loopDdf : ddfs) {
            ddfList.add(((AwaitableImpl) loopDdf).getDdf());
        }
        CallableActivity callableActivity = new CallableActivity("runAsyncAwaitFutureList", callable);
        callableActivity.setDDF(ddfList);

        hj.lang.place hjPlace = WshBlockingRuntime.runtime.currentPlace();
        hj.lang.Future hjFuture = hjPlace.runAsyncWithReturn(callableActivity);
        return new FutureImpl<R>(hjFuture);
    }
}
