package ch.clientcard.android.service.robospice.data;

/**
 * Body of /logout: the token the server forgets.
 */
public class LogoutData extends TokenData {

	public LogoutData(String token) {
		super(token);
	}
}
