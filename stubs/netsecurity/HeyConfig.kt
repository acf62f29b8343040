package netsecurity

import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

// Stand-in for the vendor http client's config: the TLS socket factory and trust manager to use.
class HeyConfig(val socketFactory: SSLSocketFactory, val trustManager: X509TrustManager)
