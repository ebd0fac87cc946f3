/*
 * Activity with an empty body whose isReady reports false until forceReady is called, while
 * isHjTaskReady is always true.
 */
package edu.belsara.habanero.impl;

import hj.runtime.wsh.blocking.BlockingActivity;

public class LingeringActivity extends BlockingActivity {

    private boolean readyState = false;

    public LingeringActivity(String activityName) {
        super(activityName);
    }

    @Override
    public void runHjTask() {

    }

    @Override
    public boolean isHjTaskReady() {
        return true;
    }

    @Override
    public boolean isReady() {
        return readyState;
    }

    public void forceReady() {
        readyState = true;
    }
}
