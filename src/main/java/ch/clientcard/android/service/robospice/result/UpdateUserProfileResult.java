package ch.clientcard.android.service.robospice.result;

/**
 * Answer of a RestService endpoint that no screen calls yet.
 */
public class UpdateUserProfileResult extends BaseResult {
}
