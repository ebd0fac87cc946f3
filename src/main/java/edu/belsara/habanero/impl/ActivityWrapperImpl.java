/*
 * Holds a runtime activity as an opaque Object, so callers of the public API never depend on the
 * runtime's activity type.
 */
package edu.belsara.habanero.impl;

import edu.belsara.habanero.ActivityWrapper;

public class ActivityWrapperImpl implements ActivityWrapper {

    private final Object actualActivity;

    protected ActivityWrapperImpl(Object actualActivity) {
        this.actualActivity = actualActivity;
    }

    @Override
    public Object getActivity() {
        return actualActivity;
    }
}
