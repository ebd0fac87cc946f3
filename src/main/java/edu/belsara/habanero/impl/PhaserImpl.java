/*
 * Pairs a runtime phaser with the mode this handle was obtained in. Every synchronization call
 * goes straight to the runtime phaser, and the mode is only stored and reported.
 */
package edu.belsara.habanero.impl;

import edu.belsara.habanero.Phaser;
import edu.belsara.habanero.PhaserMode;

import hj.lang.phaser;

public class PhaserImpl implements Phaser {

    private final phaser wrappedPhaser;
    private final PhaserMode phaserMode;

    protected PhaserImpl(phaser thePhaser, PhaserMode thePhaserMode) {
        wrappedPhaser = thePhaser;
        // A null mode falls back to SIG_WAIT through getDefaultMode.
        phaserMode = (thePhaserMode != null) ? thePhaserMode : PhaserMode.getDefaultMode();
    }

    @Override
    public PhaserMode getMode() {
        return phaserMode;
    }

    public phaser getPhaser() {
        return wrappedPhaser;
    }

    @Override
    public Phaser inMode(PhaserMode newPhaserMode) {
        // Both handles share one runtime phaser, so handles in different modes act on the same
        // barrier; passing null yields a new handle in the default mode.
        if (phaserMode.equals(newPhaserMode)) {
            return this;
        }
        return new PhaserImpl(wrappedPhaser, newPhaserMode);
    }

    @Override
    public void doWait() {
        wrappedPhaser.doWait();
    }

    @Override
    public void doSignal() {
        wrappedPhaser.signal();
    }

    @Override
    public void doNext() {
        wrappedPhaser.doNext();
    }

    @Override
    public void drop() {
        wrappedPhaser.drop();
    }

    @Override
    public boolean registered() {
        return wrappedPhaser.registered();
    }

    @Override
    public boolean dropped() {
        return wrappedPhaser.dropped();
    }
}
