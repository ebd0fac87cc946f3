/*
 * Caches one PlaceImpl per identifier so repeated lookups return the same object; getPlace is
 * synchronized because a plain HashMap is shared between callers.
 */
package edu.belsara.habanero.impl;

import edu.belsara.habanero.HabaneroSupport;
import edu.belsara.habanero.Place;
import edu.belsara.habanero.PlaceFactory;

import java.util.HashMap;
import java.util.Map;

public class PlaceFactoryImpl implements PlaceFactory {

    private final Map<Integer, Place> placeMap;

    public PlaceFactoryImpl() {
        placeMap = new HashMap<Integer, Place>();
    }

    @Override
    public synchronized Place getPlace(final int placeId, HabaneroSupport habaneroSupport) {
        // Negative ids fold to their absolute value, so -2 and 2 share a Place, and the
        // HabaneroSupport passed on the first lookup stays bound to it.
        final int safePlaceId = Math.abs(placeId);
        Place cachedPlace = placeMap.get(safePlaceId);
        if (cachedPlace != null) {
            return cachedPlace;
        }

        Place newPlace = new PlaceImpl(safePlaceId, habaneroSupport);
        placeMap.put(safePlaceId, newPlace);
        return newPlace;
    }
}
