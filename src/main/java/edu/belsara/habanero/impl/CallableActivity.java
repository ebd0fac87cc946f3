/*
 * Runs a Callable inside a runtime blocking activity and stores its return value with
 * setAsyncReturn. Both readiness checks report true, so the activity can run as soon as it is
 * scheduled.
 */
package edu.belsara.habanero.impl;

import hj.runtime.wsh.blocking.BlockingActivity;
import hj.runtime.wsh.phaser.PhaserRegModeImpl;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Wrapper around a {@link java.util.concurrent.Callable} task to be executed as an activity
 * whose result is stored as the async return value.
 */
public class CallableActivity extends BlockingActivity {

    private final Callable callable;


    public CallableActivity(String activityName, Callable callable) {
        super(activityName);
        this.callable = callable;
    }

    /**
     * Phaser-aware variant that hands the registration list to the superclass and keeps the
     * callable as the plain constructor does.
     */
    public CallableActivity(List<PhaserRegModeImpl> phaserRegModes, String activityName, Callable callable) {
        super(phaserRegModes, activityName);
        this.callable = callable;
    }

    @Override
    public void runHjTask() {
        try {
            Object result = callable.call();
            setAsyncReturn(result);
        } catch (Exception ex) {
            // runHjTask declares no checked exceptions, so failures from call are wrapped in a
            // RuntimeException, and in that case no async return value is set.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public boolean isHjTaskReady() {
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
