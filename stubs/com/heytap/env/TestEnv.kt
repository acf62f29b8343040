// Stand-in for the vendor test-environment switches: the key the config signatures of the test
// server are checked with, taken from the setting that points at the test server.
package com.heytap.env

object TestEnv {
    const val SIGNATURE_KEY_PROPERTY = "tangram.test.signature.key"

    fun cloudConfigSignatureKey(): String = System.getProperty(SIGNATURE_KEY_PROPERTY, "")
}
