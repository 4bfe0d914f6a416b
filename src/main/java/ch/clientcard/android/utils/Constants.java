package ch.clientcard.android.utils;

/**
 * Server addresses. The base URL is the system property "clientcard.baseUrl", read on each call,
 * so a run can point the app at its own server.
 */
public class Constants {

    public static final String BASE_URL_PROPERTY = "clientcard.baseUrl";

    public static String getBaseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, "http://127.0.0.1:8080");
    }

    /**
     * The page at url for that company, in that language.
     */
    public static String getLocalizedUrl(String url, String companyId, String locale) {
        return url + (url.contains("?") ? "&" : "?") + "companyId=" + companyId + "&locale=" + locale;
    }
}
