/*
 * Builds a Retrofit converter factory that parses every response body with Gson into whatever type
 * the service method declares. The same Gson instance serves every converter made by one factory.
 */
package converter;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Transfer kit (andes.oplus.transmitFileKit) reply reader: turns the server's JSON replies into
 * the kit's response classes with Gson. Request bodies are built by the kit itself.
 */
public class ConverterFactories {

    public static Converter.Factory create() {
        final Gson gson = new Gson();
        // Only response converters are supplied; for request bodies the base class returns null,
        // so Retrofit looks to other factories.
        return new Converter.Factory() {
            @Override
            public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                return (Converter<ResponseBody, Object>) body -> {
                    try {
                        // The body is streamed as characters straight into the requested type.
                        // close in finally releases the body even when parsing throws, and the
                        // parse error reaches the caller.
                        return gson.fromJson(body.charStream(), type);
                    } finally {
                        body.close();
                    }
                };
            }
        };
    }
}
