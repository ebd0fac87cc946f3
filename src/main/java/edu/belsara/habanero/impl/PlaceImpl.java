/*
 * Place with a fixed id whose neighbours are resolved on each call through the HabaneroSupport it
 * was built with, so wrap-around rules live there.
 */
package edu.belsara.habanero.impl;

import edu.belsara.habanero.HabaneroSupport;
import edu.belsara.habanero.Place;

public class PlaceImpl implements Place {

    private final int placeId;

    private final HabaneroSupport hjSupport;

    protected PlaceImpl(int thePlaceId, HabaneroSupport hjSupport) {
        placeId = thePlaceId;
        this.hjSupport = hjSupport;
    }

    @Override
    public int getId() {
        return placeId;
    }

    @Override
    public Place prev() {
        return hjSupport.prevPlace(this);
    }

    @Override
    public Place next() {
        return hjSupport.nextPlace(this);
    }

    @Override
    public String toString() {
        return "place{" +
                "id=" + placeId +
                '}';
    }
}
