/*
 * Shows the signed-in user's timesheet one week at a time, offset from the current week by
 * weekCount, with one pager page per day and a header of the week's dates. Loading runs as a chain
 * of Volley requests on one shared queue: the week's records, then all clients, then all projects,
 * then all tasks. Each parse method starts the next request, and the last one rebuilds the pager
 * adapter from the four lists kept in fields. The chain starts in onCreate, in every onResume, on
 * each week arrow tap and through getTaskList; the progress dialog shown at its start is hidden by
 * the final rebuild or by an error handler. A daily checkbox switches between a locked pager and
 * swipeable day tabs, and the profile picture is fetched separately.
 */
package oblelin.intranetandroid;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import helper.AppConfig;
import helper.CommonFunctions;
import helper.CustomViewPager;
import helper.SessionManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeSheetActivity extends AppCompatActivity {
    TabLayout tabLayout;
    CustomViewPager viewPager;
    /**
     * Week offset from the current week: 0 is this week and -1 the one before. The arrows change
     * it by one, and the right arrow is hidden at 0, so it never goes above 0.
     */
    int weekCount = 0;
    ArrayList<WeekDayModel> weekDayModelArrayList;
    FloatingActionButton fab;
    ProjectModel projectModel;
    ClientModel clientModel;
    TaskModel taskModel;
    ArrayList<MasterModel> masterList;
    /**
     * Random UUID made once per activity instance. It is sent as traceId with the client and
     * project requests and is handed to the add screen and to the pager adapter.
     */
    String traceId;
    ImageView imgProfile, imgLeftArrow, imgRightArrow;
    private FragmentManager fragman;
    // Progress Dialog
    private ProgressDialog progressDialog;
    ArrayList<TaskModel> taskModelArrayList;
    ArrayList<ClientModel> clientModelArrayList;
    ArrayList<ProjectModel> projectModelArrayList;
    /**
     * Index of the selected day page, set by the page change listener. setTasksList restores it
     * after each rebuild and the add button passes it on, so the user stays on the same day.
     */
    int currentPosition;
    TextView txtStartDate, txtEndDate, txtStartMonth, txtEndMonth, txtWeek, txtYear, txtTotalHours;
    MasterModel masterModel;
    /**
     * tagIds and recordListModel are replaced by new lists for every record in jsonParsing, so
     * each MasterModel keeps its own lists even though these fields are reused.
     */
    ArrayList<TagModel> tagIds;
    ArrayList<RecordListModel> recordListModel;
    ArrayList<WeekDayModel> days;
    CheckBox chkDaily;
    SessionManager sessionManager;
    LinearLayout linDaily;
    CommonFunctions commonFunctions;
    Calendar cal;
    WeekListAdapter weekListAdapter;
    // One queue for every request of this screen, stopped when the screen is destroyed.
    RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_sheet_activity);
        days = new ArrayList<>();
        commonFunctions = new CommonFunctions(getApplicationContext());
        sessionManager = new SessionManager(getApplicationContext());
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        weekDayModelArrayList = new ArrayList<>();
        // Empty until the first week response. A restored daily checkbox rebuilds the pages
        // before that.
        masterList = new ArrayList<>();
        progressDialog = new ProgressDialog(TimeSheetActivity.this);
        traceId = UUID.randomUUID().toString();
        fragman = getSupportFragmentManager();
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        fab = (FloatingActionButton) findViewById(R.id.btnAddTask);
        imgProfile = (ImageView) findViewById(R.id.imgProfile);
        txtStartDate = (TextView) findViewById(R.id.txtStartDate);
        txtEndDate = (TextView) findViewById(R.id.txtEndDate);
        txtStartMonth = (TextView) findViewById(R.id.txtStartMonth);
        txtEndMonth = (TextView) findViewById(R.id.txtEndMonth);
        txtWeek = (TextView) findViewById(R.id.txtWeek);
        txtYear = (TextView) findViewById(R.id.txtYear);
        imgRightArrow = (ImageView) findViewById(R.id.imgRightArrow);
        imgLeftArrow = (ImageView) findViewById(R.id.imgLeftArrow);
        linDaily = (LinearLayout) findViewById(R.id.linDaily);
        // The profile picture request runs on its own, outside the week load chain.
        fetchProfilePic();


        /********* Setting Week Dates ****/
        restrictFutureDateSelection();
        // The header must be filled for week 0 before getCurrentWeekTaskList runs, because that
        // method reads the same list for its start and end dates.
        weekDayModelArrayList = commonFunctions.getWeekDays(weekCount);
        setDatesAndYear();



        // Paging starts off, matching the unchecked state handled below; only checking the daily
        // box turns swiping on.
        viewPager.setPagingEnabled(false);


        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TimeSheetActivity.this, AddTaskActivity.class);
                // A blank record with every text field empty, new empty record and tag lists, and
                // operation type ADD.
                MasterModel masterModel = new MasterModel("", "", "", "", "", "",
                        "", "", "", "", "", "", "",
                        "", new ArrayList<RecordListModel>(), new ArrayList<TagModel>());
                masterModel.setOperationType("ADD");
                // Sends masterList as left by the last finished week response. jsonParsing fills
                // it completely on the main thread, so it is never half built when tapped.
                intent.putExtra("TaskList", masterList);
                intent.putExtra("TraceId", traceId);
                intent.putExtra("WeekCount", weekCount);

                intent.putExtra("MasterModel", masterModel);
                intent.putExtra("Position", currentPosition);
                startActivity(intent);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // Remembered so that rebuilds and the add button keep this day.
                currentPosition = position;

                // Highlights the newly selected tab; onTabUnselected below restores the dim
                // colours. This relies on the custom tab views that setTasksList sets on the five
                // tabs.
                View v = tabLayout.getTabAt(position).getCustomView();
                TextView txtDate = (TextView) v.findViewById(R.id.txtDate);
                TextView txtDay = (TextView) v.findViewById(R.id.txtDay);
                TextView txtHours = (TextView) v.findViewById(R.id.txtHours);
                txtDate.setTextColor(getResources().getColor(R.color.tab_color));
                txtDay.setTextColor(getResources().getColor(R.color.tab_color));
                txtHours.setTextColor(getResources().getColor(R.color.tab_color));
            }
        });

        chkDaily = (CheckBox) findViewById(R.id.chkDaily);
        chkDaily.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override   
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means daily mode, with day tabs shown and swiping on; unchecked hides
                // the tabs and locks the pager. Calling setChecked with the value it already has
                // does not fire this listener again.
                if (isChecked) {
                    tabLayout.setVisibility(View.VISIBLE);
                    viewPager.setPagingEnabled(true);
                    chkDaily.setChecked(true);
                } else {
                    tabLayout.setVisibility(View.GONE);
                    viewPager.setPagingEnabled(false);
                    chkDaily.setChecked(false);
                }
                // Either way the adapter is rebuilt, since WeekListAdapter gets isChecked only
                // when it is constructed. The rebuild reuses the lists already loaded and makes no
                // network call.
                showDialog();
                setTasksList();
            }
        });

        linDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row flips the checkbox. That state change also runs the checkbox
                // listener above, which shows the dialog and rebuilds the pages as well.
                if (chkDaily.isChecked()) {
                    tabLayout.setVisibility(View.GONE);
                    viewPager.setPagingEnabled(false);
                    chkDaily.setChecked(false);

                } else {
                    tabLayout.setVisibility(View.VISIBLE);
                    viewPager.setPagingEnabled(true);
                    chkDaily.setChecked(true);
                }
                showDialog();
                setTasksList();
            }
        });


        imgLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves one week back. The header updates at once, and the tasks for the new range
                // arrive later through the request chain.
                weekCount = weekCount - 1;

                weekDayModelArrayList = commonFunctions.getWeekDays(weekCount);

                setDatesAndYear();
                getCurrentWeekTaskList();
                // Checked again after every change, so the right arrow reappears once the user
                // leaves week 0.
                restrictFutureDateSelection();


            }
        });

        imgRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reachable only while weekCount is below 0, because the arrow is hidden at 0. For
                // example, from -1 this returns to 0, and the check below hides the arrow again.
                weekCount = weekCount + 1;

                weekDayModelArrayList = commonFunctions.getWeekDays(weekCount);

                setDatesAndYear();
                getCurrentWeekTaskList();
                restrictFutureDateSelection();


            }
        });

        // The empty onTabSelected overrides the superclass method that moves the pager, so this
        // listener itself never changes the page; highlighting is left to onPageSelected.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Restores the dim look. The hours text stays green when it is not "00:00",
                // marking days with logged time.
                View v = tab.getCustomView();
                TextView txtDate = (TextView) v.findViewById(R.id.txtDate);
                TextView txtDay = (TextView) v.findViewById(R.id.txtDay);
                TextView txtHours = (TextView) v.findViewById(R.id.txtHours);
                txtDate.setTextColor(getResources().getColor(R.color.light_color_text));
                txtDay.setTextColor(getResources().getColor(R.color.light_color_text));
                if (!txtHours.getText().equals("00:00")) {
                    txtHours.setTextColor(getResources().getColor(R.color.green));
                } else {
                    txtHours.setTextColor(getResources().getColor(R.color.light_color_text));

                }

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The first load starts here, and onResume, which follows onCreate, starts another, so a
        // fresh screen runs the chain twice.
        getCurrentWeekTaskList();
    }

    /******* Restrict Future Date Selection *****/
    private void restrictFutureDateSelection()
    {
        // Week 0 is the current week, and hiding the right arrow stops navigation into future
        // weeks. INVISIBLE keeps the arrow's space, so the header does not shift.
        if (weekCount == 0)
        {
            imgRightArrow.setVisibility(View.INVISIBLE);
        }else{
            imgRightArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.logout_menu, menu);
        MenuItem item = menu.findItem(R.id.action_logout);
        item.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_logout) {
            // Clears the stored user id and login flag before opening the login screen; finish
            // removes this screen so that back does not return to it.
            sessionManager.setUserId("");
            sessionManager.setLogin(false);
            startActivity(new Intent(TimeSheetActivity.this, LoginActivity.class));
            finish();
        }

        // Every item, logout included, still goes on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    public void setDatesAndYear() {
        // Uses entries 0 and 4, the first and fifth days, so getWeekDays must return at least five
        // entries. Week number and year come from the first day only.
        txtStartDate.setText(weekDayModelArrayList.get(0).getDay());
        txtStartMonth.setText(weekDayModelArrayList.get(0).getMonth());
        txtEndDate.setText(weekDayModelArrayList.get(4).getDay());
        txtEndMonth.setText(weekDayModelArrayList.get(4).getMonth());
        txtWeek.setText("(Week " + weekDayModelArrayList.get(0).getWeek() + ")");
        txtYear.setText(weekDayModelArrayList.get(0).getYear());


    }

    public void fetchProfilePic() {
        // A GET with the user id as a query parameter and no request body.
        JsonObjectRequest jsonObjectRequest
                = new JsonObjectRequest(Request.Method.GET, AppConfig.FETCH_PROFILE_PIC_URL + "userId=" + sessionManager.getUserId(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Any exception while parsing is caught and dropped, leaving the current
                        // image in place.
                        try {
                            parseProfilePic(jsonObject);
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
        // The initial timeout is 25 * 10000 = 250000 ms, about four minutes, with Volley's default
        // retry count and backoff. Every request on this screen uses the same policy.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                25 * 10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);

    }

    private void parseProfilePic(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                // Expects a ProfilePictureDetails object holding base64 text in ImageData. A
                // missing key throws JSONException, and nothing changes.
                JSONObject profileObj = jsonObject.getJSONObject("ProfilePictureDetails");
                String imageString = profileObj.getString("ImageData");
                byte[] decodedString = Base64.decode(imageString, Base64.DEFAULT);
                // decodeByteArray returns null when the bytes are not an image, and the view is
                // then left with no bitmap.
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                imgProfile.setImageBitmap(decodedByte);
                // Stores the base64 text, not the decoded bitmap.
                commonFunctions.setProfileImage(imageString);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    public void getCurrentWeekTaskList() {
        // Shows the blocking dialog. Only setTasksList at the end of the chain or an error handler
        // hides it again.
        showDialog();
        // The range runs from the date of the first entry to the date of the fifth; the same URL
        // is built again for the request below.
        Log.d("get task", AppConfig.FETCH_CURRENT_WEEK_TASKS_URL + "userId=" + sessionManager.getUserId() + "&startDate=" + weekDayModelArrayList.get(0).getDate() + "&EndDate=" + weekDayModelArrayList.get(4).getDate());
        JsonArrayRequest postRequest = new JsonArrayRequest
                (AppConfig.FETCH_CURRENT_WEEK_TASKS_URL + "userId=" + sessionManager.getUserId() + "&startDate=" + weekDayModelArrayList.get(0).getDate() + "&EndDate=" + weekDayModelArrayList.get(4).getDate(), new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // On success the chain continues in jsonParsing. An error stops the chain
                        // with a toast and leaves the previous pages in place.
                        jsonParsing(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("tag", "Error: " + error.getMessage());
                        progressDialog.hide();
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                25 * 10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);

    }

    /**
     * Each array element is one record: tags from TagsNameList, per-day hours from RecordList, and
     * the other fields read by key through CommonFunctions.getPropertyValue.
     */
    public void jsonParsing(JSONArray jsonArray) {

        // Each week response replaces masterList, which the add button passes on as is.
        masterList = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject recordObj = null;
            try {
                // A JSONException in one element drops only that record and hides the dialog. The
                // loop goes on with the next element, and the chain still continues.
                recordObj = (JSONObject) jsonArray.get(i);

                if (recordObj != null) {
                    JSONArray tagArray = recordObj.getJSONArray("TagsNameList");
                    tagIds = new ArrayList<>();
                    int tagCount = 0;
                    while (tagCount < tagArray.length()) {
                        JSONObject tagObj = (JSONObject) tagArray.get(tagCount);
                        TagModel tagModel = new TagModel(CommonFunctions.getPropertyValue(tagObj, "TagsId"), CommonFunctions.getPropertyValue(tagObj, "TagsName"));
                        tagIds.add(tagModel);
                        tagCount++;

                    }

                    JSONArray recordListArr = recordObj.getJSONArray("RecordList");

                    recordListModel = new ArrayList<>();
                    int recordCount = 0;
                    while (recordCount < recordListArr.length()) {
                        JSONObject dayObj = (JSONObject) recordListArr.get(recordCount);
                        // Days whose WrkHrs reads as the text "null" are left out, so each record
                        // keeps only days that have a value.
                        if (!CommonFunctions.getPropertyValue(dayObj, "WrkHrs").equals("null")) {
                            RecordListModel model = new RecordListModel(CommonFunctions.getPropertyValue(dayObj, "WrkHrs").equals("null") ? "00:00" : CommonFunctions.getPropertyValue(dayObj, "WrkHrs"), CommonFunctions.getPropertyValue(dayObj, "Date"), CommonFunctions.getPropertyValue(dayObj, "Day"));
                            recordListModel.add(model);

                        }
                        recordCount++;
                    }
                    masterModel = new MasterModel(CommonFunctions.getPropertyValue(recordObj, "Id"), CommonFunctions.getPropertyValue(recordObj, "ClientId"), CommonFunctions.getPropertyValue(recordObj, "ProjectId"),
                            CommonFunctions.getPropertyValue(recordObj, "TaskId"), CommonFunctions.getPropertyValue(recordObj, "UserId"), CommonFunctions.getPropertyValue(recordObj, "ClientName"), CommonFunctions.getPropertyValue(recordObj, "ProjectName"), CommonFunctions.getPropertyValue(recordObj, "TaskName"),
                            CommonFunctions.getPropertyValue(recordObj, "StartDate"), CommonFunctions.getPropertyValue(recordObj, "EndDate"), recordListModel, tagIds);

                    masterList.add(masterModel);

                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.hide();
            }


        }

        // Sorted with MasterModel's comparator before any page is built from it.
        Collections.sort(masterList, MasterModel.masterModelComparator);

        // The next link of the chain; it runs even when some records failed to parse.
        getAllClients();

    }


    public void setTasksList() {

        // A new adapter is made each time from the current lists. The client, project and task
        // lists are whatever the last chain left, and they stay null until the first chain reaches
        // them.
        weekListAdapter = new WeekListAdapter(fragman, traceId, "", getApplicationContext(), masterList, clientModelArrayList, projectModelArrayList, taskModelArrayList, weekDayModelArrayList, "TIMESHEET", weekCount, chkDaily.isChecked());
        viewPager.setAdapter(weekListAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Assumes the adapter yields at least five pages, because getTabAt returns null past the
        // last tab.
        for (int i = 0; i < 5; i++) {

            tabLayout.getTabAt(i).setCustomView(weekListAdapter.setTabView(i, "", false));

        }

        // Returns to the day that was selected before the rebuild.
        viewPager.setCurrentItem(currentPosition);
        // This is where the dialog is hidden at the end of each chain and after each checkbox
        // rebuild.
        if (progressDialog.isShowing()) {
            progressDialog.hide();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads whenever the screen comes back, for example from the add screen, so new entries
        // appear.
        getCurrentWeekTaskList();
    }


    public void getAllClients() {

        // Sends APP_ID and this screen's traceId along with the user id.
        JsonObjectRequest jsonObjectRequest
                = new JsonObjectRequest(Request.Method.GET, AppConfig.FETCH_ALL_CLIENTS_URL + "userId=" + sessionManager.getUserId() + "&appId=" + AppConfig.APP_ID + "&traceId=" + traceId, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Exceptions other than JSONException are swallowed here. The chain then
                        // stops, because parseClients starts the next request itself.
                        try {
                            parseClients(jsonObject);
                        } catch (Exception e) {

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
                Log.d("PANDA", error.toString());
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                25 * 10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);

    }

    public void parseClients(JSONObject jsonObject) {

        // A new list each time. A null response leaves it empty, a JSONException keeps the clients
        // read so far, and both cases still go on to projects.
        clientModelArrayList = new ArrayList<>();
        if (jsonObject != null) {
            try {
                JSONArray client = jsonObject.getJSONArray("ClientList");

                for (int j = 0; j < client.length(); j++) {
                    JSONObject jsonobject = client.getJSONObject(j);

                    clientModel = new ClientModel(CommonFunctions.getPropertyValue(jsonobject, "Id"), CommonFunctions.getPropertyValue(jsonobject, "appId"), CommonFunctions.getPropertyValue(jsonobject, "ClientName"), CommonFunctions.getPropertyValue(jsonobject, "Location"),
                            CommonFunctions.getPropertyValue(jsonobject, "Description"),
                            CommonFunctions.getPropertyValue(jsonobject, "Phone"),
                            CommonFunctions.getPropertyValue(jsonobject, "IsActive"),
                            CommonFunctions.getPropertyValue(jsonobject, "Address"),
                            CommonFunctions.getPropertyValue(jsonobject, "ContactPerson"),
                            CommonFunctions.getPropertyValue(jsonobject, "CurrencyType"),
                            CommonFunctions.getPropertyValue(jsonobject, "DefaultCost"));

                    clientModelArrayList.add(clientModel);

                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.hide();
            }

        }

        // The next link: projects.
        getAllProjects();

    }

    public void getAllProjects() {

        Log.d("projects ", AppConfig.FETCH_ALL_PROJECTS_URL + "userId=" + sessionManager.getUserId() + "&appId=" + AppConfig.APP_ID + "&traceId=" + traceId);
        JsonObjectRequest jsonObjectRequest
                = new JsonObjectRequest(Request.Method.GET, AppConfig.FETCH_ALL_PROJECTS_URL + "userId=" + sessionManager.getUserId() + "&appId=" + AppConfig.APP_ID + "&traceId=" + traceId, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // As with clients, exceptions swallowed here end the chain before tasks
                        // are requested.
                        try {
                            parseProjects(jsonObject);
                        } catch (Exception e) {

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
                Log.d("PANDA", error.toString());
                progressDialog.hide();
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                25 * 10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);

    }

    public void parseProjects(JSONObject jsonObject) {

        // Same handling as clients: empty on a null response, partial on a JSONException, and the
        // chain continues either way.
        projectModelArrayList = new ArrayList<>();
        if (jsonObject != null) {
            try {
                JSONArray project = jsonObject.getJSONArray("ProjectList");
                if (project != null) {
                    for (int j = 0; j < project.length(); j++) {
                        JSONObject jsonobject = project.getJSONObject(j);


                        projectModel = new ProjectModel(CommonFunctions.getPropertyValue(jsonobject, "Id"),
                                CommonFunctions.getPropertyValue(jsonobject, "appId"),
                                CommonFunctions.getPropertyValue(jsonobject, "CreatedBy"),
                                CommonFunctions.getPropertyValue(jsonobject, "ProjectName"),
                                CommonFunctions.getPropertyValue(jsonobject, "ClientName"),
                                CommonFunctions.getPropertyValue(jsonobject, "TeamMembers"),
                                CommonFunctions.getPropertyValue(jsonobject, "ExpectedStartDate"),
                                CommonFunctions.getPropertyValue(jsonobject, "ExpectedCompletionDate"),
                                CommonFunctions.getPropertyValue(jsonobject, "ActualStartDate"),
                                CommonFunctions.getPropertyValue(jsonobject, "ActualCompletionDate"), CommonFunctions.getPropertyValue(jsonobject, "DrivePath"),
                                CommonFunctions.getPropertyValue(jsonobject, "Owner"),
                                CommonFunctions.getPropertyValue(jsonobject, "Status"),
                                CommonFunctions.getPropertyValue(jsonobject, "Details"), CommonFunctions.getPropertyValue(jsonobject, "ProjectFeature"), CommonFunctions.getPropertyValue(jsonobject, "IsActive"), CommonFunctions.getPropertyValue(jsonobject, "Duration"), CommonFunctions.getPropertyValue(jsonobject, "RemainingDuration"));
                        projectModelArrayList.add(projectModel);

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.hide();
            }

        }

        // The next link: tasks.
        getAllTasks();

    }

    public void getAllTasks() {
        JsonArrayRequest postRequest = new JsonArrayRequest
                (AppConfig.FETCH_ALL_TASKS_URL, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Parses the tasks, which ends the chain with a rebuild.
                        parseTasks(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.hide();
                        VolleyLog.d("tag", "Error: " + error.getMessage());
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                25 * 10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    public void parseTasks(JSONArray task) {
        // A new list each time; a JSONException keeps the tasks read so far and still leads to the
        // rebuild.
        taskModelArrayList = new ArrayList<>();

        try {

            for (int j = 0; j < task.length(); j++) {
                JSONObject jsonobject = task.getJSONObject(j);

                taskModel = new TaskModel(CommonFunctions.getPropertyValue(jsonobject, "Id"),
                        CommonFunctions.getPropertyValue(jsonobject, "TaskName"), CommonFunctions.getPropertyValue(jsonobject, "Desc"));

                taskModelArrayList.add(taskModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.hide();
        }

        // The last step builds the pages from all four lists.
        setTasksList();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity directly.
        finish();
    }

    public void getTaskList() {
        // Public entry that reruns the whole chain: week records, clients, projects, tasks, then
        // the rebuild.
        getCurrentWeekTaskList();
    }

    public void showDialog() {
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        // Not cancellable, so back cannot dismiss it while the chain runs; setTasksList or an
        // error handler hides it.
        progressDialog.setCancelable(false);

    }

}
