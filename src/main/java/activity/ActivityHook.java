package activity;

/**
 * Marks a type that hooks into activity tracking.
 */
public interface ActivityHook {
}
