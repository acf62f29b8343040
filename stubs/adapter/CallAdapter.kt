// Stand-in for the config SDK's query adapter (one-segment package "adapter"): turns a query's
// results into the type the caller asked for; a factory picks the adapter for a return type.
package adapter

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import java.lang.reflect.Type

interface CallAdapter<R, T> {
    abstract class CallAdapterFactory {
        abstract fun get(returnType: Type, annotations: Array<out java.lang.annotation.Annotation>, cloudConfig: TangramConfigCtrl): CallAdapter<*, *>?
    }
}
