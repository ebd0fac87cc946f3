/*
 * Result handle from the runAsync overloads; get may throw a checked exception.
 */
package edu.belsara.habanero;

public interface Future<V> {

    public V get() throws Exception;
}
