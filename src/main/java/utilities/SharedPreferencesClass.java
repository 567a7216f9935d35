/*
 * Wraps one private preferences file that holds consent, language, the login session, a
 * registration flag and a stored database version. Each setter takes a fresh editor, writes its
 * keys and commits synchronously. Each getter returns a fixed default when its key is missing, so
 * a fresh install reads as not logged in, not agreed and language "en".
 */
package utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesClass {
    public static final String PREFS_NAME = "Footballization";
    public static final int PRIVATE_MODE = Context.MODE_PRIVATE;
    Context context;
    public SharedPreferences setting;
    public SharedPreferences.Editor editor;

    public SharedPreferencesClass(Context context) {
        this.setting = context.getSharedPreferences(PREFS_NAME, PRIVATE_MODE);
        this.context = context;
    }

    public void setAgreement() {
        this.editor = setting.edit();
        this.editor.putBoolean("agreement", true);
        this.editor.commit();
    }

    public void changeLanguage(String lan) {
        this.editor = setting.edit();
        this.editor.putString("language", lan);
        this.editor.commit();
        // The value is committed before the locale is applied and the activity reloaded, so
        // getLanguage already returns it after the reload. The cast requires context to be an
        // Activity; otherwise it throws ClassCastException.
        MyMethods.setLocale(context, lan);
        MyMethods.reloadActivity((Activity) context);
    }

    public void seLogin(int userId, String userName, String userType, String accessToken) {
        this.editor = setting.edit();
        this.editor.putBoolean("login", true);
        this.editor.putInt("userId", userId);
        this.editor.putString("userName", userName);
        this.editor.putString("userType", userType);
        this.editor.putString("accessToken", accessToken);
        this.editor.commit();
    }

    public void setRegisterOpen() {
        this.editor = setting.edit();
        this.editor.putBoolean("register", true);
        this.editor.commit();
    }

    public void closeRegistration() {
        this.editor = setting.edit();
        this.editor.putBoolean("register", false);
        this.editor.commit();
    }

    public void setDatabaseVersion(int dbVersion) {
        this.editor = setting.edit();
        this.editor.putInt("db_version", dbVersion);
        this.editor.commit();
    }

    public void logout() {
        this.editor = setting.edit();
        this.editor.putBoolean("login", false);
        // The reset values equal the getters' defaults, so after logout getUserId returns 0 and
        // the text getters return "", just as on a fresh install.
        this.editor.putInt("userId", 0);
        this.editor.putString("userName", "");
        this.editor.putString("userType", "");
        this.editor.putString("accessToken", "");
        this.editor.commit();
    }

    public int getDbVersion() {
        // This returns 0 until setDatabaseVersion has been called.
        return setting.getInt("db_version", 0);
    }

    public int getUserId() {
        return setting.getInt("userId", 0);
    }

    public boolean isLogin() {
        return setting.getBoolean("login", false);
    }

    public boolean isRegister() {
        return setting.getBoolean("register", false);
    }

    public boolean isAgreed() {
        return setting.getBoolean("agreement", false);
    }

    public String getUserType() {
        return setting.getString("userType", "");
    }

    public String getUserName() {
        return setting.getString("userName", "");
    }

    public String getAccessToken() {
        return setting.getString("accessToken", "");
    }

    public void clearPerferance() {
        editor = setting.edit();
        // This removes every key, including agreement, language and db_version, so afterwards
        // getLanguage returns "en" and isAgreed returns false.
        editor.clear();
        editor.commit();
    }

    public String getLanguage() {
        return setting.getString("language", "en");
    }
}
