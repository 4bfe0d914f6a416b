/*
 * RoboSpice request that fetches a promo code; RoboSpice runs it on a background thread and
 * delivers the PromoCodeResult to the caller's listener.
 */
package ch.clientcard.android.service.robospice.request;

import ch.clientcard.android.service.robospice.RestService;
import ch.clientcard.android.service.robospice.clientcard.PromoCodeResult;
import ch.clientcard.android.service.robospice.data.PromoCodeToken;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class GetPromocodeRequest extends RetrofitSpiceRequest<PromoCodeResult, RestService> {

    private PromoCodeToken mData;

    public GetPromocodeRequest(PromoCodeToken data) {
        super(PromoCodeResult.class, RestService.class);
        this.mData = data;
    }

    @Override
    public PromoCodeResult loadDataFromNetwork() throws Exception {
        // getService() returns the Retrofit proxy of RestService, and this call blocks until the
        // server answers; any exception it throws becomes the request's failure.
        return getService().getPromoCode(mData);
    }
}
