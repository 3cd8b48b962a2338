/*
 * Covers the timesheet screen against the local server. Entries are posted for this week or last
 * week, then the user signs in and the test checks the header, the weekly or daily rows, the day
 * totals on the tabs, and the profile picture. Other tests cover the arrows that move between
 * weeks, long-press delete, and the intents that open the task form. Every load is asynchronous,
 * so the checks wait through TestSupport.waitUntil. shownPage, rowText and tabHours are also used
 * by AddTaskActivityTest.
 */
package oblelin.intranetandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import helper.CommonFunctions;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.IntranetServer;

@RunWith(RobolectricTestRunner.class)
public class TimeSheetActivityTest
{
    @Before
    public void startServer() throws Exception
    {
        // Started before each test so that posts and loads have somewhere to go.
        IntranetServer.start();
    }

    /**
     * Hours for Monday to Friday, in the order TestSupport.postEntry reads them. MON_TUE sums to
     * 05:30.
     */
    static final String[] MON_TUE = {"02:00", "03:30", "00:00", "00:00", "00:00"};
    /**
     * TUE_FRI sums to 01:15 + 04:00 = 05:15.
     */
    static final String[] TUE_FRI = {"00:00", "01:15", "00:00", "00:00", "04:00"};

    /** The pager page the user sees. */
    static WeekFragment shownPage(TimeSheetActivity timeSheet)
    {
        // The pager can hold more than one WeekFragment, so the page is matched by its pos against
        // the current item, and only when it has a view.
        for (Fragment fragment : timeSheet.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WeekFragment && ((WeekFragment) fragment).pos == timeSheet.viewPager.getCurrentItem()
                    && fragment.getView() != null) {
                return (WeekFragment) fragment;
            }
        }
        throw new AssertionError("no page shown");
    }

    static String rowText(WeekFragment page, int position, int viewId)
    {
        // Builds a fresh row from the adapter, so the text comes from the adapter's current data.
        View row = page.taskListAdapter.getView(position, null, page.lstTaskList);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    static String tabHours(TimeSheetActivity timeSheet, int position)
    {
        View tab = timeSheet.tabLayout.getTabAt(position).getCustomView();
        return ((TextView) tab.findViewById(R.id.txtHours)).getText().toString();
    }

    @Test
    public void thisWeekAtAGlance() throws Exception
    {
        // Borealis is posted before Acme, yet the rows below come sorted by client, so Acme is
        // first.
        TestSupport.postEntry(0, "11", "22", "31", TUE_FRI, "43");
        TestSupport.postEntry(0, "10", "20", "30", MON_TUE);
        TimeSheetActivity timeSheet = TestSupport.signIn().get();
        ArrayList<WeekDayModel> days = CommonFunctions.getWeekDays(0);

        assertEquals(days.get(0).getDay(), timeSheet.txtStartDate.getText().toString());
        assertEquals(days.get(0).getMonth(), timeSheet.txtStartMonth.getText().toString());
        assertEquals(days.get(4).getDay(), timeSheet.txtEndDate.getText().toString());
        assertEquals(days.get(4).getMonth(), timeSheet.txtEndMonth.getText().toString());
        assertEquals("(Week " + days.get(0).getWeek() + ")", timeSheet.txtWeek.getText().toString());
        assertEquals(days.get(0).getYear(), timeSheet.txtYear.getText().toString());
        // The day tabs are hidden in the weekly view.
        assertEquals(View.GONE, timeSheet.tabLayout.getVisibility());

        // Weekly rows, sorted by client, with each entry's week total.
        WeekFragment page = shownPage(timeSheet);
        assertEquals(2, page.taskListAdapter.getCount());
        assertEquals("Acme Corp", rowText(page, 0, R.id.txtClient));
        assertEquals("Acme Website", rowText(page, 0, R.id.txtProject));
        assertEquals("Development", rowText(page, 0, R.id.txtTask));
        assertEquals("05:30", rowText(page, 0, R.id.txtWorkingHours));
        assertEquals("Borealis Bank", rowText(page, 1, R.id.txtClient));
        assertEquals("05:15", rowText(page, 1, R.id.txtWorkingHours));
        assertEquals("Hours weekly", page.txtHoursLabel.getText().toString());
        // The total is 05:30 + 05:15 = 10:45.
        assertEquals("10:45", page.txtTotalHours.getText().toString());
        assertEquals(View.GONE, page.getView().findViewById(R.id.imgNoTask).getVisibility());

        // Each tab carries its day's total.
        assertEquals("02:00", tabHours(timeSheet, 0));
        // Tuesday's total is 03:30 + 01:15 = 04:45.
        assertEquals("04:45", tabHours(timeSheet, 1));
        assertEquals("00:00", tabHours(timeSheet, 2));
        assertEquals("04:00", tabHours(timeSheet, 4));
    }

    @Test
    public void profilePictureFromTheServerShows() throws Exception
    {
        TimeSheetActivity timeSheet = TestSupport.signIn().get();
        // The picture loads after sign-in, so the test waits until the image holds a bitmap.
        TestSupport.waitUntil(() -> timeSheet.imgProfile.getDrawable() instanceof BitmapDrawable);
        // The seeded user's picture is a 16 x 16 blue square.
        assertEquals(Color.rgb(21, 101, 192),
                ((BitmapDrawable) timeSheet.imgProfile.getDrawable()).getBitmap().getPixel(8, 8));
    }

    @Test
    public void arrowsBrowseWeeks() throws Exception
    {
        // Only last week has an entry, so this week starts empty.
        TestSupport.postEntry(-1, "10", "20", "30", MON_TUE);
        TimeSheetActivity timeSheet = TestSupport.signIn().get();
        // Counts the request threads before the reloads, so the count can be compared at the end.
        long volleyThreads = volleyThreads();
        // On the current week, the forward arrow is hidden.
        assertEquals(View.INVISIBLE, timeSheet.imgRightArrow.getVisibility());
        WeekFragment page = shownPage(timeSheet);
        assertEquals(0, page.taskListAdapter.getCount());
        // An empty week shows the no-task image and hides the total row.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.imgNoTask).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.linTotalHours).getVisibility());

        // The back arrow moves the header to the previous week, and that week's entry then loads.
        timeSheet.imgLeftArrow.performClick();
        ArrayList<WeekDayModel> lastWeek = CommonFunctions.getWeekDays(-1);
        assertEquals(lastWeek.get(0).getDay(), timeSheet.txtStartDate.getText().toString());
        assertEquals("(Week " + lastWeek.get(0).getWeek() + ")", timeSheet.txtWeek.getText().toString());
        assertEquals(View.VISIBLE, timeSheet.imgRightArrow.getVisibility());
        TestSupport.waitUntil(() -> shownPage(timeSheet).taskListAdapter.getCount() == 1);
        assertEquals("05:30", shownPage(timeSheet).txtTotalHours.getText().toString());
        // Tuesday of last week shows 03:30.
        assertEquals("03:30", tabHours(timeSheet, 1));

        timeSheet.imgRightArrow.performClick();
        assertEquals(CommonFunctions.getWeekDays(0).get(0).getDay(), timeSheet.txtStartDate.getText().toString());
        assertEquals(View.INVISIBLE, timeSheet.imgRightArrow.getVisibility());
        // Back on the current week, the list empties once its reload has come in.
        TestSupport.waitUntil(() -> shownPage(timeSheet).taskListAdapter.getCount() == 0);
        assertEquals("00:00", tabHours(timeSheet, 1));
        // Reloads reuse the screen's request threads.
        assertEquals(volleyThreads, volleyThreads());
    }

    static long volleyThreads()
    {
        // Counts the live Volley network dispatcher threads in the whole JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void dailyViewListsEachDaysEntries() throws Exception
    {
        TestSupport.postEntry(0, "10", "20", "30", MON_TUE);
        TestSupport.postEntry(0, "11", "22", "31", TUE_FRI);
        ActivityController<TimeSheetActivity> controller = TestSupport.signIn();

        controller.get().chkDaily.performClick();
        // The daily switch applies when the page reloads, so the test waits for isDaily.
        TestSupport.waitUntil(() -> shownPage(controller.get()).isDaily);
        WeekFragment monday = shownPage(controller.get());
        assertEquals(1, monday.taskListAdapter.getCount());
        // Only the MON_TUE entry has Monday hours, 02:00.
        assertEquals("02:00", rowText(monday, 0, R.id.txtWorkingHours));
        assertEquals("Hours daily", monday.txtHoursLabel.getText().toString());

        // Turning the device rebuilds the screen, still day by day.
        controller.recreate();
        TimeSheetActivity timeSheet = controller.get();
        TestSupport.waitUntil(() -> shownPage(timeSheet).isDaily && shownPage(timeSheet).taskListAdapter.getCount() == 1);
        assertEquals(View.VISIBLE, timeSheet.tabLayout.getVisibility());

        timeSheet.tabLayout.getTabAt(1).select();
        TestSupport.waitUntil(() -> shownPage(timeSheet).pos == 1);
        WeekFragment tuesday = shownPage(timeSheet);
        // Both entries have Tuesday hours: 03:30 + 01:15 = 04:45.
        assertEquals(2, tuesday.taskListAdapter.getCount());
        assertEquals("04:45", tuesday.txtTotalHours.getText().toString());

        // Tapping the row unticks the box: back to the weekly rows.
        timeSheet.linDaily.performClick();
        TestSupport.waitUntil(() -> !shownPage(timeSheet).isDaily);
        assertEquals(View.GONE, timeSheet.tabLayout.getVisibility());
        assertEquals("Hours weekly", shownPage(timeSheet).txtHoursLabel.getText().toString());
        // The weekly view again shows both entries' total of 10:45.
        assertEquals("10:45", shownPage(timeSheet).txtTotalHours.getText().toString());
    }

    @Test
    public void longPressDeletesAnEntryOnlyOnYes() throws Exception
    {
        TestSupport.postEntry(0, "10", "20", "30", MON_TUE);
        TestSupport.postEntry(0, "11", "22", "31", TUE_FRI);
        ActivityController<TimeSheetActivity> controller = TestSupport.signIn();
        TimeSheetActivity timeSheet = controller.get();
        WeekFragment page = shownPage(timeSheet);

        page.lstTaskList.getOnItemLongClickListener().onItemLongClick(page.lstTaskList, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitUntil(() -> true);
        assertEquals(2, shownPage(timeSheet).taskListAdapter.getCount());

        // YES still deletes when a reload has replaced the page meanwhile.
        page.lstTaskList.getOnItemLongClickListener().onItemLongClick(page.lstTaskList, null, 0, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The YES dialog stays open while a pause and resume reloads the list and replaces the
        // page it came from.
        controller.pause().resume();
        TestSupport.waitUntil(() -> shownPage(timeSheet) != page);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> shownPage(timeSheet).taskListAdapter.getCount() == 1);
        // Row 0 was the Acme entry, so Borealis remains.
        assertEquals("Borealis Bank", rowText(shownPage(timeSheet), 0, R.id.txtClient));
        assertEquals(1, timeSheet.masterList.size());

        // A delete answered after the screen has closed changes nothing.
        AtomicInteger deleteEvent = new AtomicInteger(-1);
        // Records the latest queue event for any DELETE request made on the screen's own request
        // queue.
        timeSheet.requestQueue.addRequestEventListener((request, event) -> {
            if (request.getMethod() == Request.Method.DELETE) {
                deleteEvent.set(event);
            }
        });
        WeekFragment last = shownPage(timeSheet);
        last.lstTaskList.getOnItemLongClickListener().onItemLongClick(last.lstTaskList, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs main-looper tasks one at a time, at most 100, only until the DELETE has been
        // queued. Running them one by one keeps its answer from being handled yet.
        for (int i = 0; i < 100 && deleteEvent.get() < 0; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Waits up to 750 × 20 ms = 15 s for the network thread to finish the delete.
        for (int i = 0; i < 750 && deleteEvent.get() < RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED; i++) {
            Thread.sleep(20);
        }
        // The screen is destroyed before the delete's answer is handed out; the idle call then
        // delivers it.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // No reload, so no loading dialog over a closed screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void addButtonAndRowTapOpenTheForm() throws Exception
    {
        TestSupport.postEntry(0, "10", "20", "30", MON_TUE);
        TimeSheetActivity timeSheet = TestSupport.signIn().get();

        timeSheet.fab.performClick();
        Intent add = shadowOf(timeSheet).getNextStartedActivity();
        assertEquals(AddTaskActivity.class.getName(), add.getComponent().getClassName());
        // ADD marks a new entry. The -9 defaults make a missing extra fail the check.
        assertEquals("ADD", ((MasterModel) add.getParcelableExtra("MasterModel")).getOperationType());
        assertEquals(0, add.getIntExtra("WeekCount", -9));
        assertEquals(0, add.getIntExtra("Position", -9));

        WeekFragment page = shownPage(timeSheet);
        // Tapping a row opens the form in EDIT mode for that entry.
        page.lstTaskList.performItemClick(null, 0, 0);
        Intent edit = shadowOf(timeSheet).getNextStartedActivity();
        MasterModel entry = edit.getParcelableExtra("MasterModel");
        assertEquals("EDIT", entry.getOperationType());
        // The intent carries the tapped entry's id and task name, together with the task list and
        // a trace id.
        assertEquals(timeSheet.masterList.get(0).getId(), entry.getId());
        assertEquals("Development", entry.getTaskName());
        assertNotNull(edit.getSerializableExtra("TaskList"));
        assertTrue(edit.hasExtra("TraceId"));
    }
}
