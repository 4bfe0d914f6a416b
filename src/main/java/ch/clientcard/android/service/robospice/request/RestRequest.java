package ch.clientcard.android.service.robospice.request;

import ch.clientcard.android.service.robospice.RestService;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * RoboSpice request that runs one blocking RestService call away from the UI thread, e.g.
 * new RestRequest<>(LoginResponse.class, service -> service.login(data)).
 */
public class RestRequest<T> extends RetrofitSpiceRequest<T, RestService> {

    public interface Call<T> {
        T run(RestService service) throws Exception;
    }

    private final Call<T> mCall;

    public RestRequest(Class<T> resultClass, Call<T> call) {
        super(resultClass, RestService.class);
        mCall = call;
    }

    @Override
    public T loadDataFromNetwork() throws Exception {
        // Exceptions propagate to RoboSpice, which reports them as request failures.
        return mCall.run(getService());
    }
}
