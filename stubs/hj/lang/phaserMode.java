/*
 * Stand-in for the outside runtime's hj.lang.phaserMode, written for this project (see README).
 */
package hj.lang;

/**
 * Registration modes on a phaser: WAIT only waits, SIG only signals, the others do both.
 */
public enum phaserMode {
    WAIT,
    SIG,
    SIG_WAIT,
    SIG_WAIT_SINGLE
}
