/*
 * Stand-in for the outside runtime's hj.runtime.wsh.blocking.BlockingActivity, written for this
 * project (see README).
 */
package hj.runtime.wsh.blocking;

import hj.lang.phaser;
import hj.runtime.wsh.Activity;
import hj.runtime.wsh.phaser.PhaserRegModeImpl;

import java.util.List;

/**
 * An activity that may block (finish, next, get) and take part in phasers.
 */
public abstract class BlockingActivity extends Activity {

    public BlockingActivity(String name) {
        super(name);
    }

    /**
     * Registers the new activity, in the creating thread, on each phaser at the creator's phase.
     */
    public BlockingActivity(List<PhaserRegModeImpl> phaserRegModes, String name) {
        super(name);
        for (PhaserRegModeImpl phaserRegMode : phaserRegModes) {
            phaserRegMode.phaser.register(this, phaserRegMode.mode);
        }
    }

    public abstract boolean isHjTaskReady();

    @Override
    public boolean isReady() {
        return isHjTaskReady();
    }

    /**
     * Throws unless this activity is registered on each phaser in a mode that allows the one
     * requested for a child.
     */
    public void checkPhaserUse(List<PhaserRegModeImpl> phaserRegModes) {
        for (PhaserRegModeImpl phaserRegMode : phaserRegModes) {
            if (!phaserRegMode.phaser.allows(this, phaserRegMode.mode)) {
                throw new IllegalStateException(this + " may not register a child in mode " + phaserRegMode.mode);
            }
        }
    }

    /**
     * Signals every phaser this activity is registered on, then waits on each.
     */
    public void doNext() {
        doSignal();
        for (phaser registered : getPhasers()) {
            registered.doWait();
        }
    }

    public void doSignal() {
        for (phaser registered : getPhasers()) {
            registered.signal();
        }
    }

    /**
     * First half of next-single: arrives on every phaser and waits until all have arrived.
     *
     * @return 1 to the one activity that is to run the single body, 0 to the others
     */
    public int doNext1(String label) {
        boolean elected = false;
        for (phaser registered : getPhasers()) {
            elected |= registered.arriveSingle();
        }
        return elected ? 1 : 0;
    }

    /**
     * Second half of next-single: the elected activity ends the phase, the others wait for that.
     */
    public void doNext2() {
        for (phaser registered : getPhasers()) {
            registered.departSingle();
        }
    }
}
