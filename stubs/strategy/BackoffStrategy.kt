// Stand-in for the config SDK's back-off strategy (one-segment package "strategy"): read from the
// server's JSON, how long (s) requests are held back after an error.
package strategy

import org.json.JSONObject

class BackoffStrategy(val backoffTime: Long) {
    companion object {
        fun parse(json: String): BackoffStrategy = BackoffStrategy(JSONObject(json).optLong("backoff", 120L))
    }
}
