package tracknet

// Stand-in for the track SDK's upload answer: status, reason, headers, body and its length, and
// the request's extras handed back.
class TrackResponse(
    val code: Int,
    val desc: String,
    val headers: Map<String, String>,
    val body: ByteArray,
    val bodySize: Long,
    val extras: Map<String, Any>
)
