package edu.belsara.habanero;

/**
 * Registration modes. A task in WAIT only waits, in SIG only signals, and in SIG_WAIT does both.
 */
public enum PhaserMode {

    /**
     * Wait mode in that next operation may only wait but not signal
     */
    WAIT,

    /**
     * Signal mode in that next operation may only signal but not wait
     */
    SIG,

    /**
     * Mode in which HJ statement next advances the phase of the determining phaser to the operation (doWait or doSignal) at current phase
     */
    SIG_WAIT,

    /**
     * Mode in which the HJ statement next advances the phase of the master phaser only if the next operation in the clocked body setup by master is doNext.
     */
    SIG_WAIT_SINGLE,
    ;

    /**
     * Retrieves the default phaser mode to register an activity in when unspecified.
     *
     * @return Default phaser mode
     */
    public static PhaserMode getDefaultMode() {
        // PhaserImpl also falls back to this when given a null mode, so changing it changes those
        // phasers too.
        return SIG_WAIT;
    }
}
