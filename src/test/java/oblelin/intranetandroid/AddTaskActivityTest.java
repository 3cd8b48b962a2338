/*
 * Drives the add/edit task form against the local server, reached from the timesheet the way a
 * user reaches it. Helpers open the form, open the searchable picker for a field and hand its
 * answer back, and set the hours pickers. The form's list loads and saves are asynchronous, so
 * every check after a load waits through TestSupport.waitUntil. Each picker launch is only peeked
 * at when it opens and is consumed when its result is delivered, so any launch that is not
 * answered must be drained by hand.
 */
package oblelin.intranetandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import helper.SearchCustomActivity;
import helper.SearchCustomControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.IntranetServer;

@RunWith(RobolectricTestRunner.class)
public class AddTaskActivityTest
{
    /**
     * Monday 02:00 and Tuesday 03:30, which make a week total of 05:30.
     */
    static final String[] MON_TUE = TimeSheetActivityTest.MON_TUE;
    /**
     * The signed-in timesheet. open() reads the next activity this timesheet started, so the field
     * must be set before open() is called.
     */
    ActivityController<TimeSheetActivity> timeSheet;

    @Before
    public void startServer() throws Exception
    {
        // The server runs before each test, and the entries posted through TestSupport are stored
        // on it.
        IntranetServer.start();
    }

    /** The form as the timesheet's + button opens it, once its lists have loaded. */
    AddTaskActivity openAdd() throws Exception
    {
        timeSheet = TestSupport.signIn();
        timeSheet.get().fab.performClick();
        return open();
    }

    AddTaskActivity open() throws Exception
    {
        // getNextStartedActivity removes the timesheet's launch from the queue, so a second call
        // to open() needs a new tap first.
        AddTaskActivity addTask = Robolectric.buildActivity(AddTaskActivity.class,
                shadowOf(timeSheet.get()).getNextStartedActivity()).setup().get();
        // The form fetches its task list after it is created, so the test waits until that list
        // has arrived.
        TestSupport.waitUntil(() -> !addTask.taskSearchList.isEmpty());
        return addTask;
    }

    /** Taps the field, lets SearchCustomActivity list what it was handed and returns its answer. */
    static SearchCustomActivity search(AddTaskActivity addTask, View field)
    {
        field.performClick();
        // Peeking leaves the launch in the queue. choose() later takes it out with
        // getNextStartedActivity when it delivers the result.
        Intent request = shadowOf(addTask).peekNextStartedActivity();
        assertEquals(SearchCustomActivity.class.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(SearchCustomActivity.class, request).setup().get();
    }

    static ListView list(SearchCustomActivity search)
    {
        return search.findViewById(R.id.lstSearch);
    }

    static List<String> shown(SearchCustomActivity search)
    {
        List<String> names = new ArrayList<>();
        // Reads the rows the list shows now, after any filtering, by calling toString on each
        // item.
        for (int i = 0; i < list(search).getCount(); i++) {
            names.add(list(search).getItemAtPosition(i).toString());
        }
        return names;
    }

    /** Taps the named rows (then Done, for a multi-select list) and hands the result back. */
    static void choose(AddTaskActivity addTask, SearchCustomActivity search, String... names)
    {
        for (String name : names) {
            list(search).performItemClick(null, shown(search).indexOf(name), 0);
        }
        // The Done button's visibility is how the helper tells a multi-select list from a
        // single-select one.
        if (search.findViewById(R.id.btnDone).getVisibility() == View.VISIBLE) {
            search.findViewById(R.id.btnDone).performClick();
        }
        // Delivers the picker's result code and intent to the form's result handling, paired with
        // the launch that search() peeked.
        shadowOf(addTask).receiveResult(shadowOf(addTask).getNextStartedActivity(),
                shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    static void pick(AddTaskActivity addTask, SearchCustomControl field, String name)
    {
        // Child 0 of the search control is the field that opens the picker when tapped.
        choose(addTask, search(addTask, field.getChildAt(0)), name);
    }

    /** Opens the hours picker on the shown day, picks the values and presses OK. */
    static void pickHours(AddTaskActivity addTask, int hour, int quarter)
    {
        addTask.edtHours.performClick();
        // The hour is set first, then the quarter.
        turn(addTask.hourPicker, hour);
        turn(addTask.minutePicker, quarter);
        pressOk();
    }

    static void turn(NumberPicker picker, int value)
    {
        int old = picker.getValue();
        // setValue on its own does not notify the listener. The next line calls it by hand with
        // the old and new values, so the form's step logic runs.
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    static void pressOk()
    {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the OK press before the caller makes its checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String tabText(AddTaskActivity addTask, int position, int viewId)
    {
        // Reads a day tab's custom view, for example its day total or the hours this form holds
        // for that day.
        return ((TextView) addTask.tabLayout.getTabAt(position).getCustomView().findViewById(viewId)).getText().toString();
    }

    @Test
    public void clientProjectAndTaskComeFromSearchableLists() throws Exception
    {
        AddTaskActivity addTask = openAdd();
        SearchCustomActivity clients = search(addTask, addTask.edtClient.getChildAt(0));
        // The full client list comes first; typing "bor" then narrows it without regard to case.
        assertEquals(Arrays.asList("Acme Corp", "Borealis Bank"), shown(clients));
        ((EditText) clients.findViewById(R.id.edtSearch)).setText("bor");
        assertEquals(Arrays.asList("Borealis Bank"), shown(clients));
        choose(addTask, clients, "Borealis Bank");
        assertEquals("Borealis Bank", addTask.edtClient.getText());

        SearchCustomActivity projects = search(addTask, addTask.edtProject.getChildAt(0));
        // Only the chosen client's projects are offered.
        assertEquals(Arrays.asList("Borealis Payments"), shown(projects));
        choose(addTask, projects, "Borealis Payments");
        // Tags load only after a project is picked, and they arrive asynchronously.
        TestSupport.waitUntil(() -> addTask.tagSearchList != null);
        assertEquals(Arrays.asList("Security"), shown(search(addTask, addTask.imgTag)));
        // The tag picker was peeked but never answered, so its launch is drained here; otherwise
        // the next choose() would consume the wrong one.
        shadowOf(addTask).getNextStartedActivity();

        pick(addTask, addTask.edtTask, "Meeting");
        assertEquals("Meeting", addTask.edtTask.getText());

        // A new client clears the project; a new project brings its own tags.
        pick(addTask, addTask.edtClient, "Acme Corp");
        // Changing the client empties the project field.
        assertEquals("", addTask.edtProject.getText());
        pick(addTask, addTask.edtProject, "Acme Warehouse App");
        TestSupport.waitUntil(() -> addTask.tagSearchList.size() == 1 && addTask.tagSearchList.get(0).getName().equals("Android"));
    }

    @Test
    public void tagsAreTickedAndTheIconFollows() throws Exception
    {
        AddTaskActivity addTask = openAdd();
        pick(addTask, addTask.edtClient, "Acme Corp");
        pick(addTask, addTask.edtProject, "Acme Website");
        TestSupport.waitUntil(() -> addTask.tagSearchList != null);
        // With nothing ticked, the icon uses the plain tag drawable.
        assertEquals(R.drawable.tag, shadowOf(addTask.imgTag.getDrawable()).getCreatedFromResId());

        choose(addTask, search(addTask, addTask.imgTag), "Backend");
        // Ticking Backend stores its id, "41", in tagIds.
        assertEquals(Arrays.asList("41"), addTask.tagIds);
        assertEquals(R.drawable.tagged, shadowOf(addTask.imgTag.getDrawable()).getCreatedFromResId());

        SearchCustomActivity tags = search(addTask, addTask.imgTag);
        assertFalse(list(tags).isItemChecked(shown(tags).indexOf("Frontend")));
        assertTrue(list(tags).isItemChecked(shown(tags).indexOf("Backend")));
        // Tapping Backend again unticks it, which leaves tagIds empty and puts the plain icon
        // back.
        choose(addTask, tags, "Backend");
        assertTrue(addTask.tagIds.isEmpty());
        assertEquals(R.drawable.tag, shadowOf(addTask.imgTag.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void hoursArePickedAndADayIsCappedAtTwelve() throws Exception
    {
        // Monday of this week already holds 07:30 from another entry.
        TestSupport.postEntry(0, "10", "20", "30", new String[]{"07:30", "00:00", "00:00", "00:00", "00:00"});
        AddTaskActivity addTask = openAdd();
        addTask.edtHours.performClick();
        // A day holds at most 12 hours: 12:00 − 07:30 = 04:30 remain, so the hour picker stops at
        // 4.
        assertEquals(4, addTask.hourPicker.getMaxValue());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Quarter index 3 reads 30, so the field shows 04:30. From the checks below, index 2 reads
        // 15 and index 1 reads 00.
        pickHours(addTask, 4, 3);
        assertEquals("04:30", addTask.edtHours.getText().toString());
        assertEquals("04:30", tabText(addTask, 0, R.id.txtCurHour));
        // The Monday tab shows 07:30 + 04:30 = 12:00, but the week total counts only this form's
        // hours.
        assertEquals("12:00", tabText(addTask, 0, R.id.txtHours));
        assertEquals("04:30", addTask.txtWeekHours.getText().toString());

        // Another day adds to the week total.
        addTask.tabLayout.getTabAt(2).select();
        // Wednesday gets 02:15, so the week total becomes 04:30 + 02:15 = 06:45.
        pickHours(addTask, 2, 2);
        assertEquals("02:15", tabText(addTask, 2, R.id.txtHours));
        assertEquals("06:45", addTask.txtWeekHours.getText().toString());

        // Back on Monday, a new value replaces the one picked before.
        addTask.tabLayout.getTabAt(0).select();
        // Monday's 03:00 replaces the earlier 04:30. The day becomes 07:30 + 03:00 = 10:30, and
        // the week becomes 03:00 + 02:15 = 05:15.
        pickHours(addTask, 3, 1);
        assertEquals("10:30", tabText(addTask, 0, R.id.txtHours));
        assertEquals("05:15", addTask.txtWeekHours.getText().toString());
    }

    @Test
    public void theHoursDialogKeepsItsMinutesInStep() throws Exception
    {
        AddTaskActivity addTask = openAdd();
        // This sets 02:30 on a day with no other hours.
        pickHours(addTask, 2, 3);
        // Reopened at 02:30 on a free day: every quarter is offered, and a new hour keeps the 30.
        addTask.edtHours.performClick();
        assertEquals(4, addTask.minutePicker.getMaxValue());
        turn(addTask.hourPicker, 3);
        pressOk();
        assertEquals("03:30", addTask.edtHours.getText().toString());

        // 12 hours take no minutes, whatever was picked before.
        addTask.edtHours.performClick();
        // The minute is set to 15 and then the hour to 12. The result is still 12:00, so the
        // minute is dropped.
        turn(addTask.minutePicker, 2);
        turn(addTask.hourPicker, 12);
        pressOk();
        assertEquals("12:00", addTask.edtHours.getText().toString());
    }

    @Test
    public void aNewEntryIsPrefilledFromTheLastOneAndSaved() throws Exception
    {
        // The only entry lies in last week, with client 11, project 22 and task 31.
        TestSupport.postEntry(-1, "11", "22", "31", MON_TUE);
        AddTaskActivity addTask = openAdd();
        // The prefill arrives after the lists have loaded, so the test waits for the project text.
        TestSupport.waitUntil(() -> addTask.edtProject.getText().equals("Borealis Payments"));
        assertEquals("Borealis Bank", addTask.edtClient.getText());
        assertEquals(Arrays.asList("Borealis Payments"), shown(search(addTask, addTask.edtProject.getChildAt(0))));
        // Drains the project picker that was opened without an answer.
        shadowOf(addTask).getNextStartedActivity();

        pick(addTask, addTask.edtTask, "Meeting");
        // Index 1 gives 00 minutes, so the form saves 06:00 for Monday.
        pickHours(addTask, 6, 1);
        addTask.btnSave.performClick();
        TestSupport.waitUntil(addTask::isFinishing);
        assertEquals("Task Saved Successfully", ShadowToast.getTextOfLatestToast());

        // A pause and resume makes the timesheet reload, so the new entry appears.
        timeSheet.pause().resume();
        TestSupport.waitUntil(() -> TimeSheetActivityTest.shownPage(timeSheet.get()).taskListAdapter.getCount() == 1);
        WeekFragment page = TimeSheetActivityTest.shownPage(timeSheet.get());
        assertEquals("Meeting", TimeSheetActivityTest.rowText(page, 0, R.id.txtTask));
        assertEquals("06:00", TimeSheetActivityTest.rowText(page, 0, R.id.txtWorkingHours));
    }

    @Test
    public void anEntryIsEditedInPlace() throws Exception
    {
        // The entry carries tag 40, which is why the icon shows as tagged.
        TestSupport.postEntry(0, "10", "20", "30", MON_TUE, "40");
        timeSheet = TestSupport.signIn();
        TimeSheetActivityTest.shownPage(timeSheet.get()).lstTaskList.performItemClick(null, 0, 0);
        AddTaskActivity addTask = open();
        TestSupport.waitUntil(() -> addTask.edtTask.getText().equals("Development"));
        assertEquals("Acme Corp", addTask.edtClient.getText());
        assertEquals("Acme Website", addTask.edtProject.getText());
        assertEquals("02:00", addTask.edtHours.getText().toString());
        // The week total is Monday's 02:00 + Tuesday's 03:30 = 05:30.
        assertEquals("05:30", addTask.txtWeekHours.getText().toString());
        assertEquals(R.drawable.tagged, shadowOf(addTask.imgTag.getDrawable()).getCreatedFromResId());
        // When editing, the client, project and task cannot be changed.
        assertFalse(addTask.edtClient.getChildAt(0).isEnabled());
        assertFalse(addTask.edtProject.getChildAt(0).isEnabled());
        assertFalse(addTask.edtTask.getChildAt(0).isEnabled());

        // The project's tags, this entry's one ticked.
        TestSupport.waitUntil(() -> addTask.tagSearchList.size() == 2);
        SearchCustomActivity tags = search(addTask, addTask.imgTag);
        assertTrue(list(tags).isItemChecked(shown(tags).indexOf("Frontend")));
        assertFalse(list(tags).isItemChecked(shown(tags).indexOf("Backend")));
        // Backend is ticked as well, so the entry ends up with two tags.
        choose(addTask, tags, "Backend");

        // Monday changes to 05:00. With Tuesday's 03:30 the total becomes 08:30, and masterList
        // still holds one entry, which shows the edit replaced the entry instead of adding one.
        pickHours(addTask, 5, 1);
        addTask.btnSave.performClick();
        TestSupport.waitUntil(addTask::isFinishing);

        timeSheet.pause().resume();
        TestSupport.waitUntil(() -> TimeSheetActivityTest.shownPage(timeSheet.get()).txtTotalHours.getText().toString().equals("08:30"));
        assertEquals(1, timeSheet.get().masterList.size());
        assertEquals(2, timeSheet.get().masterList.get(0).getTagIds().size());
    }

    @Test
    public void aSaveTheServerRefusesIsReported() throws Exception
    {
        TestSupport.postEntry(0, "10", "20", "30", MON_TUE);
        timeSheet = TestSupport.signIn();
        WeekFragment page = TimeSheetActivityTest.shownPage(timeSheet.get());
        page.lstTaskList.performItemClick(null, 0, 0);
        AddTaskActivity addTask = open();
        TestSupport.waitUntil(() -> addTask.edtTask.getText().equals("Development"));

        // Deleted from the timesheet while the form is open, so the server no longer has it.
        page.lstTaskList.getOnItemLongClickListener().onItemLongClick(page.lstTaskList, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> timeSheet.get().masterList.isEmpty());
        addTask.btnSave.performClick();
        TestSupport.waitUntil(() -> "Task could not be saved".equals(ShadowToast.getTextOfLatestToast()));
        // A refused save leaves the form open.
        assertFalse(addTask.isFinishing());
    }

    @Test
    public void checksRefuseAnIncompleteOrRepeatedEntry() throws Exception
    {
        TestSupport.postEntry(0, "10", "20", "30", MON_TUE);
        AddTaskActivity addTask = openAdd();
        // This week's entry prefills Acme Website.
        TestSupport.waitUntil(() -> addTask.edtProject.getText().equals("Acme Website"));
        // With no task chosen, the error is shown on the task field.
        addTask.btnSave.performClick();
        assertEquals(addTask.getString(R.string.validate_task), ((EditText) addTask.edtTask.getChildAt(0)).getError().toString());

        // A new client clears the project, so the next check fails on the project.
        pick(addTask, addTask.edtClient, "Borealis Bank");
        addTask.btnSave.performClick();
        assertEquals(addTask.getString(R.string.validate_project), ((EditText) addTask.edtProject.getChildAt(0)).getError().toString());

        pick(addTask, addTask.edtClient, "Acme Corp");
        pick(addTask, addTask.edtProject, "Acme Website");
        pick(addTask, addTask.edtTask, "Development");
        addTask.btnSave.performClick();
        // The same client, project and task as the entry already posted this week count as a
        // repeat.
        assertEquals("Task already exists.Please select a new task", ShadowToast.getTextOfLatestToast());

        pick(addTask, addTask.edtTask, "Testing");
        addTask.btnSave.performClick();
        assertEquals("Please select hours", ShadowToast.getTextOfLatestToast());
        // Waits with a condition that always holds, which only lets the looper run for a while.
        // Any late save would have landed before the checks below.
        TestSupport.waitUntil(() -> true);
        assertFalse(addTask.isFinishing());
        assertNotEquals("Task Saved Successfully", ShadowToast.getTextOfLatestToast());
    }
}
