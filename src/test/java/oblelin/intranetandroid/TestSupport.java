package oblelin.intranetandroid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import helper.AppConfig;
import helper.CommonFunctions;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Signs in as the app does, posts entries as it does and waits for Volley's answers. */
final class TestSupport
{
    static final String USER_ID = "1";

    /**
     * Runs the main looper, where Volley delivers its answers, until the condition holds, then a
     * little longer, so that requests still on their way (onCreate and onResume each load) land.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                for (int i = 0; i < 20; i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the screen never showed the expected answer");
            }
            Thread.sleep(20);
        }
    }

    /** The launcher activity from the manifest, built and shown. */
    static LoginActivity launch() throws Exception
    {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return (LoginActivity) Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(LoginActivity.class), launcher)
                .setup().get();
    }

    /** Signs the seeded user in through the sign-in screen; returns the timesheet it opens. */
    static ActivityController<TimeSheetActivity> signIn() throws Exception
    {
        LoginActivity login = launch();
        ((EditText) login.findViewById(R.id.edtUserName)).setText("jdoe");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("timesheet1");
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        ActivityController<TimeSheetActivity> timeSheet = Robolectric.buildActivity(TimeSheetActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        waitUntil(() -> timeSheet.get().weekListAdapter != null);
        return timeSheet;
    }

    /** Saves an entry on the server as AddTaskActivity posts it: hours for Monday to Friday. */
    static void postEntry(int weekCount, String clientId, String projectId, String taskId,
                          String[] hours, String... tagIds) throws Exception
    {
        ArrayList<WeekDayModel> days = CommonFunctions.getWeekDays(weekCount);
        JSONArray records = new JSONArray();
        for (int i = 0; i < 5; i++) {
            records.put(new JSONObject().put("WrkHrs", hours[i]).put("Date", days.get(i).getDate())
                    .put("Day", days.get(i).getDayName().toLowerCase()));
        }
        JSONObject entry = new JSONObject().put("Id", "").put("ClientId", clientId).put("ProjectId", projectId)
                .put("UserId", USER_ID).put("TaskId", taskId).put("StartDate", days.get(0).getDate())
                .put("EndDate", days.get(4).getDate()).put("RecordList", records).put("Tags", new JSONArray(tagIds));
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.ADD_TIME_SHEET_URL).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new JSONObject().put("TimesheetList", new JSONArray().put(entry)).put("UserId", USER_ID)
                    .toString().getBytes("UTF-8"));
        }
        if (connection.getResponseCode() != 200) {
            throw new AssertionError("the server refused the entry");
        }
    }
}
