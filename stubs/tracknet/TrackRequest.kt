package tracknet

// Stand-in for the track SDK's upload request: where it goes, how, and what it carries.
class TrackRequest(
    val url: String,
    val method: String = "GET",
    val headers: Map<String, String> = emptyMap(),
    val urlParams: Map<String, String> = emptyMap(),
    val body: ByteArray? = null,
    val sign: String? = null,
    val extras: Map<String, Any> = emptyMap()
)
