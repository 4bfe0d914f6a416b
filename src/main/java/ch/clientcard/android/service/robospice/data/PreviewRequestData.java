/*
 * Request body for the preview call, holding a company alias and a locale string; Gson writes both
 * fields under their Java names.
 */
package ch.clientcard.android.service.robospice.data;

import com.google.gson.annotations.Expose;

public class PreviewRequestData {

	@Expose
	private String companyAlias;
	
	@Expose
	private String locale;
	
	public PreviewRequestData(String companyAlias, String locale) {
		
		this.companyAlias = companyAlias;
		this.locale = locale;
	}

	public String getCompanyAlias() {
		return companyAlias;
	}

	public void setCompanyAlias(String companyAlias) {
		this.companyAlias = companyAlias;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}	
}
