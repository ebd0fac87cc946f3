/*
 * Stand-in for the outside runtime's hj.lang.Runtime, written for this project (see README).
 */
package hj.lang;

import hj.runtime.wsh.Activity;
import hj.runtime.wsh.Place;

import java.util.Arrays;
import java.util.List;

public final class Runtime {

    private Runtime() {
    }

    /**
     * Sets up the places, runs the activity named by args[0] with the other arguments on place 0
     * inside a root finish, and waits for it and all it spawned.
     *
     * @return 0, or 1 when an exception reached the root finish
     */
    public static int mainEntryWithRetCode(String[] args) {
        shutdownPlaces();
        place.MAX_PLACES = Integer.getInteger("hj.places", 1);
        place.allPlaces = new place[place.MAX_PLACES];
        for (int placeId = 0; placeId < place.MAX_PLACES; placeId++) {
            place.allPlaces[placeId] = new Place(placeId);
        }
        List<Throwable> failures;
        try {
            Class<?> mainClass = Class.forName(args[0], true, Thread.currentThread().getContextClassLoader());
            Object mainArgs = Arrays.copyOfRange(args, 1, args.length);
            Activity main = (Activity) mainClass.getConstructor(String[].class).newInstance(mainArgs);
            failures = Activity.runRoot(main, (Place) place.allPlaces[0]);
        } catch (ReflectiveOperationException ex) {
            failures = List.of(ex);
        }
        failures.forEach(Throwable::printStackTrace);
        return failures.isEmpty() ? 0 : 1;
    }

    /**
     * Ends the places' threads and exits the JVM with the given code.
     */
    public static void exit(int code) {
        shutdownPlaces();
        System.exit(code);
    }

    private static void shutdownPlaces() {
        for (place oldPlace : place.allPlaces) {
            ((Place) oldPlace).getThreadPool().shutdown();
        }
    }
}
