/*
 * Reads and writes the user id and login flag in the same "IntranetAndroid" preferences file that
 * CommonFunctions uses for the profile picture. The getters return "" or false when nothing has
 * been stored.
 */
package helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the signed-in user's id and the login flag in the app's preferences.
 */
public class SessionManager
{
    public static final String PREF_NAME = "IntranetAndroid";
    private static final String KEY_USER_ID = "UserId";
    private static final String KEY_IS_LOGGED_IN = "IsLoggedIn";

    SharedPreferences pref;

    public SessionManager(Context context)
    {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setUserId(String userId)
    {
        // apply writes to disk in the background, but a following getter on these preferences
        // already sees the new value.
        pref.edit().putString(KEY_USER_ID, userId).apply();
    }

    public String getUserId()
    {
        return pref.getString(KEY_USER_ID, "");
    }

    public void setLogin(boolean isLoggedIn)
    {
        pref.edit().putBoolean(KEY_IS_LOGGED_IN, isLoggedIn).apply();
    }

    public boolean isLoggedIn()
    {
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }
}
