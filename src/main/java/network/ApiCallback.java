/*
 * Subclasses pass an instance to Retrofit's enqueue, and every HTTP reply is routed to exactly one
 * of three abstract handlers. onFailure, for calls that never get a reply, is left to the
 * subclass.
 */
package network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Transfer kit (andes.oplus.transmitFileKit) HTTP callback: sorts a reply by its status into
 * success (2xx), request error (4xx and others) and server error (5xx).
 */
public abstract class ApiCallback<T> implements Callback<T> {

    public abstract void onSuccess(Call<T> call, Response<T> response);

    public abstract void onRequestError(Call<T> call, Response<T> response);

    public abstract void onServerError(Call<T> call, Response<T> response);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A 2xx reply with a null body, such as a 204, fails this test. Since its code is below
        // 500, it goes to onRequestError.
        if (response.isSuccessful() && response.body() != null) {
            onSuccess(call, response);
        } else if (response.code() >= 500) {
            onServerError(call, response);
        } else {
            onRequestError(call, response);
        }
    }
}
