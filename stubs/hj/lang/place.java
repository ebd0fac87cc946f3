/*
 * Stand-in for the outside runtime's hj.lang.place, written for this project (see README).
 */
package hj.lang;

import hj.runtime.wsh.Activity;

/**
 * A place runs the activities spawned at it. Runtime.mainEntryWithRetCode sets up the places.
 */
public abstract class place {

    /**
     * Number of places of the current run, read from the system property hj.places at each start.
     */
    public static int MAX_PLACES = 1;

    static place[] allPlaces = new place[0];

    public final int id;

    protected place(int id) {
        this.id = id;
    }

    public static place places(int id) {
        return allPlaces[id];
    }

    /**
     * Spawns the activity at this place as a child of the current activity.
     */
    public abstract void runAsync(Activity activity);

    /**
     * Spawns like runAsync and returns the activity's result.
     */
    public abstract Future runAsyncWithReturn(Activity activity);
}
