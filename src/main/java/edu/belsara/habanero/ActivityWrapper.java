package edu.belsara.habanero;

/**
 * Handle to an activity that is passed back into HabaneroSupport, for example to
 * resumeWaitingActivity.
 */
public interface ActivityWrapper {

    /**
     * Retrieves underlying activity instance. Type left as Object to support distinct underlying
     * activity types in various system configurations.
     *
     * @return Instance of underlying activity.
     */
    public Object getActivity();
}
