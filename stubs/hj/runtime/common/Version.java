/*
 * Stand-in for the outside runtime's hj.runtime.common.Version, written for this project (see README).
 */
package hj.runtime.common;

public final class Version {

    private Version() {
    }

    public static String getVersion() {
        return "hj runtime stand-in 1.0";
    }
}
