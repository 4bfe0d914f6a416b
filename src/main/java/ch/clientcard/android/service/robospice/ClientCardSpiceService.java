package ch.clientcard.android.service.robospice;

import ch.clientcard.android.utils.Constants;

import com.google.gson.GsonBuilder;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;

/**
 * Runs the app's requests against RestService on the server of Constants.getBaseUrl(); only
 * fields marked @Expose are sent and read.
 */
public class ClientCardSpiceService extends RetrofitGsonSpiceService {

    @Override
    public void onCreate() {
        super.onCreate();
        addRetrofitInterface(RestService.class);
    }

    @Override
    protected String getServerUrl() {
        return Constants.getBaseUrl();
    }

    @Override
    protected Converter createConverter() {
        return new GsonConverter(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create());
    }
}
