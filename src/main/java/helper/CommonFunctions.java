package helper;

import android.content.Context;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import oblelin.intranetandroid.RecordListModel;
import oblelin.intranetandroid.WeekDayModel;

/**
 * Week days, JSON values and "HH:mm" hour arithmetic shared by the screens.
 */
public class CommonFunctions
{
    Context mContext;

    public CommonFunctions(Context context)
    {
        this.mContext = context;
    }

    /**
     * Monday to Friday of the current week moved by weekCount weeks. Element 0 is Monday.
     */
    public static ArrayList<WeekDayModel> getWeekDays(int weekCount)
    {
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setMinimalDaysInFirstWeek(4);
        // Days since Monday: Monday is 2 and Sunday 1 in Calendar's numbering.
        int sinceMonday = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        cal.add(Calendar.DAY_OF_MONTH, weekCount * 7 - sinceMonday);

        ArrayList<WeekDayModel> days = new ArrayList<>();
        for (int i = 0; i < 5; i++)
        {
            days.add(new WeekDayModel(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)),
                    new SimpleDateFormat("MMM", Locale.ENGLISH).format(cal.getTime()),
                    String.valueOf(cal.get(Calendar.WEEK_OF_YEAR)),
                    String.valueOf(cal.get(Calendar.YEAR)),
                    new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(cal.getTime()),
                    new SimpleDateFormat("EEE", Locale.ENGLISH).format(cal.getTime()),
                    "00:00"));
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /**
     * The value as text: a JSON null reads "null" and a missing key reads "".
     */
    public static String getPropertyValue(JSONObject jsonObject, String key)
    {
        return jsonObject.has(key) ? String.valueOf(jsonObject.opt(key)) : "";
    }

    /**
     * The sum of the records' "HH:mm" hours, not capped at 24 hours.
     */
    public static String getTotalHours(ArrayList<RecordListModel> recordListModels)
    {
        int totalSeconds = 0;
        for (int i = 0; i < recordListModels.size(); i++)
        {
            totalSeconds = totalSeconds + convertHoursToSec(recordListModels.get(i).getWorkingHours());
        }
        return convertSecToHours(totalSeconds);
    }

    public static int convertHoursToSec(String hours)
    {
        String[] time = hours.split(":");
        return Integer.parseInt(time[0]) * 3600 + Integer.parseInt(time[1]) * 60;
    }

    /**
     * Seconds as zero-padded "HH:mm".
     */
    public static String convertSecToHours(int seconds)
    {
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 3600, seconds % 3600 / 60);
    }

    /**
     * Keeps the user's profile picture (Base64 text) in the app's preferences.
     */
    public void setProfileImage(String imageString)
    {
        mContext.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString("ProfileImage", imageString).apply();
    }
}
