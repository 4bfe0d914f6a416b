package ch.clientcard.android.service.robospice.data;

import com.google.gson.annotations.Expose;

/**
 * Body of /All: the logged-in user's token.
 */
public class TokenData {

	@Expose
	private String token;

	public TokenData(String token) {
		this.token = token;
	}
}
