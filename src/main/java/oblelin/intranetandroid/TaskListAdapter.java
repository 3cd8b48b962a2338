/*
 * Feeds a ListView one row per timesheet task, showing client, project, task and worked time. The
 * adapter keeps the caller's list itself, so later changes to that list are what the rows show
 * when they are redrawn.
 */
package oblelin.intranetandroid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class TaskListAdapter extends BaseAdapter
{
    Context mContext;
    ArrayList<MasterModel> taskList;

    public TaskListAdapter(Context mContext, ArrayList<MasterModel> taskList) {
        this.mContext = mContext;
        this.taskList = taskList;
    }

    @Override
    public int getCount() {
        return taskList.size();
    }

    @Override
    public MasterModel getItem(int position) {
        return taskList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they do not stay with a task when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Every call inflates a new row and fills it, so whatever convertView held is replaced.
        rowView = inflater.inflate(R.layout.weekly_task_list_row, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.txtClient = (TextView) rowView.findViewById(R.id.txtClient);
        viewHolder.txtProject = (TextView) rowView.findViewById(R.id.txtProject);
        viewHolder.txtTask = (TextView) rowView.findViewById(R.id.txtTask);
        viewHolder.txtWorkingHours = (TextView) rowView.findViewById(R.id.txtWorkingHours);

        // The hours shown are whatever the row model carries: in WeekFragment that is one day's
        // hours in daily mode, or the task's weekly sum otherwise.
        viewHolder.txtClient.setText(taskList.get(position).getClientName());
        viewHolder.txtProject.setText(taskList.get(position).getProjectName());
        viewHolder.txtTask.setText(taskList.get(position).getTaskName());
        viewHolder.txtWorkingHours.setText(taskList.get(position).getWorkingHours());

        return rowView;
    }

    /**
     * Groups the four text views of one row, and it is filled fresh on each getView call.
     */
    static class ViewHolder
    {
        TextView txtClient;
        TextView txtProject;
        TextView txtTask;
        TextView txtWorkingHours;
    }

}
