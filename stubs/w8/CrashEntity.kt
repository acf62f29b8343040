// Stand-in for the crash SDK's crash record (shrunk package "w8"): the module it belongs to, the
// stack trace, the thread and the time.
package w8

class CrashEntity(
    val moduleId: Long,
    val exception: String,
    val threadName: String,
    val time: Long = System.currentTimeMillis()
)
