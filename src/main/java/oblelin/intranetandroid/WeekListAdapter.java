/*
 * Supplies the five weekday pages of the timesheet pager and builds their custom tabs. getItem
 * sets the day key for a position and hands the shared task list to a WeekFragment. When pageName
 * is "ADDTASK", it returns a blank add-task page for every position instead. setTabView sums the
 * hours recorded for a tab's day across all tasks; on the add-task screen it also shows the hours
 * of the single task with masterId. Returning POSITION_NONE makes the pager rebuild all pages
 * whenever notifyDataSetChanged is called.
 */
package oblelin.intranetandroid;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import helper.CommonFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class WeekListAdapter extends FragmentStatePagerAdapter
{
    Context mContext;
    ArrayList<MasterModel> masterModelList;
    ArrayList<ClientModel> clientArrayList;
    ArrayList<ProjectModel> projectArrayList;
    ArrayList<TaskModel> taskArrayList;
    /**
     * Must hold at least five entries, one per page, and each supplies a tab's date text, day name
     * and hours label.
     */
    ArrayList<WeekDayModel> daysList;
    FragmentManager mFragman;
    /**
     * Scratch value that getDay writes just before each WeekFragment is created.
     */
    String day;
    String traceId;
    String pageName;
    /**
     * Id of the task shown on the add-task screen, and null skips filling that task's own hours on
     * the tab.
     */
    String masterId;
    int weekCount;
    boolean isDaily;

    public WeekListAdapter(FragmentManager fm, String traceId,String masterId, Context mContext,
                           ArrayList<MasterModel> masterModelList,
                           ArrayList<ClientModel> clientArrayList,
                           ArrayList<ProjectModel> projectArrayList,
                           ArrayList<TaskModel> taskArrayList,
                           ArrayList<WeekDayModel> daysList,
                           String pageName,int weekCount, boolean isDaily)
    {
        super(fm);
        this.mFragman = fm;
        this.masterId = masterId;
        this.traceId = traceId;
        this.mContext = mContext;
        this.masterModelList = masterModelList;
        this.clientArrayList = clientArrayList;
        this.projectArrayList = projectArrayList;
        this.taskArrayList = taskArrayList;
        this.daysList = daysList;
        this.pageName = pageName;
        this.weekCount = weekCount;
        this.isDaily = isDaily;
    }

    @Override
    public Fragment getItem(int position) {

        // pageName must be non-null, and any value other than "ADDTASK" gives weekday pages.
        if(pageName.equals("ADDTASK"))
        {
            return AddTaskFragment.newInstance();
        }
        else
        {
            // Sets the day field read on the next line, with position 0 for "mon" through 4 for
            // "fri".
            getDay(position);
            return WeekFragment.newInstance(mContext, traceId, masterModelList, clientArrayList,
                    projectArrayList, taskArrayList, weekCount, position, isDaily, day);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        WeekDayModel weekDayModel = daysList.get(position);
        // The three parts are joined with line breaks so that each part sits on its own line of
        // the title.
        return weekDayModel.getDay() +" \n "+weekDayModel.getDayName() + " \n " + weekDayModel.getWorkHours();
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every existing page as stale, so notifyDataSetChanged recreates each page from the
        // current lists instead of keeping the old one.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // Fixed at five pages, matching the five day keys that getDay knows.
        return 5;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Get day of week, based on the flag value
     */
    private void getDay(int flag)
    {
        // Any position outside 0 to 4 leaves day holding the value from the previous call.
        if(flag == 0)
        {
            day = "mon";
        }
        else if(flag == 1)
        {
            day = "tue";
        }

        else if(flag == 2)
        {
            day = "wed";
        }
        else if(flag == 3)
        {
            day = "thu";
        }
        else if(flag == 4)
        {
            day = "fri";
        }
    }

    /**
     * isAddTask picks the add-task layout, whose txtCurHour shows the edited task's hours for this
     * tab's day.
     */
    public View setTabView(int position,String currentDay,boolean isAddTask)
    {
        View mView;
        TextView txtDate,txtDay,txtHours,txtCurHour;

        if(isAddTask)
        {
            mView = LayoutInflater.from(mContext).inflate(R.layout.add_task_tab_layout,null);
        }
        else
        {
            mView = LayoutInflater.from(mContext).inflate(R.layout.custom_tab_layout,null);
        }

        txtDate = (TextView)mView.findViewById(R.id.txtDate);
        txtDay = (TextView)mView.findViewById(R.id.txtDay);
        txtHours = (TextView)mView.findViewById(R.id.txtHours);
        txtCurHour = (TextView)mView.findViewById(R.id.txtCurHour);

        // Both branches total the seconds of every task's records whose day equals the tab's day
        // name in lowercase. For example, a day name that lowercases to "mon" matches records
        // whose day is "mon".
        int totalSeconds = 0;

        if(isAddTask)
        {
            txtDate.setText(daysList.get(position).getDay()+" "+daysList.get(position).getDayName());
            totalSeconds = 0;

            for(int i = 0; i < masterModelList.size(); i++)
            {
                if(masterId != null)
                {
                    // Only the task whose id equals masterId sets txtCurHour.
                    if (masterModelList.get(i).getId().equals(masterId))
                    {
                        ArrayList<RecordListModel> recordListModel = masterModelList.get(i).getRecordListModel();
                        for (int j = 0; j < recordListModel.size(); j++) {

                            // Reset for each record and kept only on a match, where break ends the
                            // loop, so without a match the last reset leaves "00:00".
                            txtCurHour.setText("00:00");

                            if (recordListModel.get(j).getDay().equals(daysList.get(position).getDayName().toLowerCase()))
                            {
                                txtCurHour.setText(recordListModel.get(j).getWorkingHours());
                                break;
                            }
                        }
                    }
                }

                txtHours.setText("00:00");

                ArrayList<RecordListModel> listModel = masterModelList.get(i).getRecordListModel();

                for(int j = 0; j < listModel.size(); j++)
                {
                    if(listModel.get(j).getDay().equals(daysList.get(position).getDayName().toLowerCase()))
                    {
                        // Unlike txtCurHour, this total counts every task, not only the one being
                        // edited.
                        totalSeconds = totalSeconds + CommonFunctions.convertHoursToSec(listModel.get(j).getWorkingHours());
                    }
                }
            }
        }
        else
        {
            txtDate.setText(daysList.get(position).getDay());
            txtDay.setText(daysList.get(position).getDayName());
            totalSeconds = 0;

            for(int i = 0; i < masterModelList.size(); i++)
            {
                ArrayList<RecordListModel> recordListModel = masterModelList.get(i).getRecordListModel();
                for (int j = 0; j < recordListModel.size(); j++)
                {
                    if(recordListModel.get(j).getDay().equals(daysList.get(position).getDayName().toLowerCase()))
                    {
                        totalSeconds = totalSeconds + CommonFunctions.convertHoursToSec(recordListModel.get(j).getWorkingHours());
                    }
                }
            }
        }

        // The seconds are formatted as a GMT time of day so no zone offset shifts them, and 1000L
        // keeps the multiplication in long. For example, 12600 s shows as "03:30". Totals of 24
        // hours or more wrap, so 90000 s shows as "01:00".
        Date dt = new Date(totalSeconds * 1000L);
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        txtHours.setText(df.format(dt));

        if(!isAddTask)
        {
            // A nonzero total for the day turns green.
            if(!txtHours.getText().equals("00:00"))
            {
                txtHours.setTextColor(mContext.getResources().getColor(R.color.green));
            }

            // The first tab takes tab_color, which overrides the green set just above.
            if(position == 0)
            {
                txtHours.setTextColor(mContext.getResources().getColor(R.color.tab_color));
                txtDate.setTextColor(mContext.getResources().getColor(R.color.tab_color));
                txtDay.setTextColor(mContext.getResources().getColor(R.color.tab_color));
            }
        }
        else
        {
            // On the add-task tab, the edited task's hours turn green when nonzero and light
            // otherwise, before the first-tab override below.
            if(!txtCurHour.getText().equals("00:00"))
            {
                txtCurHour.setTextColor(mContext.getResources().getColor(R.color.green));
            }
            else
            {
                txtCurHour.setTextColor(mContext.getResources().getColor(R.color.light_color_text));
            }

            if(position == 0)
            {
                txtCurHour.setTextColor(mContext.getResources().getColor(R.color.tab_color));
                txtDate.setTextColor(mContext.getResources().getColor(R.color.tab_color));
            }

            // The all-task total is either title gray or the light color, and the first-tab
            // override above does not change it.
            if(!txtHours.getText().equals("00:00"))
            {
                txtHours.setTextColor(mContext.getResources().getColor(R.color.title_gray));
            }
            else
            {
                txtHours.setTextColor(mContext.getResources().getColor(R.color.light_color_text));
            }
        }



        return mView;
    }
}
