package edu.belsara.habanero;

import hj.runtime.wsh.blocking.BlockingActivity;

/**
 * Application base class whose code is run by {@link HabaneroRunner.Main}
 */
public abstract class HabaneroRunner {

    /**
     * This flag is true when the HJlib runtime is active for this app
     */
    public static final int HJ_RUNTIME_FLAG__ = 1;

    /**
     * This flag is true if race detection capability is active for this app
     */
    public static final int HJ_RACE_DET_FLAG__ = 0;

    /**
     * This flag is true if validation checks are active for this app
     */
    public static final int HJ_OVD_FLAG__ = 0;

    /**
     * Function called when starting execution of the Habanero Java program
     *
     * @param args Command line arguments
     */
    public abstract void executeCode(String[] args);

    /**
     * Sets application reference to this HabaneroApp instance.
     */
    protected final void initializeAppReference() {
        // Main.runHjTask reads this static field and throws IllegalStateException if it is unset.
        // Call this before Main runs. Only one reference is kept, so the last caller wins.
        Main.habaneroApp = this;
    }

    /**
     * Main class which starts the Habanero Java program
     */
    public static final class Main extends BlockingActivity {

        /**
         * Static so that Main, which only receives the arguments, can reach the application
         * instance.
         */
        private static HabaneroRunner habaneroApp = null;

        private final String[] mainArgs;


        public Main(final String[] args) {
            super("HabaneroRunner$Main");
            mainArgs = args;
        }

        @Override
        public boolean isHjTaskReady() {
            return true;
        }

        @Override
        public void runHjTask() {
            // Fails fast when initializeAppReference was never called.
            if (habaneroApp == null) {
                throw new IllegalStateException("No HabaneroApp reference available!");
            }
            habaneroApp.executeCode(mainArgs);
        }
    }
}
