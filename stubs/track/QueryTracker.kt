// Stand-in for the config SDK's query tracker (one-segment package "track"): counts the queries of
// each config and how many found data.
package track

import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import java.util.concurrent.ConcurrentHashMap

object QueryTracker {
    private val queries = ConcurrentHashMap<String, IntArray>()

    fun onQueryResult(trace: ConfigTrace, found: String) {
        val counts = queries.getOrPut(trace.configId) { IntArray(2) }
        synchronized(counts) {
            counts[0]++
            if (found.toBoolean()) counts[1]++
        }
    }
}
