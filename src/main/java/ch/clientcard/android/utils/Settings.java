/*
 * Keeps the app's stored settings in one shared instance. init(Context) builds it by reading each
 * value from a private SharedPreferences file, with a default for any missing key, and
 * getInstance() hands it out afterwards. Setters change only the in-memory fields, and nothing
 * reaches storage until save() writes all seven back together. Calling init again replaces the
 * instance and rereads storage, so changes made through the old instance and not yet saved are
 * dropped.
 */
package ch.clientcard.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. init(Context) loads them once, setters change them in memory and
 * save() writes them back.
 */
public class Settings {

    private static final String PREFERENCES = "clientcard_settings";

    /**
     * Null until init runs, and getInstance throws IllegalStateException before then.
     */
    private static Settings instance;

    private final SharedPreferences mPreferences;

    private long currentVersion;
    private long lastVersion;
    private String companyLogo;
    private boolean showIntro;
    private String lastPush;
    private Integer welcomeReward;
    private String userToken;

    private Settings(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        currentVersion = mPreferences.getLong("currentVersion", 0);
        lastVersion = mPreferences.getLong("lastVersion", 0);
        companyLogo = mPreferences.getString("companyLogo", "");
        // showIntro defaults to true, so a fresh install shows the intro. The other defaults are 0
        // or an empty string.
        showIntro = mPreferences.getBoolean("showIntro", true);
        lastPush = mPreferences.getString("lastPush", "");
        // getInt returns a primitive, so welcomeReward starts out non-null, and only
        // setWelcomeReward(null) can make it null.
        welcomeReward = mPreferences.getInt("welcomeReward", 0);
        userToken = mPreferences.getString("userToken", "");
    }

    public static synchronized void init(Context context) {
        // Uses the application context, so this long-lived instance keeps no activity alive.
        instance = new Settings(context.getApplicationContext());
    }

    public static Settings getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Before use you need call init() method");
        }
        return instance;
    }

    /**
     * putInt cannot take null, so a null welcomeReward is stored as 0. apply() writes
     * asynchronously, so the file can lag briefly behind this call.
     */
    public void save() {
        mPreferences.edit()
                .putLong("currentVersion", currentVersion)
                .putLong("lastVersion", lastVersion)
                .putString("companyLogo", companyLogo)
                .putBoolean("showIntro", showIntro)
                .putString("lastPush", lastPush)
                .putInt("welcomeReward", welcomeReward == null ? 0 : welcomeReward)
                .putString("userToken", userToken)
                .apply();
    }

    public long getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(long currentVersion) {
        this.currentVersion = currentVersion;
    }

    public long getLastVersion() {
        return lastVersion;
    }

    public void setLastVersion(long lastVersion) {
        this.lastVersion = lastVersion;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    /**
     * A null logo is kept as "", so readers can call isEmpty().
     */
    public void setCompanyLogo(String companyLogo) {
        this.companyLogo = companyLogo == null ? "" : companyLogo;
    }

    public boolean isShowIntro() {
        return showIntro;
    }

    public void setShowIntro(boolean showIntro) {
        this.showIntro = showIntro;
    }

    public String getLastPush() {
        return lastPush;
    }

    public void setLastPush(String lastPush) {
        this.lastPush = lastPush;
    }

    public Integer getWelcomeReward() {
        return welcomeReward;
    }

    public void setWelcomeReward(Integer welcomeReward) {
        this.welcomeReward = welcomeReward;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
