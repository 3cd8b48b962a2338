/*
 * Checks the date and hour helpers that the timesheet screens rely on. The first test works out
 * how many weeks back a fixed Monday lies from this week, so it can check a Monday-to-Friday span
 * that crosses a month end and a year end. The second test sums, converts and reads hour strings.
 */
package helper;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import oblelin.intranetandroid.RecordListModel;
import oblelin.intranetandroid.WeekDayModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonFunctionsTest
{
    @Test
    public void weekDaysRunMondayToFridayAcrossAMonthAndAYearEnd() throws Exception
    {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        long thisMonday = format.parse(CommonFunctions.getWeekDays(0).get(0).getDate()).getTime();
        // The milliseconds from the fixed Monday to this Monday are turned into whole weeks. The
        // added 12 hours guard against a daylight-saving shift: a gap of 6 weeks less one hour
        // still truncates to 42 days, and 42 / 7 gives 6.
        long weeksBack = TimeUnit.MILLISECONDS.toDays(thisMonday - format.parse("12/29/2025").getTime() + TimeUnit.HOURS.toMillis(12)) / 7;

        // The negative offset makes getWeekDays go that many weeks back from the current one.
        ArrayList<WeekDayModel> days = CommonFunctions.getWeekDays((int) -weeksBack);
        String[] dates = {"12/29/2025", "12/30/2025", "12/31/2025", "01/01/2026", "01/02/2026"};
        String[] names = {"Mon", "Tue", "Wed", "Thu", "Fri"};
        for (int i = 0; i < 5; i++) {
            assertEquals(dates[i], days.get(i).getDate());
            assertEquals(names[i], days.get(i).getDayName());
        }
        assertEquals("29", days.get(0).getDay());
        assertEquals("Dec", days.get(0).getMonth());
        assertEquals("2", days.get(4).getDay());
        assertEquals("Jan", days.get(4).getMonth());
        assertEquals("2025", days.get(0).getYear());
        // The span holds the first of January, so its week number is 1 even though the Monday
        // falls in the old year.
        assertEquals("1", days.get(0).getWeek());
    }

    @Test
    public void hoursAddUpPastADayAndNullHoursReadNull() throws Exception
    {
        ArrayList<RecordListModel> records = new ArrayList<>(Arrays.asList(
                new RecordListModel("07:45", "", "mon"), new RecordListModel("08:30", "", "tue"),
                new RecordListModel("09:15", "", "wed")));
        // The sum is 07:45 + 08:30 + 09:15 = 25:30, which shows the total is not wrapped at 24
        // hours.
        assertEquals("25:30", CommonFunctions.getTotalHours(records));
        // The conversion counts seconds: 4 * 3600 + 30 * 60 = 16200.
        assertEquals(4 * 3600 + 30 * 60, CommonFunctions.convertHoursToSec("04:30"));
        assertEquals("04:30", CommonFunctions.convertSecToHours(4 * 3600 + 30 * 60));
        assertEquals("00:00", CommonFunctions.convertSecToHours(0));
        // A JSON null read through getPropertyValue comes back as the text "null", not as a Java
        // null.
        assertEquals("null", CommonFunctions.getPropertyValue(new JSONObject("{\"WrkHrs\":null}"), "WrkHrs"));
        assertEquals("02:15", CommonFunctions.getPropertyValue(new JSONObject("{\"WrkHrs\":\"02:15\"}"), "WrkHrs"));
    }
}
