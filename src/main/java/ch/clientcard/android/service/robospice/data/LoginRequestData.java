/*
 * Login body: only @Expose fields are written by the spice service's Gson, under their field
 * names, as none has @SerializedName.
 */
package ch.clientcard.android.service.robospice.data;

import com.google.gson.annotations.Expose;

/**
 * Body of /Login.
 */
public class LoginRequestData {

	@Expose
	private String companyAlias;

	@Expose
	private String email;

	@Expose
	private String password;

	public LoginRequestData(String companyAlias, String email, String password) {
		this.companyAlias = companyAlias;
		this.email = email;
		this.password = password;
	}
}
