package edu.belsara.habanero.impl;

import hj.runtime.wsh.blocking.BlockingActivity;
import hj.runtime.wsh.phaser.PhaserRegModeImpl;

import java.util.List;

/**
 * Wrapper around a {@link java.lang.Runnable} task to be executed as an activity
 * and that can be executed by an executor service.
 */
public class RunnableActivity extends BlockingActivity {

    private final Runnable runnable;


    public RunnableActivity(String activityName, Runnable runnableElem) {
        super(activityName);
        runnable = runnableElem;
    }

    /**
     * Variant registered on the given phasers in their listed modes.
     */
    public RunnableActivity(List<PhaserRegModeImpl> phaserRegModes, String activityName, Runnable runnableElem) {
        super(phaserRegModes, activityName);
        runnable = runnableElem;
    }

    @Override
    public void runHjTask() {
        runnable.run();
    }

    /**
     * Always ready, with no dependency to wait for before the task runs.
     */
    @Override
    public boolean isHjTaskReady() {
        return true;
    }
}
