// Stand-in for the config SDK's signature helpers (one-segment package "g5", shrunk names): both
// use the ECDSA check of security.Signatures.
package g5

import security.Signatures

object SignatureHelper {
    val Verifier = Signatures.Verifier
}

object FeatureUtil {
    object Holder {
        val verifier = Signatures.Verifier
    }
}
