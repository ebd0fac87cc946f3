/*
 * Runs a two-index iteration body for exactly one index pair inside a runtime blocking activity,
 * so each task covers one point, unlike the chunked 1D variant.
 */
package edu.belsara.habanero.impl;

import edu.belsara.habanero.IterationBody2D;

import hj.runtime.wsh.blocking.BlockingActivity;
import hj.runtime.wsh.phaser.PhaserRegModeImpl;

import java.util.List;

public class Iteration2dActivity<ParamType1, ParamType2> extends BlockingActivity {

    private final IterationBody2D<ParamType1, ParamType2> iterationBody;
    private final ParamType1 iterIndex1;
    private final ParamType2 iterIndex2;

    public Iteration2dActivity(String activityName, IterationBody2D<ParamType1, ParamType2> iterationBody, ParamType1 iterIndex1, ParamType2 iterIndex2) {
        super(activityName);
        this.iterationBody = iterationBody;
        this.iterIndex1 = iterIndex1;
        this.iterIndex2 = iterIndex2;
    }

    /**
     * Phaser-aware variant: the registration list goes to the superclass, and the body and both
     * indices are stored as in the plain constructor.
     */
    public Iteration2dActivity(final List<PhaserRegModeImpl> phaserRegModeList, String activityName, final IterationBody2D<ParamType1, ParamType2> iterationBody, final ParamType1 iterIndex1, final ParamType2 iterIndex2) {
        super(phaserRegModeList, activityName);
        this.iterationBody = iterationBody;
        this.iterIndex1 = iterIndex1;
        this.iterIndex2 = iterIndex2;
    }

    @Override
    public void runHjTask() {
        // The body runs once; any exception it throws propagates out of runHjTask unchanged.
        iterationBody.execute(iterIndex1, iterIndex2);
    }

    @Override
    public boolean isHjTaskReady() {
        return true;
    }
}
