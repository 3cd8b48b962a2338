/*
 * Lets the user add one timesheet task for a five-day week, or edit an existing one, by picking a
 * client, project, task, tags and per-day hours and then posting the result. onCreate reads the
 * week and the entry from the intent extras and starts a chain of requests: parseClients calls
 * getAllProjects, parseProjects calls getAllTasks, and parseTasks rebuilds the day tabs and fills
 * in the client, project and task labels. In EDIT mode the entry's ids, tags and hours are copied
 * into masterModel and the three search fields are locked; otherwise the user's last timesheet
 * supplies a client and project. Search screens report back through onActivityResult by request
 * code, and the hours dialog limits its wheels to what is left of a 12:00 day after the other
 * tasks. Save validates the fields, then builds the JSON in four chained calls that end in the
 * POST.
 */
package oblelin.intranetandroid;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import helper.AppConfig;
import helper.CommonFunctions;
import helper.SearchCustomActivity;
import helper.SearchCustomControl;
import helper.SearchResultsModel;
import helper.SessionManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are shared between the request callbacks, the dialog listeners and the tab
 * listeners, so the order in which the callbacks arrive decides what each field holds.
 */
public class AddTaskActivity extends AppCompatActivity {

    /**
     * Header labels filled from the first and fifth entries of weekDayModelArrayList, plus the
     * running week total of this task.
     */
    TextView txtStartMonth, txtEndMonth, txtStartDate, txtEndDate, txtYear, txtWeek, txtWeekHours;
    private FragmentManager fragman;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Search fields for client, project and task; tapping one opens SearchCustomActivity with the
     * matching search list.
     */
    SearchCustomControl edtClient, edtProject, edtTask;
    /**
     * Full lists parsed from the server; loadSpinnerData looks ids up in them to show names.
     */
    ArrayList<ClientModel> clientModelArrayList;
    ArrayList<ProjectModel> projectModelArrayList;
    ArrayList<TaskModel> taskModelArrayList;
    ArrayList<ProjectModel> projectArrayList;
    ArrayList<SearchResultsModel> searchResultsModels;
    /**
     * Lists handed to SearchCustomActivity. projectSearchList holds only the projects of the
     * chosen client.
     */
    ArrayList<SearchResultsModel> clientSearchList, projectSearchList, taskSearchList;
    WeekListAdapter weekListAdapter;
    EditText edtTag, edtHours;
    /**
     * day holds "mon" to "fri" for the selected tab; maxHours is the "HH:MM" left for that day,
     * and minutePick is the minute text the OK button appends.
     */
    String traceId, startDate, endDate, day, maxHours, minutePick;
    /**
     * maxHours split at ":", so index 0 is the hours and index 1 the minutes left.
     */
    String[] maxHoursArray = null;
    ArrayList<WeekDayModel> days;
    /**
     * checkNonZeroHours is reset and set again on each validateFields call.
     */
    boolean newRecord = false, checkNonZeroHours = false;
    SessionManager sessionManager;
    /**
     * The task being built. Its record list holds one entry per week day, matched by getDay(), and
     * its hours are what gets saved.
     */
    MasterModel masterModel;
    Button btnSave;
    /**
     * weekCount selects the week for CommonFunctions.getWeekDays, currentPosition is the tab
     * opened first, and currentDayHours holds this task's seconds for the selected day.
     */
    int weekCount, currentPosition, currentDayHours;
    /**
     * Filled one after another by the save chain; each builder reads the array the previous one
     * stored.
     */
    JSONArray recordListJsonArray, tagIdListArray, timeSheetListArray;
    ClientModel clientModel;
    ProjectModel projectModel;
    TaskModel taskModel;
    ArrayList<SearchResultsModel> tagSearchList;
    ImageView imgTag;
    /**
     * Set by onTabSelected and read by the OK button to update that tab's hour labels.
     */
    TabLayout.Tab currentTab;
    /**
     * Tag ids sent with the save. Choosing a project or a tag result clears it.
     */
    ArrayList<String> tagIds;
    TagModel tagModel;
    /**
     * Every task of the week passed in by the caller; it is used for day totals, for the duplicate
     * check and to find the edited entry.
     */
    ArrayList<MasterModel> masterList;
    /**
     * The days of the week. The code reads indices 0 to 4, so it needs at least five entries.
     */
    ArrayList<WeekDayModel> weekDayModelArrayList;
    /**
     * Tags of the entry being edited; parseTags marks these as selected. It stays empty when
     * adding.
     */
    ArrayList<TagModel> tagListOfSelectedTimeSheet;
    /**
     * The entry passed in. Its operation type, "EDIT" or "ADD", picks the code paths, and its id
     * singles it out within masterList.
     */
    MasterModel master;
    /**
     * Created anew each time the hours dialog opens.
     */
    NumberPicker hourPicker, minutePicker;
    // One queue for every request of this screen, stopped when the screen is destroyed.
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_task_activity);
        days = new ArrayList<>();
        tagListOfSelectedTimeSheet = new ArrayList<>();
        sessionManager = new SessionManager(getApplicationContext());
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        txtStartMonth = (TextView) findViewById(R.id.txtStartMonth);
        txtEndMonth = (TextView) findViewById(R.id.txtEndMonth);
        txtStartDate = (TextView) findViewById(R.id.txtStartDate);
        txtEndDate = (TextView) findViewById(R.id.txtEndDate);
        txtYear = (TextView) findViewById(R.id.txtYear);
        txtWeek = (TextView) findViewById(R.id.txtWeek);
        txtWeekHours = (TextView) findViewById(R.id.txtWeekHours);
        fragman = getSupportFragmentManager();
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        edtClient = (SearchCustomControl) findViewById(R.id.edtClient);
        edtProject = (SearchCustomControl) findViewById(R.id.edtProject);
        edtTask = (SearchCustomControl) findViewById(R.id.edtTask);
        edtTag = (EditText) findViewById(R.id.edtTag);
        edtHours = (EditText) findViewById(R.id.edtHours);
        btnSave = (Button) findViewById(R.id.btnSave);
        imgTag = (ImageView) findViewById(R.id.imgTag);
        masterList = new ArrayList<>();
        clientModelArrayList = new ArrayList<>();
        projectModelArrayList = new ArrayList<>();
        taskModelArrayList = new ArrayList<>();
        projectArrayList = new ArrayList<>();
        searchResultsModels = new ArrayList<>();
        clientSearchList = new ArrayList<>();
        projectSearchList = new ArrayList<>();
        taskSearchList = new ArrayList<>();
        tagIds = new ArrayList<>();
        // All extras are read inside one try, so an exception stops the reads that follow it.
        Bundle extra = getIntent().getExtras();
        try {
            traceId = extra.getString("TraceId");
            weekCount = extra.getInt("WeekCount");
            currentPosition = extra.getInt("Position");
            master = extra.getParcelable("MasterModel");
            masterList = extra.getParcelableArrayList("TaskList");
            // A missing TaskList extra becomes an empty list, so the loops over masterList run
            // zero times.
            if (masterList == null) {
                masterList = new ArrayList<>();
            }
        } catch (Exception e) {

        }
        // Requests are asynchronous, so the client, project and task lists are still empty while
        // the rest of onCreate runs.
        getAllClients();
        // The week days must exist before the header, the dates and masterModel are built from
        // them.
        weekDayModelArrayList = CommonFunctions.getWeekDays(weekCount);
        setDatesAndYear();
        getStartAndEndDates();
        // Each record of masterModel starts from a week day; setDataForSpinner or the hours dialog
        // later sets its hours.
        masterModel = new MasterModel(weekDayModelArrayList);
        if (master.getOperationType().equals("EDIT")) {
            setDataForSpinner();
        } else {
            setDataFromPreviousTimeSheet();
        }
        // Request codes 200, 300, 400 and 500 match the cases in onActivityResult.
        edtClient.setSearchListener(new SearchCustomControl.ISearchListner() {
            @Override
            public void onSelected(View v) {
                Intent i = new Intent(getApplicationContext(), SearchCustomActivity.class);
                i.putExtra("SearchModelArrayList", clientSearchList);
                i.putExtra("isMultiselect", false);
                i.putExtra("Mode", master.getOperationType());
                startActivityForResult(i, 200);
            }
        });
        edtProject.setSearchListener(new SearchCustomControl.ISearchListner() {
            @Override
            public void onSelected(View v) {
                Intent i = new Intent(getApplicationContext(), SearchCustomActivity.class);
                i.putExtra("SearchModelArrayList", projectSearchList);
                i.putExtra("isMultiselect", false);
                i.putExtra("Mode", master.getOperationType());
                startActivityForResult(i, 300);
            }
        });
        edtTask.setSearchListener(new SearchCustomControl.ISearchListner() {
            @Override
            public void onSelected(View v) {
                Intent i = new Intent(getApplicationContext(), SearchCustomActivity.class);
                i.putExtra("SearchModelArrayList", taskSearchList);
                i.putExtra("isMultiselect", false);
                i.putExtra("Mode", master.getOperationType());
                startActivityForResult(i, 400);
            }
        });
        // The tag search opens as multi-select, and tagSearchList carries the current selection
        // marks.
        imgTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), SearchCustomActivity.class);
                i.putExtra("SearchModelArrayList", tagSearchList);
                i.putExtra("isMultiselect", true);
                i.putExtra("Mode", master.getOperationType());
                startActivityForResult(i, 500);
            }
        });
        // Recolours the newly shown tab and, through getCurrentSelectedDay, moves day and edtHours
        // to that tab.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                View view = tabLayout.getTabAt(position).getCustomView();
                TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
                TextView txtHours = (TextView) view.findViewById(R.id.txtCurHour);
                txtDate.setTextColor(getResources().getColor(R.color.tab_color));
                // Hours already changed on this screen are shown in theme_sec; on the selected tab
                // they switch to theme, and onTabUnselected turns them back.
                if (txtHours.getCurrentTextColor() == getResources().getColor(R.color.theme_sec)) {
                    txtHours.setTextColor(getResources().getColor(R.color.theme));
                } else {
                    txtHours.setTextColor(getResources().getColor(R.color.tab_color));
                }
                getCurrentSelectedDay(position);
            }
        });
        // Opens a dialog with an hour wheel and a quarter-hour minute wheel for the selected day.
        edtHours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // setCurrentHoursToNumberPicker sets minutePick to the minutes the wheel shows, and
                // the minute wheel's listener changes it after that.
                minutePick = "00";
                View view = LayoutInflater.from(AddTaskActivity.this).inflate(R.layout.custom_time_picker, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(AddTaskActivity.this, R.style.MyAlertDialogStyle);
                hourPicker = (NumberPicker) view.findViewById(R.id.hourPicker);
                minutePicker = (NumberPicker) view.findViewById(R.id.minutePicker);
                builder.setView(view);
                // The minute wheel's values 1 to 4 stand for 00, 15, 30 and 45; setMinutePicker
                // turns a value into minutePick.
                hourPicker.setMaxValue(12);
                hourPicker.setMinValue(0);
                minutePicker.setMaxValue(4);
                minutePicker.setMinValue(1);
                minutePicker.setDisplayedValues(new String[]{"00", "15", "30", "45"});
                // Must run before setCurrentHoursToNumberPicker, which reads maxHours and relies
                // on the hour wheel's new maximum. NumberPicker clamps a value outside its range.
                setMaxHourSelection();
                setCurrentHoursToNumberPicker();
                // Changing the hour can narrow or reset the minute range, for example to 00 only
                // at 12 hours.
                hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        setHourPickerValue(newVal);
                    }
                });
                minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        setMinutePicker(picker.getValue());
                    }
                });
                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String weekHours;
                        // Pads one-digit hours, so hour 7 with "30" gives "07:30", while hour 10
                        // gives "10:30".
                        if (String.valueOf(hourPicker.getValue()).length() == 1) {
                            weekHours = "0" + hourPicker.getValue() + ":" + minutePick;
                        } else {
                            weekHours = hourPicker.getValue() + ":" + minutePick;
                        }
                        // Stores the value in the masterModel record of the selected day, which is
                        // what createRecorListJsonArray later sends.
                        for (int p = 0; p < masterModel.getRecordListModel().size(); p++) {
                            if (masterModel.getRecordListModel().get(p).getDay().equals(day)) {
                                masterModel.getRecordListModel().get(p).setWorkingHours(weekHours);
                            }
                        }
                        edtHours.setText(weekHours);
                        // theme_sec marks the value as changed on this screen; the tab listeners
                        // check for that colour.
                        edtHours.setTextColor(getResources().getColor(R.color.theme_sec));
                        int total = 0;
                        for (int i = 0; i < masterList.size(); i++) {
                            for (int j = 0; j < masterList.get(i).getRecordListModel().size(); j++) {
                                if (masterList.get(i).getRecordListModel().get(j).getDay().equals(day) && !masterList.get(i).getId().equals(master.getId())) {
                                    total = total + CommonFunctions.convertHoursToSec(masterList.get(i).getRecordListModel().get(j).getWorkingHours());
                                }
                            }
                        }
                        // The tab's custom view shows this task's hours in txtCurHour and the
                        // day's total over all tasks in txtHours.
                        View view1 = currentTab.getCustomView();
                        TextView txtHours = view1.findViewById(R.id.txtCurHour);
                        txtHours.setText(weekHours);
                        // A zero value keeps the plain tab colour rather than the changed colour.
                        if (txtHours.getText().equals("00:00")) {
                            txtHours.setTextColor(getResources().getColor(R.color.tab_color));
                        } else {
                            txtHours.setTextColor(getResources().getColor(R.color.theme_sec));
                        }
                        int curSec = CommonFunctions.convertHoursToSec(weekHours);
                        // total counts the day's stored hours of every other task in masterList
                        // (the entry being edited is left out), so the new value is added to it.
                        TextView txtAllHours = view1.findViewById(R.id.txtHours);
                        // For example, other tasks with 03:00 that day and a new value of 02:30
                        // show 05:30.
                        txtAllHours.setText(CommonFunctions.convertSecToHours(total + curSec));
                        if (txtAllHours.getText().equals("00:00")) {
                            txtAllHours.setTextColor(getResources().getColor(R.color.light_color_text));
                        } else {
                            txtAllHours.setTextColor(getResources().getColor(R.color.title_gray));
                        }
                        // Recomputes the week total shown in txtWeekHours from masterModel.
                        setTaskWeekHours();
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        // Only tab selection is recorded here; the page listener does the recolouring and the day
        // switch.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = tab;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Hours changed on this screen keep theme_sec, untouched non-zero hours turn
                // green, and zero turns light.
                View view = tab.getCustomView();
                TextView txtDate = view.findViewById(R.id.txtDate);
                TextView txtHours = view.findViewById(R.id.txtCurHour);
                TextView txtAllHours = view.findViewById(R.id.txtHours);
                txtDate.setTextColor(getResources().getColor(R.color.light_color_text));
                if (txtHours.getCurrentTextColor() == getResources().getColor(R.color.theme_sec) || txtHours.getCurrentTextColor() == getResources().getColor(R.color.theme)) {
                    txtHours.setTextColor(getResources().getColor(R.color.theme_sec));
                } else {
                    if (txtHours.getText().equals("00:00")) {
                        txtHours.setTextColor(getResources().getColor(R.color.light_color_text));
                    } else {
                        txtHours.setTextColor(getResources().getColor(R.color.green));
                    }
                }
                if (txtAllHours.getText().equals("00:00")) {
                    txtAllHours.setTextColor(getResources().getColor(R.color.light_color_text));
                } else {
                    txtAllHours.setTextColor(getResources().getColor(R.color.title_gray));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The save chain starts only after validateFields passes.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateFields()) {
                    createRecorListJsonArray();
                }
            }
        });
        // Builds the tabs now from masterList; parseTasks builds them again once the tasks arrive.
        setTasksList();
        setTaskWeekHours();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled searches are skipped before data is read, since data may be null then.
        if (resultCode != RESULT_CANCELED) {
            // Single-select searches use only index 0 of the returned list, so an empty OK result
            // would fail there.
            searchResultsModels = data.getParcelableArrayListExtra(SearchCustomActivity.TAG_SELECTED_RECORDS);
            switch (requestCode) {
                // A new client clears the project text and narrows projectSearchList to that
                // client's projects.
                case 200:
                    if (resultCode == RESULT_OK) {
                        edtClient.setText(searchResultsModels.get(0).getName());
                        edtProject.setText("");
                        masterModel.setClientId(searchResultsModels.get(0).getId());
                        masterModel.setClientName(searchResultsModels.get(0).getName());
                        getProjectsUnderSelectedClient(searchResultsModels.get(0).getId());
                    }
                    break;
                // A new project drops the chosen tags, clears the tag text and loads that
                // project's tags.
                case 300:
                    if (resultCode == RESULT_OK) {
                        tagIds = new ArrayList<>();
                        edtProject.setText(searchResultsModels.get(0).getName());
                        edtTag.setText("");
                        masterModel.setProjectId(searchResultsModels.get(0).getId());
                        masterModel.setProjectName(searchResultsModels.get(0).getName());
                        getTagsUnderProject();
                    }
                    break;
                case 400:
                    if (resultCode == RESULT_OK) {
                        edtTask.setText(searchResultsModels.get(0).getName());
                        masterModel.setTaskId(searchResultsModels.get(0).getId());
                        masterModel.setTaskName(searchResultsModels.get(0).getName());
                    }
                    break;
                // tagIds is cleared before the result code is checked; only RESULT_OK fills it
                // again, through setSelectedTags.
                case 500:
                    tagIds = new ArrayList<>();
                    if (resultCode == RESULT_OK) {
                        // The icon shows whether any tag is chosen.
                        if (searchResultsModels.size() > 0) {
                            imgTag.setImageResource(R.drawable.tagged);
                        } else {
                            imgTag.setImageResource(R.drawable.tag);
                        }
                        setSelectedTags();
                    }
                    break;
                // Other request codes go to the superclass.
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Rebuilds projectSearchList from projectModelArrayList, keeping the projects whose client id
     * equals clientId. A null or unknown id gives an empty list.
     */
    private void getProjectsUnderSelectedClient(String clientId) {
        projectSearchList = new ArrayList<>();
        for (int i = 0; i < projectModelArrayList.size(); i++) {
            if (projectModelArrayList.get(i).getClientId().equals(clientId)) {
                projectSearchList.add(new SearchResultsModel(projectModelArrayList.get(i).getId(), projectModelArrayList.get(i).getProjectName(), projectModelArrayList.get(i).getDetails()));
            }
        }
    }

    /**
     * Maps tab positions 0 to 4 to "mon" through "fri"; any other position keeps the previous day.
     * maxHours and currentDayHours are reset before the day's hours are loaded.
     */
    private void getCurrentSelectedDay(int position) {
        maxHours = "";
        currentDayHours = 0;
        if (position == 0) {
            day = "mon";
        } else if (position == 1) {
            day = "tue";
        } else if (position == 2) {
            day = "wed";
        } else if (position == 3) {
            day = "thu";
        } else if (position == 4) {
            day = "fri";
        }
        setWorkingHours(day);
    }

    /**
     * Wheel values outside 1 to 4 leave minutePick unchanged.
     */
    private void setMinutePicker(int value) {
        switch (value) {
            case 1:
                minutePick = "00";
                break;
            case 2:
                minutePick = "15";
                break;
            case 3:
                minutePick = "30";
                break;
            case 4:
                minutePick = "45";
                break;
        }
    }

    /**
     * At 12 hours, or with no time left that day, the minute wheel allows only 00. At the highest
     * hour still allowed, the minutes are capped by the remaining minutes and reset to 00;
     * otherwise all four quarters are open.
     */
    private void setHourPickerValue(int newVal) {
        if (newVal == 12 || maxHours.equals("00:00")) {
            minutePicker.setMaxValue(1);
            minutePicker.setMinValue(1);
            setMinutePicker(1);
        } else if (newVal == hourPicker.getMaxValue()) {
            // For example, with "04:30" left and hour 4 chosen, the minute wheel offers 00, 15 and
            // 30.
            setMinutePickerValue(maxHoursArray[1]);
            minutePicker.setValue(1);
            setMinutePicker(1);
        } else {
            minutePicker.setMaxValue(4);
            minutePicker.setMinValue(1);
        }
    }

    /**
     * Sets both wheels from the "HH:MM" text in edtHours, so "03:15" gives hour 3 and minute value
     * 2. The text must split into two numeric parts, or parseInt throws.
     */
    private void setCurrentHoursToNumberPicker() {
        String currentTime = edtHours.getText().toString();
        String[] timeArray = currentTime.split(":");
        hourPicker.setValue(Integer.parseInt(timeArray[0]));
        // Uses the same locking rule as setHourPickerValue, leaving only 00 when the hour is 12 or
        // no time is left.
        if (Integer.parseInt(timeArray[0]) == 12 || maxHours.equals("00:00")) {
            minutePicker.setMaxValue(1);
            minutePicker.setMinValue(1);
        } else {
            setHourPickerValue(Integer.parseInt(timeArray[0]));
            // Minutes other than 00, 15 and 30 map to value 4, which shows 45.
            if (timeArray[1].equals("00")) {
                minutePicker.setValue(1);
            } else if (timeArray[1].equals("15")) {
                minutePicker.setValue(2);
            } else if (timeArray[1].equals("30")) {
                minutePicker.setValue(3);
            } else {
                minutePicker.setValue(4);
            }
        }
        // Keeps minutePick in step with the wheel even when the user never touches it.
        setMinutePicker(minutePicker.getValue());
    }

    /**
     * Sums the hours the other tasks hold on the selected day and sets the wheels to 12:00 minus
     * that sum. When editing, the edited entry is left out so its own old hours do not count
     * against it.
     */
    private void setMaxHourSelection() {
        int totalAlloted = 0;
        if (master.getOperationType().equals("EDIT")) {
            for (int i = 0; i < masterList.size(); i++) {
                ArrayList<RecordListModel> recordListModels = masterList.get(i).getRecordListModel();
                for (int j = 0; j < recordListModels.size(); j++) {
                    if (recordListModels.get(j).getDay().equals(day)) {

                        // Entries with the edited entry's id are skipped.
                        if (!masterList.get(i).getId().equals(master.getId())) {
                            String alloted = recordListModels.get(j).getWorkingHours();
                            totalAlloted = totalAlloted + CommonFunctions.convertHoursToSec(alloted);
                        }
                    }
                }
            }
        } else {
            // In ADD mode every entry in masterList counts toward the day's total.
            for (int i = 0; i < masterList.size(); i++) {
                ArrayList<RecordListModel> recordListModels = masterList.get(i).getRecordListModel();
                for (int j = 0; j < recordListModels.size(); j++) {
                    if (recordListModels.get(j).getDay().equals(day)) {
                        String alloted = recordListModels.get(j).getWorkingHours();
                        totalAlloted = totalAlloted + CommonFunctions.convertHoursToSec(alloted);
                    }
                }
            }
        }
        String max = "12:00";
        int maxTotal = CommonFunctions.convertHoursToSec(max);
        int diff = maxTotal - totalAlloted;
        // For example, 05:15 already allotted leaves 06:45, so the hour wheel stops at 6.
        maxHours = CommonFunctions.convertSecToHours(diff);
        maxHoursArray = maxHours.split(":");
        hourPicker.setMaxValue(maxHoursArray[0].equals("00") ? 0 : Integer.parseInt(maxHoursArray[0]));
        hourPicker.setMinValue(0);
        // Sets the minute range as if the highest hour were chosen; setCurrentHoursToNumberPicker
        // then sets it again for the hour actually shown.
        setHourPickerValue(Integer.parseInt(maxHoursArray[0]));
    }

    /**
     * Caps the minute wheel at the remaining minutes, so "15" allows 00 and 15. A string other
     * than 00, 15 and 30 leaves all four quarters open.
     */
    private void setMinutePickerValue(String minute) {
        minutePicker.setMinValue(1);
        if (minute.equals("00")) {
            minutePicker.setMaxValue(1);
        } else if (minute.equals("15")) {
            minutePicker.setMaxValue(2);
        } else if (minute.equals("30")) {
            minutePicker.setMaxValue(3);
        } else {
            minutePicker.setMaxValue(4);
        }
    }

    /**
     * EDIT-mode setup: copies the passed entry's ids and names into masterModel, then takes its
     * tags and per-day hours from the masterList entry with the same id.
     */
    private void setDataForSpinner() {
        tagSearchList = new ArrayList<>();
        masterModel.setClientId(master.getClientId());
        masterModel.setProjectId(master.getProjectId());
        masterModel.setTaskId(master.getTaskId());
        masterModel.setClientName(master.getClientName());
        masterModel.setProjectName(master.getProjectName());
        masterModel.setTaskName(master.getTaskName());
        tagListOfSelectedTimeSheet = new ArrayList<>();
        Boolean isFromTimsheetList = false;
        for (int i = 0; i < masterList.size(); i++) {
            if (masterList.get(i).getId().equals(master.getId())) {
                tagListOfSelectedTimeSheet = masterList.get(i).getTagIds();
                break;
            }
        }
        // Every tag of the entry goes into tagIds and into tagSearchList marked as selected.
        for (int i = 0; i < tagListOfSelectedTimeSheet.size(); i++) {
            tagIds.add(tagListOfSelectedTimeSheet.get(i).getId());
            tagSearchList.add(new SearchResultsModel(tagListOfSelectedTimeSheet.get(i).getId(), tagListOfSelectedTimeSheet.get(i).getTagName(), true));
            // Runs inside the loop, so the icon changes only when the entry has at least one tag.
            if (tagIds.size() > 0) {
                imgTag.setImageResource(R.drawable.tagged);
            } else {
                imgTag.setImageResource(R.drawable.tag);
            }
        }
        ArrayList<RecordListModel> tmpList = new ArrayList<>();
        for (int j = 0; j < masterList.size(); j++) {
            if (masterList.get(j).getId().equals(master.getId())) {
                tmpList = masterList.get(j).getRecordListModel();
                break;
            }
        }
        // Copies hours by matching day names, so days absent from the stored entry keep their
        // starting value.
        for (int k = 0; k < masterModel.getRecordListModel().size(); k++) {
            for (int i = 0; i < tmpList.size(); i++) {
                if (masterModel.getRecordListModel().get(k).getDay().equals(tmpList.get(i).getDay())) {
                    masterModel.getRecordListModel().get(k).setWorkingHours(tmpList.get(i).getWorkingHours());
                }
            }
        }
        // The lookup lists may still be empty because the loads are asynchronous; parseTasks calls
        // loadSpinnerData again once all three have loaded.
        loadSpinnerData();
        // parseTags lists the project's tags with this entry's ones pre-selected.
        getTagsUnderProject();
        // isFromTimsheetList is false, so client, project and task cannot be changed while
        // editing.
        edtClient.setEnable(isFromTimsheetList);
        edtProject.setEnable(isFromTimsheetList);
        edtTask.setEnable(isFromTimsheetList);
    }

    /**
     * ADD-mode setup: asks for the user's last timesheet so its client and project can seed
     * masterModel. A failed request is only logged.
     */
    private void setDataFromPreviousTimeSheet() {
        Log.d("params", AppConfig.FETCH_LAST_TIME_SHEET_URL + "userId=" + sessionManager.getUserId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, AppConfig.FETCH_LAST_TIME_SHEET_URL + "userId=" + sessionManager.getUserId(), null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Any exception while parsing the response is swallowed.
                    parseLastTimeSheet(response);
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
                Log.d("PANDA", error.toString());
            }
        });
        // Sets a 250000 ms timeout with Volley's default retry count and backoff; the other
        // requests here use the same policy.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(250000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Shows the name for each id that masterModel holds by finding the id in the loaded lists; an
     * empty id or one with no match leaves the field unchanged.
     */
    private void loadSpinnerData() {
        if (!masterModel.getClientId().isEmpty()) {
            for (int i = 0; i < clientModelArrayList.size(); i++) {
                if (masterModel.getClientId().equals(clientModelArrayList.get(i).getId())) {
                    edtClient.setText(clientModelArrayList.get(i).getClientName());
                    break;
                }
            }
        }
        if (!masterModel.getProjectId().isEmpty()) {
            for (int i = 0; i < projectModelArrayList.size(); i++) {
                if (masterModel.getProjectId().equals(projectModelArrayList.get(i).getId())) {
                    edtProject.setText(projectModelArrayList.get(i).getProjectName());
                    break;
                }
            }
        }
        if (!masterModel.getTaskId().isEmpty()) {
            for (int i = 0; i < taskModelArrayList.size(); i++) {
                if (masterModel.getTaskId().equals(taskModelArrayList.get(i).getId())) {
                    edtTask.setText(taskModelArrayList.get(i).getTaskName());
                    break;
                }
            }
        }
    }

    /**
     * Reads ClientId and then ProjectId. If ClientId is missing, the exception skips both and
     * clientId stays null.
     */
    private void parseLastTimeSheet(JSONObject jsonObject) {
        String clientId = null;
        if (jsonObject != null) {
            try {
                clientId = jsonObject.getString("ClientId");
                masterModel.setClientId(clientId);
                masterModel.setProjectId(jsonObject.getString("ProjectId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Unlike EDIT mode, the search fields stay editable here.
        edtClient.setEnable(true);
        edtProject.setEnable(true);
        edtTask.setEnable(true);
        // projectSearchList is built from the projects loaded so far, and again by parseProjects
        // once they arrive. With a null clientId no project matches and the list ends up empty.
        getProjectsUnderSelectedClient(clientId);
        // Loads the tags of the project taken from the last timesheet.
        getTagsUnderProject();
    }

    /**
     * Shows the selected day's hours of this task in edtHours. If no record matches, the previous
     * text stays.
     */
    private void setWorkingHours(String day) {
        for (int i = 0; i < masterModel.getRecordListModel().size(); i++) {
            if (masterModel.getRecordListModel().get(i).getDay().equals(day)) {
                edtHours.setText(masterModel.getRecordListModel().get(i).getWorkingHours());
                // Keeps this task's hours for the selected day as they were at selection time.
                currentDayHours = CommonFunctions.convertHoursToSec(masterModel.getRecordListModel().get(i).getWorkingHours());
                break;
            }
        }
    }

    /**
     * Uses the first and fifth week days as the start and end of the header.
     */
    public void setDatesAndYear() {
        txtStartDate.setText(weekDayModelArrayList.get(0).getDay());
        txtStartMonth.setText(weekDayModelArrayList.get(0).getMonth());
        txtEndDate.setText(weekDayModelArrayList.get(4).getDay());
        txtEndMonth.setText(weekDayModelArrayList.get(4).getMonth());
        txtWeek.setText("(Week " + weekDayModelArrayList.get(0).getWeek() + ")");
        txtYear.setText(weekDayModelArrayList.get(0).getYear());
    }

    /**
     * Re-formats the first and fifth days from MM/dd/yyyy into the timestamp form the save request
     * sends, with a zero time of day. A ParseException leaves the remaining values as they were.
     */
    private void getStartAndEndDates() {
        SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat fmt1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date date = null;
        try {
            date = fmt.parse(weekDayModelArrayList.get(0).getDate());
            startDate = fmt1.format(date);
            date = fmt.parse(weekDayModelArrayList.get(4).getDate());
            endDate = fmt1.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the day pager from masterList and the week days, gives each of the five tabs its
     * custom view, then opens currentPosition and syncs day and edtHours to it.
     */
    private void setTasksList() {
        weekListAdapter = new WeekListAdapter(fragman, traceId, master.getId(), getApplicationContext(), masterList, null, null, null, weekDayModelArrayList, "ADDTASK", weekCount, false);
        viewPager.setAdapter(weekListAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Assumes the adapter produced exactly five tabs, one per week day.
        for (int i = 0; i < 5; i++) {
            tabLayout.getTabAt(i).setCustomView(weekListAdapter.setTabView(i, master.getOperationType(), true));
        }
        viewPager.setCurrentItem(currentPosition);
        getCurrentSelectedDay(currentPosition);
    }

    /**
     * First step of the save chain. It writes one object per masterModel record with WrkHrs, Date
     * and Day, then hands off to the tags step.
     */
    public void createRecorListJsonArray() {
        JSONObject tmpObj;
        recordListJsonArray = new JSONArray();
        for (int i = 0; i < masterModel.getRecordListModel().size(); i++) {
            tmpObj = new JSONObject();
            try {
                tmpObj.put("WrkHrs", masterModel.getRecordListModel().get(i).getWorkingHours());
                tmpObj.put("Date", masterModel.getRecordListModel().get(i).getDate());
                tmpObj.put("Day", masterModel.getRecordListModel().get(i).getDay());
            } catch (Exception e) {
                Log.d("TAG_NAME", e.getMessage());
            }
            recordListJsonArray.put(tmpObj);
        }
        createTagIdListArray();
    }

    /**
     * Copies tagIds into a JSON array, then continues to the timesheet step.
     */
    private void createTagIdListArray() {
        tagIdListArray = new JSONArray();
        for (int i = 0; i < tagIds.size(); i++) {
            tagIdListArray.put(tagIds.get(i));
        }
        createTimeSheetListArray();
    }

    /**
     * Wraps all fields into one timesheet object inside timeSheetListArray, then posts it. Only
     * EDIT sends the existing id; any other mode sends an empty Id.
     */
    public void createTimeSheetListArray() {
        timeSheetListArray = new JSONArray();
        JSONObject requestObject = new JSONObject();
        try {
            if (master.getOperationType().equals("EDIT")) {
                requestObject.put("Id", master.getId());
            } else {
                requestObject.put("Id", "");
            }
            requestObject.put("ClientId", masterModel.getClientId());
            requestObject.put("ProjectId", masterModel.getProjectId());
            requestObject.put("UserId", sessionManager.getUserId());
            requestObject.put("TaskId", masterModel.getTaskId());
            requestObject.put("TaskName", masterModel.getTaskName());
            requestObject.put("StartDate", startDate);
            requestObject.put("EndDate", endDate);
            requestObject.put("RecordList", recordListJsonArray);
            requestObject.put("Tags", tagIdListArray);
            requestObject.put("Device", "Android");
            requestObject.put("ProjectName", masterModel.getProjectName());
            requestObject.put("ClientName", masterModel.getClientName());
            timeSheetListArray.put(requestObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        saveTimeSheet();
    }

    /**
     * Posts the timesheet list with the user id as a raw JSON body; the overrides set the content
     * type and turn params into bytes using the platform's default charset.
     */
    private void saveTimeSheet() {

        final JSONObject params = new JSONObject();

        try {
            params.put("TimesheetList", timeSheetListArray);
            params.put("UserId", sessionManager.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("params", params.toString());
        final StringRequest postRequest = new StringRequest(Request.Method.POST, AppConfig.ADD_TIME_SHEET_URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The screen closes only on success. On error it stays open and says so.
                        Toast.makeText(getApplicationContext(), "Task Saved Successfully", Toast.LENGTH_LONG).show();
                        finish();
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Task could not be saved", Toast.LENGTH_LONG).show();
                    }
                }) {

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return params.toString().getBytes();
            }
        };
        // The 250000 ms timeout means a slow server keeps the screen waiting before the error
        // toast appears.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(250000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    /**
     * Checks client, project and task in that order and stops at the first empty one. In ADD mode
     * it also rejects a client, project and task combination already in masterList, and it
     * requires at least one day with hours other than "00:00".
     */
    private boolean validateFields() {
        if (edtClient.getText().isEmpty()) {
            edtClient.setError(getString(R.string.validate_client));
            return false;
        } else if (edtProject.getText().isEmpty()) {
            edtProject.setError(getString(R.string.validate_project));
            return false;
        } else if (edtTask.getText().isEmpty()) {
            edtTask.setError(getString(R.string.validate_task));
            return false;
        } else if (master.getOperationType().equals("ADD")) {
            for (int i = 0; i < masterList.size(); i++) {
                if (masterList.get(i).getClientId().equals(masterModel.getClientId()) && masterList.get(i).getProjectId().equals(masterModel.getProjectId()) && masterList.get(i).getTaskId().equals(masterModel.getTaskId())) {
                    Toast.makeText(getApplicationContext(), "Task already exists.Please select a new task", Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }
        // For example, five records that are all "00:00" leave this false, and the user is asked
        // to select hours.
        checkNonZeroHours = false;
        for (int p = 0; p < masterModel.getRecordListModel().size(); p++) {
            if (!masterModel.getRecordListModel().get(p).getWorkingHours().equals("00:00")) {
                checkNonZeroHours = true;
            }
        }
        if (!checkNonZeroHours) {
            Toast.makeText(getApplicationContext(), "Please select hours", Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatcher threads along with the screen.
        super.onDestroy();
        requestQueue.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes the screen without saving.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Totals the hours of all masterModel records through CommonFunctions.getTotalHours.
     */
    private void setTaskWeekHours() {
        String weekHours = CommonFunctions.getTotalHours(masterModel.getRecordListModel());
        txtWeekHours.setText(weekHours);
    }

    /**
     * Fetches the tags of masterModel's current project; parseTags rebuilds tagSearchList from the
     * answer. A failure shows the error message.
     */
    public void getTagsUnderProject() {
        Log.d("params", AppConfig.FETCH_TAGS_URL + "ProjectId=" + masterModel.getProjectId());
        JsonArrayRequest req = new JsonArrayRequest(AppConfig.FETCH_TAGS_URL + "ProjectId=" + masterModel.getProjectId(),
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        parseTags(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("tag", "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        req.setRetryPolicy(new DefaultRetryPolicy(250000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(req);
    }

    /**
     * Rebuilds tagSearchList from the answer, marking a tag as selected when its Id appears in
     * tagListOfSelectedTimeSheet. tagIds is not changed here.
     */
    public void parseTags(JSONArray jsonArray) {
        JSONObject jsonObject;
        try {
            tagSearchList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                tagModel = new TagModel(CommonFunctions.getPropertyValue(jsonObject, "Id"), CommonFunctions.getPropertyValue(jsonObject, "projectId"), CommonFunctions.getPropertyValue(jsonObject, "TagName"), CommonFunctions.getPropertyValue(jsonObject, "UserId"));
                boolean isSelected = false;
                // The break on a match and the reset on a miss together leave isSelected true
                // exactly when some id matches.
                for (int j = 0; j < tagListOfSelectedTimeSheet.size(); j++) {
                    if (CommonFunctions.getPropertyValue(jsonObject, "Id").equals(tagListOfSelectedTimeSheet.get(j).getId())) {
                        isSelected = true;
                        break;
                    } else {
                        isSelected = false;
                    }
                }
                tagSearchList.add(new SearchResultsModel(CommonFunctions.getPropertyValue(jsonObject, "Id"), CommonFunctions.getPropertyValue(jsonObject, "TagName"), isSelected));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks each tag as selected when its id is in the returned selection and as unselected
     * otherwise, then appends the selected ids to tagIds, which the caller has just cleared.
     */
    private void setSelectedTags() {
        // An empty selection unselects every tag and adds no ids.
        if (searchResultsModels.size() == 0) {
            for (int i = 0; i < tagSearchList.size(); i++) {
                tagSearchList.get(i).setSelected(false);
            }
        } else {
            for (int i = 0; i < tagSearchList.size(); i++) {
                for (int j = 0; j < searchResultsModels.size(); j++) {
                    if (tagSearchList.get(i).getId().equals(searchResultsModels.get(j).getId())) {
                        tagSearchList.get(i).setSelected(true);
                        break;
                    } else {
                        tagSearchList.get(i).setSelected(false);
                    }
                }
            }
            for (int i = 0; i < searchResultsModels.size(); i++) {
                tagIds.add(searchResultsModels.get(i).getId());
            }
        }
    }

    /**
     * Second step of the load chain: fetches the projects for the user, app and trace id. Errors
     * are only logged, which stops the chain before the tasks load.
     */
    public void getAllProjects() {
        Log.d("projects ", AppConfig.FETCH_ALL_PROJECTS_URL + "userId=" + sessionManager.getUserId() + "&appId=" + AppConfig.APP_ID + "&traceId=" + traceId);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, AppConfig.FETCH_ALL_PROJECTS_URL + "userId=" + sessionManager.getUserId() + "&appId=" + AppConfig.APP_ID + "&traceId=" + traceId, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    parseProjects(response);
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
                Log.d("PANDA", error.toString());
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(250000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Replaces projectModelArrayList with the answer's ProjectList. It then continues even on a
     * null or malformed answer.
     */
    public void parseProjects(JSONObject jsonObject) {
        JSONArray jsonArray;
        JSONObject jsonObject1;
        projectModelArrayList = new ArrayList<>();
        if (jsonObject != null) {
            try {
                jsonArray = jsonObject.getJSONArray("ProjectList");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject1 = jsonArray.getJSONObject(i);
                        projectModel = new ProjectModel(CommonFunctions.getPropertyValue(jsonObject1, "Id"), CommonFunctions.getPropertyValue(jsonObject1, "appId"), CommonFunctions.getPropertyValue(jsonObject1, "CreatedBy"), CommonFunctions.getPropertyValue(jsonObject1, "ProjectName"), CommonFunctions.getPropertyValue(jsonObject1, "ClientName"), CommonFunctions.getPropertyValue(jsonObject1, "TeamMembers"), CommonFunctions.getPropertyValue(jsonObject1, "ExpectedStartDate"), CommonFunctions.getPropertyValue(jsonObject1, "ExpectedCompletionDate"), CommonFunctions.getPropertyValue(jsonObject1, "ActualStartDate"), CommonFunctions.getPropertyValue(jsonObject1, "ActualCompletionDate"), CommonFunctions.getPropertyValue(jsonObject1, "DrivePath"), CommonFunctions.getPropertyValue(jsonObject1, "Owner"), CommonFunctions.getPropertyValue(jsonObject1, "Status"), CommonFunctions.getPropertyValue(jsonObject1, "Details"), CommonFunctions.getPropertyValue(jsonObject1, "ProjectFeature"), CommonFunctions.getPropertyValue(jsonObject1, "IsActive"), CommonFunctions.getPropertyValue(jsonObject1, "Duration"), CommonFunctions.getPropertyValue(jsonObject1, "RemainingDuration"));
                        projectModelArrayList.add(projectModel);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The last-timesheet answer may have built the project list before the projects arrived.
        getProjectsUnderSelectedClient(masterModel.getClientId());
        // Starts the task load whatever the project parsing did.
        getAllTasks();
    }

    /**
     * Third step of the load chain: fetches every task and passes the answer to parseTasks. A
     * failure shows the message, and the tabs are not rebuilt.
     */
    public void getAllTasks() {
        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(AppConfig.FETCH_ALL_TASKS_URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                parseTasks(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("tag", "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(250000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Replaces taskModelArrayList and inserts one search entry per task into taskSearchList at the
     * matching index.
     */
    public void parseTasks(JSONArray jsonArray) {
        JSONObject jsonObject;
        taskModelArrayList = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                taskModel = new TaskModel(CommonFunctions.getPropertyValue(jsonObject, "Id"), CommonFunctions.getPropertyValue(jsonObject, "TaskName"), CommonFunctions.getPropertyValue(jsonObject, "Desc"));
                taskModelArrayList.add(taskModel);
            }
            for (int i = 0; i < taskModelArrayList.size(); i++) {
                taskSearchList.add(i, new SearchResultsModel(taskModelArrayList.get(i).getId(), taskModelArrayList.get(i).getTaskName()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // All three lists are loaded by now, so the tabs are rebuilt and the labels can resolve
        // their ids.
        setTasksList();
        loadSpinnerData();
    }

    /**
     * First step of the load chain: fetches the clients for the user, app and trace id. Errors are
     * only logged, so projects and tasks are never requested.
     */
    public void getAllClients() {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, AppConfig.FETCH_ALL_CLIENTS_URL + "userId=" + sessionManager.getUserId() + "&appId=" + AppConfig.APP_ID + "&traceId=" + traceId, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    parseClients(response);
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
                Log.d("PANDA", error.toString());
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(250000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Replaces clientModelArrayList with the answer's ClientList and inserts a search entry for
     * each client into clientSearchList.
     */
    public void parseClients(JSONObject response) {
        JSONArray jsonArray;
        JSONObject jsonObject;
        clientModelArrayList = new ArrayList<>();
        if (response != null) {
            try {
                jsonArray = response.getJSONArray("ClientList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    clientModel = new ClientModel(CommonFunctions.getPropertyValue(jsonObject, "Id"), CommonFunctions.getPropertyValue(jsonObject, "appId"), CommonFunctions.getPropertyValue(jsonObject, "ClientName"), CommonFunctions.getPropertyValue(jsonObject, "Location"), CommonFunctions.getPropertyValue(jsonObject, "Description"), CommonFunctions.getPropertyValue(jsonObject, "Phone"), CommonFunctions.getPropertyValue(jsonObject, "IsActive"), CommonFunctions.getPropertyValue(jsonObject, "Address"), CommonFunctions.getPropertyValue(jsonObject, "ContactPerson"), CommonFunctions.getPropertyValue(jsonObject, "CurrencyType"), CommonFunctions.getPropertyValue(jsonObject, "DefaultCost"));
                    clientModelArrayList.add(clientModel);
                }
                for (int i = 0; i < clientModelArrayList.size(); i++) {
                    clientSearchList.add(i, new SearchResultsModel(clientModelArrayList.get(i).getId(), clientModelArrayList.get(i).getClientName()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs after the try, so the project load starts even when the answer is null or
        // malformed.
        getAllProjects();
    }
}
