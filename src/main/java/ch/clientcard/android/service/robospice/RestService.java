/*
 * Declares the client card backend's HTTP calls for Retrofit, which builds an implementation of
 * this interface at run time and appends each path to the adapter's endpoint. Each method sends
 * its argument as the POST body, serialized by the adapter's converter. It blocks the calling
 * thread until the response is parsed into the declared result type. GetPromocodeRequest and
 * PreviewRequest therefore make these calls inside loadDataFromNetwork, which RoboSpice runs on a
 * background thread.
 */
package ch.clientcard.android.service.robospice;

import ch.clientcard.android.service.robospice.clientcard.AllDataResult;
import ch.clientcard.android.service.robospice.clientcard.PromoCodeResult;
import ch.clientcard.android.service.robospice.data.ChangePasswordRequestData;
import ch.clientcard.android.service.robospice.data.EditProfileRequestData;
import ch.clientcard.android.service.robospice.data.FirebaseData;
import ch.clientcard.android.service.robospice.data.LoginRequestData;
import ch.clientcard.android.service.robospice.data.LogoutData;
import ch.clientcard.android.service.robospice.data.NewsSeenData;
import ch.clientcard.android.service.robospice.data.PreviewRequestData;
import ch.clientcard.android.service.robospice.data.PromoCodeToken;
import ch.clientcard.android.service.robospice.data.RegisterRequestData;
import ch.clientcard.android.service.robospice.data.RestorePasswordData;
import ch.clientcard.android.service.robospice.data.RewardSeenData;
import ch.clientcard.android.service.robospice.data.TokenData;
import ch.clientcard.android.service.robospice.data.UpdateUserProfileRequestData;
import ch.clientcard.android.service.robospice.data.UserTokenData;
import ch.clientcard.android.service.robospice.data.ValidatePhoneCodeData;
import ch.clientcard.android.service.robospice.result.BaseResult;
import ch.clientcard.android.service.robospice.result.EditUserProfileResult;
import ch.clientcard.android.service.robospice.result.LoginResponse;
import ch.clientcard.android.service.robospice.result.PreviewResponse;
import ch.clientcard.android.service.robospice.result.SmsVerifyPhoneCodeResult;
import ch.clientcard.android.service.robospice.result.UpdateUserProfileResult;
import ch.clientcard.android.service.robospice.result.data.Feedback;

import retrofit.http.Body;
import retrofit.http.POST;

public interface RestService {

	@POST("/Feedback")
    BaseResult feedback(@Body Feedback data);

	@POST("/Forgot")
    BaseResult restorePassword(@Body RestorePasswordData data);

	/**
	 * Login and register both return LoginResponse, so a sign-in and a fresh account are handled
	 * through the same result type.
	 */
	@POST("/Login")
    LoginResponse login(@Body LoginRequestData data);

	@POST("/Register")
    LoginResponse register(@Body RegisterRequestData data);

    @POST("/Preview")
    PreviewResponse preview(@Body PreviewRequestData data);

    @POST("/SendSmsVerifyPhoneCode")
    SmsVerifyPhoneCodeResult sendSmsVerifyPhoneCode(@Body UserTokenData data);

    @POST("/ValidatePhoneCode")
    BaseResult validatePhoneCode(@Body ValidatePhoneCodeData data);

    /**
     * Shares the /SetProfile path with editUserProfile; the two differ only in their request body
     * and expected result types.
     */
    @POST("/SetProfile")
    UpdateUserProfileResult updateUserProfile(@Body UpdateUserProfileRequestData data);

    /**
     * Fetches the combined AllDataResult in a single request, sending a TokenData body.
     */
    @POST("/All")
    AllDataResult getAll(@Body TokenData data);

    @POST("/setFireBaseToken")
    BaseResult setFireBaseToken(@Body FirebaseData data);

    @POST("/logout")
    BaseResult logout(@Body LogoutData data);

    /**
     * Asks the server for a promo code; the body pairs a token with a reward id (see
     * PromoCodeToken).
     */
    @POST("/GetPromoCode")
    PromoCodeResult getPromoCode(@Body PromoCodeToken data);

    @POST("/SetProfile")
    EditUserProfileResult editUserProfile(@Body EditProfileRequestData data);

    @POST("/RewardSeen")
    BaseResult rewardSeen(@Body RewardSeenData data);

    @POST("/ChangePassword")
    BaseResult changePassword(@Body ChangePasswordRequestData data);

    @POST("/NewsSeen")
    BaseResult newsSeen(@Body NewsSeenData data);
}
