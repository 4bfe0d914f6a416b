/*
 * Register body: Gson also writes the inherited @Expose login fields, so all four values go out.
 */
package ch.clientcard.android.service.robospice.data;

import com.google.gson.annotations.Expose;

/**
 * Body of /Register.
 */
public class RegisterRequestData extends LoginRequestData {

	@Expose
	private String firstName;

	/**
	 * firstName comes second here, between the alias and the email.
	 */
	public RegisterRequestData(String companyAlias, String firstName, String email, String password) {
		super(companyAlias, email, password);
		this.firstName = firstName;
	}
}
