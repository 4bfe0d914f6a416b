/*
 * RoboSpice request for a company preview; it declares PreviewResponse as its result type so
 * RoboSpice can cache and deliver it.
 */
package ch.clientcard.android.service.robospice.request;

import ch.clientcard.android.service.robospice.RestService;
import ch.clientcard.android.service.robospice.data.PreviewRequestData;
import ch.clientcard.android.service.robospice.result.PreviewResponse;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class PreviewRequest extends RetrofitSpiceRequest<PreviewResponse, RestService> {

    private PreviewRequestData mData;

    public PreviewRequest(PreviewRequestData data) {
        super(PreviewResponse.class, RestService.class);
        this.mData = data;
    }

    @Override
    public PreviewResponse loadDataFromNetwork() throws Exception {
        // Runs on RoboSpice's worker thread, so the blocking Retrofit call is allowed here.
        return getService().preview(mData);
    }
}
