// Stand-in for the config SDK's signature check (one-segment package "security"): an ECDSA
// (SHA256withECDSA) check of data against a signature with a hex-encoded X.509 public key.
package security

import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

object Signatures {
    object Verifier {
        fun verify(data: ByteArray, signature: ByteArray, publicKeyHex: String): Boolean = try {
            val key = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(hex(publicKeyHex)))
            Signature.getInstance("SHA256withECDSA").run {
                initVerify(key)
                update(data)
                verify(signature)
            }
        } catch (e: Exception) {
            false
        }

        private fun hex(text: String) = ByteArray(text.length / 2) { text.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }
}
