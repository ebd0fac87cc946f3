package edu.belsara.habanero;

import edu.belsara.habanero.impl.HabaneroSupportImpl;

public class HabaneroSupportFactory {

    private HabaneroSupportFactory() {
        // Do nothing. Prevent instantiation
    }

    /**
     * volatile is required for the double-checked locking below; without it another thread could
     * see a partly constructed instance.
     */
    private static volatile HabaneroSupport INSTANCE = null;

    /**
     * Retrieves a singleton instance of {@link edu.belsara.habanero.HabaneroSupport}
     *
     * @return singleton instance of {@link edu.belsara.habanero.HabaneroSupport}
     */
    public static HabaneroSupport getInstance() {
        if (INSTANCE == null) {
            synchronized (HabaneroSupportFactory.class) {
                // Re-checked under the lock so that two threads racing past the first check create
                // only one instance.
                if (INSTANCE == null) {
                    INSTANCE = new HabaneroSupportImpl();
                }
            }
        }
        return INSTANCE;
    }
}
