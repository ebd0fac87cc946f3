/*
 * Maps a place identifier to a Place bound to the given HabaneroSupport.
 */
package edu.belsara.habanero;

public interface PlaceFactory {

    public Place getPlace(final int placeId, HabaneroSupport habaneroSupport);
}
