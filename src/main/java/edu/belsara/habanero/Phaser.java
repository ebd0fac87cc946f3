/*
 * Phase barrier handle: a task may signal, wait, or do both via doNext, and may drop out.
 */
package edu.belsara.habanero;

public interface Phaser {

    public PhaserMode getMode();

    public Phaser inMode(PhaserMode mode);

    public void doWait();

    public void doSignal();

    public void doNext();

    public void drop();

    boolean registered();

    boolean dropped();
}
