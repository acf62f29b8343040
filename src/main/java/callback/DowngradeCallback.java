package callback;

// Stand-in for the database base library's downgrade callback; DatabaseConfig keeps one as the
// callback for a database found at a newer version than asked.
public class DowngradeCallback {
}
