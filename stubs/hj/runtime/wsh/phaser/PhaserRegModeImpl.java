/*
 * Stand-in for the outside runtime's hj.runtime.wsh.phaser.PhaserRegModeImpl, written for this
 * project (see README).
 */
package hj.runtime.wsh.phaser;

import hj.lang.phaser;
import hj.lang.phaserMode;

/**
 * One registration request: the activity being built is to be registered on the phaser in the mode.
 */
public class PhaserRegModeImpl {

    public final phaser phaser;
    public final phaserMode mode;

    public PhaserRegModeImpl(phaser phaser, phaserMode mode) {
        this.phaser = phaser;
        this.mode = mode;
    }
}
