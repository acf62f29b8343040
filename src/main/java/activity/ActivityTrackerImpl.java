/*
 * Implements ActivityHook with an empty body and adds no members.
 */
package activity;

public class ActivityTrackerImpl implements ActivityHook {

}
