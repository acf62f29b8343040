package netsecurity

import android.content.Context
import android.net.SSLSessionCache
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

// Stand-in for the track SDK's TLS helper. There is no vendor network centre here, so asking for
// its config fails and the caller takes its fallback: the platform's default trust manager and a
// TLS socket factory made from it.
object HttpConfigHelper {
    fun createHeyConfig(context: Context): HeyConfig {
        throw IllegalStateException("no vendor network centre for ${context.packageName}")
    }

    fun getTrustManager(): X509TrustManager? {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        return factory.trustManagers.filterIsInstance<X509TrustManager>().firstOrNull()
    }

    fun createSslSocketFactory(trustManager: X509TrustManager, cache: SSLSessionCache?): SSLSocketFactory? {
        val context = SSLContext.getInstance("TLS")
        context.init(null, arrayOf(trustManager), null)
        return context.socketFactory
    }
}
