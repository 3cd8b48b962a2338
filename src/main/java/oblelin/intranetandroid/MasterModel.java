/*
 * A timesheet entry carried between screens. The three main public constructors fill the same
 * sixteen fields through the full one, each setting the fields it does not take to "". The server
 * form keeps start and end dates, the list-row form keeps day, date and working hours, and the
 * week form adds one "00:00" record per given week day. writeToParcel and the Parcel constructor
 * must stay in step field for field, and masterModelComparator sorts entries by client, project
 * and task name.
 */
package oblelin.intranetandroid;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * One timesheet entry: the client, project and task with their names, the days' records and the
 * tags. It travels between the screens in Intent extras, so it is Parcelable. Day, date and
 * working hours are those of one row in the timesheet list (one day, or the week's total).
 */
public class MasterModel implements Parcelable
{
    private String id;
    private String clientId;
    private String projectId;
    private String taskId;
    private String userId;
    private String clientName;
    private String projectName;
    private String taskName;
    private String startDate;
    private String endDate;
    private String day;
    private String date;
    private String workingHours;
    /**
     * Every constructor except the Parcel one leaves this "", so only setOperationType or an
     * incoming parcel gives it a value.
     */
    private String operationType;
    /**
     * Both lists are stored as passed, not copied, so the caller and this entry share them, and
     * getRecordListModel and getTagIds hand out those same lists.
     */
    private ArrayList<RecordListModel> recordListModel;
    private ArrayList<TagModel> tagIds;

    /**
     * The full constructor that the others delegate to; it stores every argument without checks.
     */
    public MasterModel(String id, String clientId, String projectId, String taskId, String userId,
                       String clientName, String projectName, String taskName, String startDate,
                       String endDate, String day, String date, String workingHours,
                       String operationType, ArrayList<RecordListModel> recordListModel,
                       ArrayList<TagModel> tagIds)
    {
        this.id = id;
        this.clientId = clientId;
        this.projectId = projectId;
        this.taskId = taskId;
        this.userId = userId;
        this.clientName = clientName;
        this.projectName = projectName;
        this.taskName = taskName;
        this.startDate = startDate;
        this.endDate = endDate;
        this.day = day;
        this.date = date;
        this.workingHours = workingHours;
        this.operationType = operationType;
        this.recordListModel = recordListModel;
        this.tagIds = tagIds;
    }

    /**
     * An entry as the server lists it, with its start and end dates.
     */
    public MasterModel(String id, String clientId, String projectId, String taskId, String userId,
                       String clientName, String projectName, String taskName, String startDate,
                       String endDate, ArrayList<RecordListModel> recordListModel,
                       ArrayList<TagModel> tagIds)
    {
        // day, date, workingHours and operationType become "".
        this(id, clientId, projectId, taskId, userId, clientName, projectName, taskName, startDate,
                endDate, "", "", "", "", recordListModel, tagIds);
    }

    /**
     * One row of the timesheet list: the day, date and working hours it shows.
     */
    public MasterModel(String id, String clientId, String projectId, String taskId, String userId,
                       String clientName, String projectName, String taskName, String day,
                       String date, String workingHours, ArrayList<RecordListModel> recordListModel,
                       ArrayList<TagModel> tagIds)
    {
        // startDate, endDate and operationType become "", while day, date and workingHours fill
        // their own slots.
        this(id, clientId, projectId, taskId, userId, clientName, projectName, taskName, "", "",
                day, date, workingHours, "", recordListModel, tagIds);
    }

    /**
     * A blank entry for the given week: one record a day with "00:00" hours, the day's date and its
     * lower-case short name ("mon".."fri").
     */
    public MasterModel(ArrayList<WeekDayModel> weekDays)
    {
        // Chains to the server-form constructor with ten empty strings and fresh lists, so
        // recordListModel exists before the loop adds to it.
        this("", "", "", "", "", "", "", "", "", "", new ArrayList<RecordListModel>(),
                new ArrayList<TagModel>());
        for (int i = 0; i < weekDays.size(); i++)
        {
            // Each record takes the day's "MM/dd/yyyy" date and its name lower-cased, so a day
            // named "Mon" yields hours "00:00", that date and "mon".
            recordListModel.add(new RecordListModel("00:00", weekDays.get(i).getDate(),
                    weekDays.get(i).getDayName().toLowerCase()));
        }
    }

    public String getId() {
        return id;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getUserId() {
        return userId;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getWorkingHours() {
        return workingHours;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public ArrayList<RecordListModel> getRecordListModel() {
        return recordListModel;
    }

    public ArrayList<TagModel> getTagIds() {
        return tagIds;
    }

    /**
     * Orders entries by client, then project, then task name.
     */
    public static Comparator<MasterModel> masterModelComparator = new Comparator<MasterModel>() {
        @Override
        public int compare(MasterModel first, MasterModel second) {
            // All three names must be non-null. compareToIgnoreCase treats "abc" and "ABC" as
            // equal, so such a tie falls through to the project and then the task name, and
            // entries from the week constructor, whose names are "", sort before any named entry.
            int result = first.getClientName().compareToIgnoreCase(second.getClientName());
            if (result == 0) {
                result = first.getProjectName().compareToIgnoreCase(second.getProjectName());
            }
            if (result == 0) {
                result = first.getTaskName().compareToIgnoreCase(second.getTaskName());
            }
            return result;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order must match the read order in MasterModel(Parcel).
        dest.writeString(id);
        dest.writeString(clientId);
        dest.writeString(projectId);
        dest.writeString(taskId);
        dest.writeString(userId);
        dest.writeString(clientName);
        dest.writeString(projectName);
        dest.writeString(taskName);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(day);
        dest.writeString(date);
        dest.writeString(workingHours);
        dest.writeString(operationType);
        // writeTypedList writes each element through its own writeToParcel and writes a null list
        // as a marker that createTypedArrayList reads back as null.
        dest.writeTypedList(recordListModel);
        dest.writeTypedList(tagIds);
    }

    /**
     * Parcelable requires this static field; Android looks it up by name to rebuild entries from a
     * parcel.
     */
    public static final Creator<MasterModel> CREATOR = new Creator<MasterModel>() {
        @Override
        public MasterModel createFromParcel(Parcel in) {
            return new MasterModel(in);
        }

        @Override
        public MasterModel[] newArray(int size) {
            return new MasterModel[size];
        }
    };

    public MasterModel(Parcel in)
    {
        // Java evaluates arguments left to right, so the fourteen string reads fill id through
        // operationType in the order writeToParcel wrote them, followed by the two lists.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(),
                in.createTypedArrayList(RecordListModel.CREATOR),
                in.createTypedArrayList(TagModel.CREATOR));
    }
}
