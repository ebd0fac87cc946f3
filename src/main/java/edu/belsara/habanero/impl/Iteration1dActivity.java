/*
 * Runs an iteration body over a chunk of loop indices inside one runtime blocking activity. The
 * single-index constructors wrap the index in a one-element list, so runHjTask always walks a
 * list, calling the body once per item on the same task. The constructors that take a
 * PhaserRegModeImpl list pass it to the superclass.
 */
package edu.belsara.habanero.impl;

import edu.belsara.habanero.IterationBody1D;

import hj.runtime.wsh.blocking.BlockingActivity;
import hj.runtime.wsh.phaser.PhaserRegModeImpl;

import java.util.Collections;
import java.util.List;

public class Iteration1dActivity<ParamType> extends BlockingActivity {

    private final IterationBody1D<ParamType> iterationBody;
    private final List<ParamType> iterChunk;

    public Iteration1dActivity(String activityName, IterationBody1D<ParamType> iterationBody, ParamType iterIndex1) {
        // singletonList gives an immutable one-element chunk; a null index becomes a list holding
        // null, and the body receives that null.
        this(activityName, iterationBody, Collections.singletonList(iterIndex1));
    }

    public Iteration1dActivity(String activityName, IterationBody1D<ParamType> iterationBody, List<ParamType> iterChunk) {
        super(activityName);
        this.iterationBody = iterationBody;
        // The list is kept by reference, so changes the caller makes to it before the task runs
        // are seen by runHjTask.
        this.iterChunk = iterChunk;
    }

    public Iteration1dActivity(final List<PhaserRegModeImpl> phaserRegModeList, String activityName, final IterationBody1D<ParamType> iterationBody, final ParamType iterIndex1) {
        this(phaserRegModeList, activityName, iterationBody, Collections.singletonList(iterIndex1));
    }

    public Iteration1dActivity(final List<PhaserRegModeImpl> phaserRegModeList, String activityName, final IterationBody1D<ParamType> iterationBody, final List<ParamType> iterChunk) {
        super(phaserRegModeList, activityName);
        this.iterationBody = iterationBody;
        this.iterChunk = iterChunk;
    }

    @Override
    public void runHjTask() {
        // Items run one after another in list order; an exception from the body stops the rest of
        // the chunk.
        for (ParamType loopItem : iterChunk) {
            iterationBody.execute(loopItem);
        }
    }

    @Override
    public boolean isHjTaskReady() {
        return true;
    }
}
