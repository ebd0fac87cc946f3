/*
 * Stand-in for the outside runtime's hj.lang.phaser, written for this project (see README).
 */
package hj.lang;

import hj.runtime.wsh.Activity;
import hj.runtime.wsh.blocking.WshBlockingRuntime;

import java.util.HashMap;
import java.util.Map;

/**
 * Phase k ends when every live registration that may signal has signalled k, or dropped. The
 * public methods without an activity act for the current activity on this phaser alone.
 */
public class phaser {

    /**
     * One activity's registration: the phase it is in and whether it has signalled that phase.
     */
    private static final class Registration {

        final phaserMode mode;
        int phase;
        boolean signalled;
        boolean dropped;

        Registration(phaserMode mode, int phase, boolean signalled) {
            this.mode = mode;
            this.phase = phase;
            this.signalled = signalled;
        }
    }

    /**
     * How many phases a signaller may get ahead of the slowest waiter.
     */
    private final int bound;

    private final Map<Activity, Registration> registrations = new HashMap<>();

    /**
     * Phases 0 to endedPhases - 1 have ended.
     */
    private int endedPhases;

    /**
     * The highest phase a registration that may signal has been in; once none is left, it ends.
     */
    private int highestPhase;

    /**
     * False once no live registration may signal; then no wait blocks.
     */
    private boolean signallersLeft;

    /**
     * The registration elected to run the next-single body of singlePhase, until it departs.
     */
    private Registration single;
    private int singlePhase = -1;

    public phaser(phaserMode mode) {
        this(mode, Integer.MAX_VALUE);
    }

    public phaser(phaserMode mode, int bound) {
        this.bound = bound;
        Activity creator = WshBlockingRuntime.getCurrentWshActivity();
        synchronized (this) {
            registrations.put(creator, new Registration(mode, 0, false));
            update();
        }
        creator.joinPhaser(this, true);
    }

    /**
     * For the runtime: registers the child at the phase the current activity is in.
     */
    public synchronized void register(Activity child, phaserMode mode) {
        Registration creator = registrations.get(WshBlockingRuntime.getCurrentWshActivity());
        boolean live = creator != null && !creator.dropped;
        registrations.put(child, live ? new Registration(mode, creator.phase, creator.signalled) : new Registration(mode, endedPhases, false));
        update();
        child.joinPhaser(this, false);
    }

    /**
     * For the runtime: whether the activity's registration allows a child in the requested mode.
     */
    public synchronized boolean allows(Activity activity, phaserMode requested) {
        Registration registration = registrations.get(activity);
        if (registration == null || registration.dropped) {
            return false;
        }
        switch (registration.mode) {
            case SIG_WAIT_SINGLE:
                return true;
            case SIG_WAIT:
                return requested != phaserMode.SIG_WAIT_SINGLE;
            default:
                return requested == registration.mode;
        }
    }

    public synchronized void signal() {
        Registration registration = currentRegistration();
        if (registration != null) {
            signal(registration);
        }
    }

    public synchronized void doWait() {
        Registration registration = currentRegistration();
        if (registration != null) {
            await(registration);
        }
    }

    public synchronized void doNext() {
        Registration registration = currentRegistration();
        if (registration != null) {
            signal(registration);
            await(registration);
        }
    }

    public void drop() {
        drop(WshBlockingRuntime.getCurrentWshActivity());
    }

    /**
     * For the runtime: drops the activity's registration; a dropped signaller no longer holds a phase.
     */
    public synchronized void drop(Activity activity) {
        Registration registration = registrations.get(activity);
        if (registration != null && !registration.dropped) {
            registration.dropped = true;
            if (single == registration) {
                single = null;
            }
            update();
        }
    }

    public synchronized boolean registered() {
        return currentRegistration() != null;
    }

    public synchronized boolean dropped() {
        Registration registration = registrations.get(WshBlockingRuntime.getCurrentWshActivity());
        return registration != null && registration.dropped;
    }

    /**
     * For the runtime: first half of next-single. Signals, is elected if first to arrive in this
     * phase, and waits until every signaller has arrived.
     */
    public synchronized boolean arriveSingle() {
        Registration registration = currentRegistration();
        if (registration == null) {
            return false;
        }
        boolean elected = singlePhase != registration.phase;
        if (elected) {
            single = registration;
            singlePhase = registration.phase;
        }
        signal(registration);
        while (registration.phase >= arrivedPhases() && signallersLeft) {
            pause();
        }
        return elected;
    }

    /**
     * For the runtime: second half of next-single. The elected registration lets the phase end;
     * every registration then waits for that end.
     */
    public synchronized void departSingle() {
        Registration registration = currentRegistration();
        if (registration == null) {
            return;
        }
        if (single == registration) {
            single = null;
            update();
        }
        await(registration);
    }

    /**
     * The phase the current activity sends values in: its own, or the first that has not ended.
     */
    synchronized int sendPhase() {
        Registration registration = currentRegistration();
        return registration != null ? registration.phase : endedPhases;
    }

    synchronized int lastEndedPhase() {
        return endedPhases - 1;
    }

    private Registration currentRegistration() {
        Registration registration = registrations.get(WshBlockingRuntime.getCurrentWshActivity());
        return (registration == null || registration.dropped) ? null : registration;
    }

    /**
     * Signals the registration's phase once, after waiting while it is more than bound phases
     * ahead of the slowest waiter. WAIT registrations do not signal.
     */
    private void signal(Registration registration) {
        if (registration.mode == phaserMode.WAIT || registration.signalled) {
            return;
        }
        while (registration.phase - slowestWaiterPhase(registration.phase) > bound) {
            pause();
        }
        registration.signalled = true;
        update();
    }

    /**
     * Waits until the registration's phase has ended and moves it to the next phase. A SIG
     * registration does not wait; it moves on once it has signalled.
     */
    private void await(Registration registration) {
        if (registration.mode != phaserMode.SIG) {
            while (registration.phase >= endedPhases && signallersLeft) {
                pause();
            }
        } else if (!registration.signalled) {
            return;
        }
        registration.phase++;
        registration.signalled = false;
        update();
    }

    private int slowestWaiterPhase(int phase) {
        int slowest = phase;
        for (Registration registration : registrations.values()) {
            if (!registration.dropped && registration.mode != phaserMode.SIG) {
                slowest = Math.min(slowest, registration.phase);
            }
        }
        return slowest;
    }

    /**
     * @return the number of phases that every live signaller has signalled or passed
     */
    private int arrivedPhases() {
        int arrived = Integer.MAX_VALUE;
        signallersLeft = false;
        for (Registration registration : registrations.values()) {
            if (!registration.dropped && registration.mode != phaserMode.WAIT) {
                signallersLeft = true;
                highestPhase = Math.max(highestPhase, registration.phase);
                arrived = Math.min(arrived, registration.signalled ? registration.phase + 1 : registration.phase);
            }
        }
        return signallersLeft ? arrived : highestPhase + 1;
    }

    /**
     * Ends the phases that all signallers have arrived at, except one held by a next-single body,
     * and wakes the waiting activities.
     */
    private void update() {
        int arrived = arrivedPhases();
        endedPhases = Math.max(endedPhases, single == null ? arrived : Math.min(arrived, singlePhase));
        notifyAll();
    }

    private void pause() {
        try {
            wait();
        } catch (InterruptedException ex) {
            throw new IllegalStateException("Interrupted while waiting on a phaser", ex);
        }
    }
}
