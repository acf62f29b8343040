/*
 * Holds timeout settings that start as disabled, timeout 60, limit 10 and active; enabled has no
 * getter.
 */
package app.model3;

public class TimeoutConfig {
    public boolean enabled = false;
    public long timeout = 60;
    public int limit = 10;
    public boolean active = true;

    public long getTimeout() {
        return this.timeout;
    }

    public int getLimit() {
        return this.limit;
    }

    public boolean isActive() {
        return this.active;
    }
}
