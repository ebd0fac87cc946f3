package edu.belsara.habanero;

/**
 * prev and next wrap around the ends. With 4 places, next of place 3 is place 0, and prev of place
 * 0 is place 3.
 */
public interface Place {

    /**
     * @return A value between 0 and one less than the total number of places
     */
    public int getId();

    /**
     * @return The place preceding this place. In a one-dimensional array of places, the most extreme place has a cyclic reference to the other end of the array.
     */
    public Place prev();

    /**
     * @return The place succeeding this place. In a one-dimensional array of places, the most extreme place has a cyclic reference to the other end of the array.
     */
    public Place next();
}
