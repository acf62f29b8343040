// Stand-in for the config SDK's retry policy (one-segment package "retry"): failures are recorded
// and the wait before the next try grows with them.
package retry

interface RetryPolicy {
    fun recordFailure(time: String)
    fun reset()
    /** The download timeout to use now, in ms. */
    fun getRetryTime(): Long
}

class DefaultRetryPolicy : RetryPolicy {
    private var failures = 0

    override fun recordFailure(time: String) {
        failures++
    }

    override fun reset() {
        failures = 0
    }

    override fun getRetryTime(): Long = 10_000L * (failures + 1)
}
