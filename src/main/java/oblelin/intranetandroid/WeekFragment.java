/*
 * Shows one weekday page of the timesheet pager. It takes the full task list given to newInstance
 * and turns it into rows, either for the page's day or as whole-week totals per task, then sums
 * those rows into a footer. onCreateView must build the rows through getTaskList before it reads
 * taskList for the empty state and the total. A tap opens the edit screen with the tapped row and
 * the full list. A long press asks for confirmation, sends a DELETE request, and on success calls
 * the hosting TimeSheetActivity's getTaskList.
 */
package oblelin.intranetandroid;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import helper.AppConfig;
import helper.CommonFunctions;

import java.util.ArrayList;

public class WeekFragment extends Fragment
{
    /**
     * Set only by newInstance, so it is null on a page the system recreates, and the row adapter
     * inflates its rows through it.
     */
    Context mContext = null;
    /**
     * masterModelList is the unfiltered list shared with the pager, while taskList holds the rows
     * built from it for this page.
     */
    ArrayList<MasterModel> masterModelList,taskList;
    ArrayList<ClientModel> clientArrayList;
    ArrayList<ProjectModel> projectArrayList;
    ArrayList<TaskModel> taskArrayList;
    TaskListAdapter taskListAdapter;
    /**
     * Scratch reference shared by getTaskList and both click handlers, holding either the last row
     * built or the last row tapped.
     */
    MasterModel masterModel;
    ListView lstTaskList;
    /**
     * Passed through to the edit screen along with pos, which is this page's index among the five
     * weekday pages.
     */
    int weekCount;
    int pos;
    TextView txtTotalHours,txtHoursLabel;
    /**
     * True gives one row per record for currentDay, and false gives one row per task with its week
     * total.
     */
    boolean isDaily = false;
    /**
     * Day key such as "mon", set by the pager from the page position and compared with each
     * record's day.
     */
    String currentDay;
    String traceId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.week_fragment, container, false);
        lstTaskList = (ListView) rootView.findViewById(R.id.lstTaskList);

        // The footer is inflated with no parent, and its total row is hidden when the page has no
        // tasks.
        View view = inflater.inflate(R.layout.total_hours_footer_view, null);
        LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.linTotalHours);
        txtTotalHours = (TextView)view.findViewById(R.id.txtTotalHours);
        txtHoursLabel = (TextView)view.findViewById(R.id.txtHoursLabel);
        // Added before getTaskList sets the adapter, which older ListView versions require. The
        // false flag makes the footer unselectable, so clicks come only from task rows.
        lstTaskList.addFooterView(view, null, false);

        // Must run before the empty check and the total below, since both read the taskList it
        // creates.
        getTaskList();

        lstTaskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list wraps its adapter to hold the footer, but getItem on that wrapper still
                // returns the row's MasterModel for task positions.
                masterModel = (MasterModel)parent.getAdapter().getItem(position);
                // Each row is a fresh MasterModel built by getTaskList, so marking it for editing
                // leaves the entry in masterModelList unchanged.
                masterModel.setOperationType("EDIT");
                Intent intent = new Intent(getActivity(), AddTaskActivity.class);
                intent.putExtra("MasterModel",masterModel);
                intent.putExtra("TaskList",masterModelList);
                intent.putExtra("TraceId",traceId);
                // Position carries this page's index in the pager, not the index of the tapped
                // row.
                intent.putExtra("Position",pos);
                intent.putExtra("WeekCount",weekCount);
                startActivity(intent);
            }
        });

        lstTaskList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept in the shared field, so the YES handler deletes whatever task that field
                // holds at the moment YES is tapped.
                masterModel = (MasterModel)parent.getAdapter().getItem(position);

                // Ask for confirmation before deleting
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                builder.setTitle("Delete Task");
                builder.setMessage(R.string.proceedMsg);
                builder.setIcon(android.R.drawable.ic_dialog_alert);

                builder.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Rows in both modes copy their task's master id, so a daily row sends the
                        // same id as that task's weekly row.
                        deleteTask(masterModel.getId());

                    }
                });

                builder.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // display dialog
                builder.show();
                // Returning true consumes the long press, so the ordinary item click does not also
                // fire.
                return true;
            }
        });

        ImageView imgNoTask = (ImageView)rootView.findViewById(R.id.imgNoTask);
        // With no rows, the footer's total row is hidden and the placeholder image is shown
        // instead.
        if(taskList.size() == 0)
        {
            linearLayout.setVisibility(View.GONE);
            imgNoTask.setVisibility(View.VISIBLE);
        }
        else
        {
            linearLayout.setVisibility(View.VISIBLE);
            imgNoTask.setVisibility(View.GONE);
        }
        if(isDaily)
        {
            txtHoursLabel.setText("Hours daily");
        }
        else
        {
            txtHoursLabel.setText("Hours weekly");
        }
        // Computed from the rows just built, so an empty page shows "00:00".
        txtTotalHours.setText(getTotalHours());

        return rootView;
    }

    /**
     * Get the task list from master list based on the day of week selection
     */
    private void getTaskList()
    {
        // Rebuilt from scratch on each call, so the rows match the current masterModelList.
        taskList = new ArrayList<>();
        // A page the system recreates after a rotation or restore has no list handed to it. It
        // stays empty until the screen's reload replaces it.
        if (masterModelList == null)
        {
            masterModelList = new ArrayList<>();
        }

        for(int i =0; i < masterModelList.size(); i++)
        {
            ArrayList<RecordListModel> recordListModel = masterModelList.get(i).getRecordListModel();
            ArrayList<TagModel> tagModelArrayList = masterModelList.get(i).getTagIds();

            // Daily mode adds one row for each record whose day equals currentDay, using that
            // record's day, date and hours. A task with no record that day adds no row.
            if(isDaily)
            {
                for (int j = 0; j < recordListModel.size(); j++)
                {
                    if (recordListModel.get(j).getDay().equals(currentDay) || !isDaily)
                    {
                        // The row copies the task's ids and names but shares the task's record
                        // list and tag list rather than copying them.
                        masterModel = new MasterModel(masterModelList.get(i).getId(),
                                masterModelList.get(i).getClientId(),
                                masterModelList.get(i).getProjectId(),
                                masterModelList.get(i).getTaskId(),
                                masterModelList.get(i).getUserId(),
                                masterModelList.get(i).getClientName(),
                                masterModelList.get(i).getProjectName(),
                                masterModelList.get(i).getTaskName(),
                                recordListModel.get(j).getDay(),
                                recordListModel.get(j).getDate(),
                                recordListModel.get(j).getWorkingHours(),
                                recordListModel,tagModelArrayList);

                        taskList.add(masterModel);
                    }
                }
            }
            else
            {
                // Weekly mode adds exactly one row per task, with empty day and date, and its
                // hours set to the total of all its records.
                masterModel = new MasterModel(masterModelList.get(i).getId(),
                        masterModelList.get(i).getClientId(),
                        masterModelList.get(i).getProjectId(),
                        masterModelList.get(i).getTaskId(),
                        masterModelList.get(i).getUserId(),
                        masterModelList.get(i).getClientName(),
                        masterModelList.get(i).getProjectName(),
                        masterModelList.get(i).getTaskName(),
                        "", "", CommonFunctions.getTotalHours(recordListModel), recordListModel,tagModelArrayList);
                taskList.add(masterModel);
            }
        }

        // The adapter keeps taskList itself and uses mContext to inflate rows.
        taskListAdapter = new TaskListAdapter(mContext,taskList);
        lstTaskList.setAdapter(taskListAdapter);
    }

    /**
     * Delete task based on the id
     */
    private void deleteTask(String id)
    {
        // The screen is taken from the list, since the pager may have replaced and detached this
        // page by the time YES is tapped or the answer arrives.
        final TimeSheetActivity timeSheet = (TimeSheetActivity)lstTaskList.getContext();

        // The id is appended to the delete URL as the TimeSheetID value, and a successful response
        // body is not read.
        StringRequest strReq= new StringRequest(Request.Method.DELETE,
                AppConfig.DELETE_TASK_URL + "TimeSheetID=" + id, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Once the screen is gone there is no list to reload.
                if (!timeSheet.isDestroyed()) {
                    // Success hands off to the activity's getTaskList instead of removing the row
                    // from this page.
                    timeSheet.getTaskList();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error, including a timeout after its retries, only shows this message
                // and leaves the rows as they were.
                Toast.makeText(lstTaskList.getContext(), "Task could not be deleted", Toast.LENGTH_SHORT).show();
            }
        });

        // Each attempt may wait up to 250000 ms, using Volley's default retry count and backoff
        // multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(250000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the activity's shared request queue, which sends the request off the main
        // thread and calls the listeners back on it.
        timeSheet.requestQueue.add(strReq);
    }

    /**
     * Get the instance of this fragment
     */
    public static Fragment newInstance(Context context, String traceId, ArrayList<MasterModel> taskList,
                                       ArrayList<ClientModel> clientArrayList, ArrayList<ProjectModel> projectArrayList,
                                       ArrayList<TaskModel> taskArrayList,int weekCount, int pos,
                                       boolean isDaily, String currentDay)
    {
        // Values go into fields rather than an arguments Bundle, so a fragment the system
        // recreates has none of them. masterModelList is the caller's own list.
        WeekFragment f = new WeekFragment();
        f.mContext = context;
        f.masterModelList = taskList;
        f.traceId = traceId;
        f.currentDay = currentDay;
        f.weekCount = weekCount;
        f.pos = pos;
        f.isDaily = isDaily;

        return f;
    }

    /**
     * Get total hours
     */
    private String getTotalHours()
    {
        // Sums each row's "H:mm" hours as minutes, then splits the sum back into hours and
        // minutes. For example, "02:30" and "01:45" give 150 + 105 = 255 minutes, which is shown
        // as "04:15".
        int totalTime = 0;

        for (int i = 0; i < taskList.size(); i++)
        {
            // Each row's hours must hold a colon with an integer on both sides, otherwise split or
            // parseInt throws while the page is being built.
            String[] strTime = taskList.get(i).getWorkingHours().split(":");
            int hours = Integer.parseInt(strTime[0]);
            int minutes = Integer.parseInt(strTime[1]);
            int minutesIntoHours = hours*60;

            totalTime = totalTime + (minutesIntoHours + minutes);
        }

        int hour = totalTime / 60;
        int minutes = totalTime % 60;

        // %02d pads to two digits but sets no upper limit, so 100 hours shows as "100:00".
        return String.format("%02d:%02d", hour,minutes);
    }
}
